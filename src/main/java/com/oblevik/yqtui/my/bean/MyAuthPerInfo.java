/*
 * Holds five public bank and Alipay strings, set once by the constructor.
 */
package com.oblevik.yqtui.my.bean;

public class MyAuthPerInfo {
    public String strBankTypeName;
    public String strBankUserName;
    public String strBankUserNumber;
    public String strAlipayName;
    public String strAlipayNumber;

    /**
     * The constructor takes the bank number before the bank user name, which is the reverse of the
     * field order, so swapped arguments would go unnoticed.
     */
    public MyAuthPerInfo(String strBankTypeName, String strBankUserNumber, String strBankUserName, String strAlipayName, String strAlipayNumber) {
        this.strBankTypeName = strBankTypeName;
        this.strBankUserNumber = strBankUserNumber;
        this.strBankUserName = strBankUserName;
        this.strAlipayName = strAlipayName;
        this.strAlipayNumber = strAlipayNumber;
    }
}
