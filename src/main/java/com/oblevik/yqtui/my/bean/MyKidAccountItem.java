/*
 * Holds one member account row as parsed by Gson: nickname, avatar, parent user id, own user id
 * and phone number, each read from its annotated JSON key and exposed by a getter and setter.
 */
package com.oblevik.yqtui.my.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 成员账号单项
 */
public class MyKidAccountItem {
    // nick_name  账号昵称
    @SerializedName("nick_name")
    private String strNickName;
    // head_address 账号头像
    @SerializedName("head_address")
    private String strHeadAddress;
    @SerializedName("parent_user_id")
    private int iParentUserId; // 父用户id
    /**
     * The member's own id, separate from iParentUserId; both are primitive ints, so missing keys
     * read as 0.
     */
    @SerializedName("user_id")
    private int iUserId;
    /**
     * The phone number is kept as a string, so leading zeros and symbols pass through unchanged.
     */
    @SerializedName("phone_number")
    private String strPhoneNumber; // 手机号

    public String getStrPhoneNumber() {
        return strPhoneNumber;
    }

    public void setStrPhoneNumber(String strPhoneNumber) {
        this.strPhoneNumber = strPhoneNumber;
    }

    public int getiParentUserId() {
        return iParentUserId;
    }

    public void setiParentUserId(int iParentUserId) {
        this.iParentUserId = iParentUserId;
    }

    public String getStrNickName() {
        return strNickName;
    }

    public void setStrNickName(String strNickName) {
        this.strNickName = strNickName;
    }

    public String getStrHeadAddress() {
        return strHeadAddress;
    }

    public void setStrHeadAddress(String strHeadAddress) {
        this.strHeadAddress = strHeadAddress;
    }

    public int getiUserId() {
        return iUserId;
    }

    public void setiUserId(int iUserId) {
        this.iUserId = iUserId;
    }
}
