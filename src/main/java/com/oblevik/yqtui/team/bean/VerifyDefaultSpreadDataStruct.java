/*
 * Plain holder for a default spread's id, code, name and icon address, two status values and three
 * verification counts. All fields are public and are copied unchanged from the constructor
 * arguments in parameter order.
 */
package com.oblevik.yqtui.team.bean;

public class VerifyDefaultSpreadDataStruct {
    public int iSpreadId;
    public int iByCode;
    public String strSpreadName;
    public String strSpreadIcon;
    public int iStatus;
    public int iSpreadStatus;
    public int iVerifyTotal;
    public int iVerifyToday;
    public int iMyVerifyToday;

    public VerifyDefaultSpreadDataStruct(int iSpreadId, int iByCode, String strSpreadName, String strSpreadIcon, int iStatus, int iSpreadStatus, int iVerifyTotal, int iVerifyToday, int iMyVerifyToday) {
        this.iSpreadId = iSpreadId;
        this.iByCode = iByCode;
        this.strSpreadName = strSpreadName;
        this.strSpreadIcon = strSpreadIcon;
        this.iStatus = iStatus;
        this.iSpreadStatus = iSpreadStatus;
        this.iVerifyTotal = iVerifyTotal;
        this.iVerifyToday = iVerifyToday;
        this.iMyVerifyToday = iMyVerifyToday;
    }
}
