/*
 * One verification record: sort order, user id, user name, the code used and when it was used,
 * stored exactly as given.
 */
package com.oblevik.yqtui.team.bean;

//活动验证统计记录
public class VerifyGroupDataListItemDataStruct {
    public int iSort;
    public int iUserId;
    public String strUserName;
    public String strCode;
    public String strUseTime;

    public VerifyGroupDataListItemDataStruct(int iSort, int iUserId, String strUserName, String strCode, String strUseTime) {
        this.iSort = iSort;
        this.iUserId = iUserId;
        this.strUserName = strUserName;
        this.strCode = strCode;
        this.strUseTime = strUseTime;
    }
}
