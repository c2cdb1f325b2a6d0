/*
 * Length-only checks on form input; none of them inspects which characters a value contains.
 */
package com.oblevik.yqtui.utils;

/**数据检查
 */
public class CheckUtils {

    /**
     * 检查手机号码
     * @param strMobile 手机号码
     */
    public static Boolean checkMobile( String strMobile){
        // Accepts any string of exactly 11 characters.
        if( strMobile == null || strMobile.length() == 0 ||  strMobile.length() != 11  ){
            return false ;
        }else {
            return  true;
        }
    }

    /**
     *检查密码
     * @param strPass 密码
     */
    public static Boolean checkPass( String strPass ){
        // Accepts 6 to 16 characters inclusive.
        if(strPass==null|| strPass.length()==0 ||  strPass.length() < 6 || strPass.length() > 16){
            return false ;
        }else {
            return  true;
        }
    }

    /**
     * 检查验证码
     * @param strVerifyCode 验证码
     */
    public static Boolean checkVerifyCode( String strVerifyCode ){
        // Accepts exactly 5 characters.
        if( strVerifyCode == null || strVerifyCode.length() == 0 ||  strVerifyCode.length() != 5  ){
            return false ;
        }else {
            return  true;
        }
    }

    /**
     * 检查邀请码
     * @param strInviteCode 邀请码
     */
    public static Boolean checkInviteCode( String strInviteCode ){
        // The code is optional: null or empty passes, and otherwise it must be exactly 5
        // characters.
        if( strInviteCode != null && strInviteCode.length() > 0 && strInviteCode.length() != 5  ){
            return false ;
        }else {
            return  true;
        }
    }

    /**
     * 检查昵称
     * @param strNick 昵称
     */
    public static Boolean checkNick( String strNick ){
        // Accepts 2 to 16 characters, and unlike the invite code, null fails.
        if( strNick == null || strNick.length() < 2  || strNick.length() > 16 ){
            return false ;
        }else {
            return  true;
        }
    }
}
