/*
 * One member row in group statistics: user id and name, team number, team scale, and the member's
 * verification counts for today and in total. All are set by the constructor.
 */
package com.oblevik.yqtui.team.bean;

public class VerifyGroupDataItemDataStruct {
    public int iUserId;
    public String strUserName;
    public String strTeamNumber;
    public int iTeamScale;
    public int iVerifyToday;
    public int iVerifyTotal;

    public VerifyGroupDataItemDataStruct(int iUserId, String strUserName, String strTeamNumber, int iTeamScale, int iVerifyToday, int iVerifyTotal) {
        this.iUserId = iUserId;
        this.strUserName = strUserName;
        this.strTeamNumber = strTeamNumber;
        this.iTeamScale = iTeamScale;
        this.iVerifyToday = iVerifyToday;
        this.iVerifyTotal = iVerifyTotal;
    }
}
