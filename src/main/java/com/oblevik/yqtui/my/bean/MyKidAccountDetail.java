/*
 * Holds the detail of a member account as parsed by Gson: nickname, avatar address, parent user
 * name and id, and phone number. Each is read from the JSON key in its annotation and exposed
 * through a getter and setter.
 */
package com.oblevik.yqtui.my.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 成员账号详情信息
 */
public class MyKidAccountDetail {
    // nick_name  账号昵称
    @SerializedName("nick_name")
    private String strNickName;
    // head_address 账号头像
    @SerializedName("head_address")
    private String strHeadAddress;
    /**
     * Carries the parent's name as sent, next to the parent id below; this class has no user id
     * field for the member itself.
     */
    @SerializedName("parent_user_name")
    private String strParentUserName;
    /**
     * This is a primitive int, so an absent parent_user_id key reads as 0, and there is no
     * separate flag for a missing parent.
     */
    @SerializedName("parent_user_id")
    private int iParentUserId;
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

    public String getStrParentUserName() {
        return strParentUserName;
    }

    public void setStrParentUserName(String strParentUserName) {
        this.strParentUserName = strParentUserName;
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
}
