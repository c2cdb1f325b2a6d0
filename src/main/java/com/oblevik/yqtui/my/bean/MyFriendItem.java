/*
 * Holds one friend entry for a list. The constructor stores the sort position, user id, name,
 * avatar, phone and credit type, and it derives strPrefNumber from the name through
 * FirstLetterUtils. The constructor does not set iState or sortLetters, so they start as 0 and
 * null until a setter fills them. All fields are public and also have getters and setters, so they
 * can be changed either way.
 */
package com.oblevik.yqtui.my.bean;

import com.oblevik.yqtui.utils.FirstLetterUtils;

/**
 * 我的好友单项数据
 */
public class MyFriendItem {
    // user_id
    public int iUserId;
    // display_name
    public String strUserName;
    // head_address
    public String strUserHead;
    // phone_number
    public String strUserPhone;
    // item_number
    public String strPrefNumber;
    // status 交易申请状态：0：创建，1：通过;2:拒绝
    public int iState;
    // 排序用首字母
    public String sortLetters;
    // item_sort
    public int iSort;
    // credit_type
    public int iCreditType;

    public MyFriendItem(int sort, int id, String strName, String strHead, String strPhone, int iCreditType) {
        iSort = sort;

        iUserId = id;
        strUserName = strName;
        strUserHead = strHead;
        strUserPhone = strPhone;

        // strPrefNumber is computed only here, so changing the name later through setStrUserName
        // leaves it unchanged.
        strPrefNumber = FirstLetterUtils.getFirstLetter(strName);
        this.iCreditType = iCreditType;
    }

    public int getiSort() {
        return iSort;
    }

    public void setiSort(int iSort) {
        this.iSort = iSort;
    }

    public int getiUserId() {
        return iUserId;
    }

    public void setiUserId(int iUserId) {
        this.iUserId = iUserId;
    }

    public String getStrUserName() {
        return strUserName;
    }

    public void setStrUserName(String strUserName) {
        this.strUserName = strUserName;
    }

    public String getStrUserHead() {
        return strUserHead;
    }

    public void setStrUserHead(String strUserHead) {
        this.strUserHead = strUserHead;
    }

    public String getStrUserPhone() {
        return strUserPhone;
    }

    public void setStrUserPhone(String strUserPhone) {
        this.strUserPhone = strUserPhone;
    }

    public String getStrPrefNumber() {
        return strPrefNumber;
    }

    public void setStrPrefNumber(String strPrefNumber) {
        this.strPrefNumber = strPrefNumber;
    }

    /**
     * iState is 0 until it is set, which the field comment lists as the created state.
     */
    public int getiState() {
        return iState;
    }

    public void setiState(int iState) {
        this.iState = iState;
    }

    public int getiCreditType() {
        return iCreditType;
    }

    public void setiCreditType(int iCreditType) {
        this.iCreditType = iCreditType;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    /**
     * sortLetters is independent of strPrefNumber, and neither setter updates the other.
     */
    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
