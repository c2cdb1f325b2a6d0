/*
 * Serializable payout account entry whose values are set once in the constructor and read through
 * getters; isNull reports whether the account number is missing.
 */
package com.oblevik.yqtui.my.bean;

import java.io.Serializable;

/**
 * 我的账户单项信息
 */
public class MyAccountItemDataStruct implements Serializable {
    // 账户id
    private int iPayAccountId;
    // 账户类型 （1:支付宝；2：微信账号；3：银行卡; 4:qq账号）
    private int iPayType;
    // 账户号码
    private String strAccountNumber;
    // 姓名
    private String strAccountName;

    public MyAccountItemDataStruct(int iId, int iType, String strAccount, String strName) {
        iPayAccountId = iId;
        iPayType = iType;
        strAccountNumber = strAccount;
        strAccountName = strName;
    }

    public int getId() {
        return iPayAccountId;
    }

    public int getType() {
        return iPayType;
    }

    public String getAccount() {
        return strAccountNumber;
    }

    public String getName() {
        return strAccountName;
    }

    /**
     * Returns true when the account number is null or empty, e.g. "" gives true and "123" gives
     * false; the id, type and name are not checked.
     */
    public Boolean isNull() {
        return (strAccountNumber != null && strAccountNumber.length() != 0) ? false : true;
    }
    
}
