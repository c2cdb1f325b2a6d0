/*
 * Holds a spread's detail as seen by a user who may join it: spread info, team scale, the user's
 * join status, and the owner's contact details, certification and review state. All of it is set
 * by one constructor.
 */
package com.oblevik.yqtui.team.bean;

public class VerifyGroupDetailDataStruct {
    public int iSpreadId;
    public String strSpreadName;
    public int iSpreadStatus;//0-未开始 1-进行中 2-已结束
    public String strSpreadIcon;
    public String strTeamNumber;
    public int iTeamScale;
    public int iJoinStatus;//0-加入 1-验证中 2-已加入 3-未通过 4-已结束
    public String strOwnerHead;
    public String strOwnerPhone;
    public String strOwnerNick;
    public String strSpreadTime;
    public String strSpreadPlace;
    public int iOwnerId;
    public int iCreditType;//活动拥有者认证类型
    public int iApplyCheck;//活动拥有者审核状态 2-审核失败

    /**
     * The constructor takes strOwnerPhone before strOwnerHead, the reverse of the field order.
     * Callers must follow this signature, because passing the two Strings in field order compiles
     * and silently swaps them.
     */
    public VerifyGroupDetailDataStruct(int iSpreadId, String strSpreadName, int iSpreadStatus,
                                       String strSpreadIcon, String strTeamNumber, int iTeamScale, int iJoinStatus,
                                       String strOwnerPhone, String strOwnerHead, String strOwnerNick, String strSpreadTime,
                                       String strSpreadPlace, int iOwnerId, int iCreditType, int iApplyCheck) {
        this.iSpreadId = iSpreadId;
        this.strSpreadName = strSpreadName;
        this.iSpreadStatus = iSpreadStatus;
        this.strSpreadIcon = strSpreadIcon;
        this.strTeamNumber = strTeamNumber;
        this.iTeamScale = iTeamScale;
        this.iJoinStatus = iJoinStatus;
        this.strOwnerPhone = strOwnerPhone;
        this.strOwnerHead = strOwnerHead;
        this.strOwnerNick = strOwnerNick;
        this.strSpreadTime = strSpreadTime;
        this.strSpreadPlace = strSpreadPlace;
        this.iOwnerId = iOwnerId;
        this.iCreditType = iCreditType;
        this.iApplyCheck = iApplyCheck;
    }
}
