/*
 * Event object carrying a credit type; the field starts at -1 but the only constructor always
 * replaces it with its argument.
 */
package com.oblevik.yqtui.global.event;

/***
 * 认证成功
 *
 */
public class AuthSucceed {
    public int iCreditType = -1;
    public AuthSucceed(int iCreditTypeTemp) {
        this.iCreditType = iCreditTypeTemp;
    }

    public int getiCreditType() {
        return iCreditType;
    }

    public void setiCreditType(int iCreditType) {
        this.iCreditType = iCreditType;
    }
}
