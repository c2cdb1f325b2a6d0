/*
 * Wraps one mutable integer account type; the only constructor sets it, so the -1 initializer is
 * always overwritten.
 */
package com.oblevik.yqtui.my.event;

public class AccountTypeStateEvent {

    private int iAccountType = -1;

    public AccountTypeStateEvent(int iType){
        iAccountType = iType;
    }

    public int getiAccountType() {
        return iAccountType;
    }

    public void setiAccountType(int iAccountType) {
        this.iAccountType = iAccountType;
    }


}
