/*
 * Public fields for one spread entry: id, default flag, name, icon address and today's
 * verification count, copied unchanged from the constructor arguments.
 */
package com.oblevik.yqtui.team.bean;

public class VerifyDefaultSpreadSwitchStruct {
    public int iSpreadId;
    public int iIsDefaut;
    public String strSpreadName;
    public String strSpreadIcon;
    public int iVerifyToday;

    public VerifyDefaultSpreadSwitchStruct(int iSpreadId, int iIsDefaut, String strSpreadName, String strSpreadIcon, int iVerifyToday) {
        this.iSpreadId = iSpreadId;
        this.iIsDefaut = iIsDefaut;
        this.strSpreadName = strSpreadName;
        this.strSpreadIcon = strSpreadIcon;
        this.iVerifyToday = iVerifyToday;
    }
}
