/*
 * Holds group statistics for a spread: today's and total verification counts, the spread's id,
 * name, code, icon, owner and status, a child count, and the per-member rows.
 */
package com.oblevik.yqtui.team.bean;

import java.util.ArrayList;
import java.util.List;

public class VerifyGroupDataDataStruct {
    public int iVerifyToday;
    public int iVerifyTotal;
    public int iSpreadId;
    public String strSpreadName;
    public int iByCode;
    public String strSpreadIcon;
    public String strOwnerNick;
    public int iSpreadStatus;//0-未开始；1-进行中；2-已结束
    public int iChildCount;
    /**
     * The constructor replaces this empty list with its argument. The object then holds the
     * caller's list by reference, or null if null is passed.
     */
    public List<VerifyGroupDataItemDataStruct> lData = new ArrayList<>();


    public VerifyGroupDataDataStruct(int iVerifyToday, int iVerifyTotal, int iSpreadId, String strSpreadName, int iByCode, String strSpreadIcon, String strOwnerNick, int iSpreadStatus, int iChildCount, List<VerifyGroupDataItemDataStruct> lData) {
        this.iVerifyToday = iVerifyToday;
        this.iVerifyTotal = iVerifyTotal;
        this.iSpreadId = iSpreadId;
        this.strSpreadName = strSpreadName;
        this.lData = lData;
        this.iByCode = iByCode;
        this.strSpreadIcon = strSpreadIcon;
        this.strOwnerNick = strOwnerNick;
        this.iSpreadStatus = iSpreadStatus;
        this.iChildCount = iChildCount;
    }
}
