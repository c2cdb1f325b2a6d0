/*
 * Public fields for a join application's detail: the spread's id, name, status, icon, team number
 * and owner, and the applicant's head image, nickname, phone and message. It also holds the
 * spread's time and place, the applicant's id and a code for which action buttons to show. All
 * values come from the single constructor.
 */
package com.oblevik.yqtui.team.bean;

public class VerifyGroupApplyDetailDataStruct {
    public int iSpreadId;
    public String strSpreadName;
    public int iSpreadStatus;//0-未开始；1-进行中；2-已结束
    public String strSpreadIcon;
    public String strTeamNumber;
    public String strOwnerName;//团队拥有者名称
    public int iJoinStatus;//0-可以申请 1-申请中 2-已加入 3-被拒绝 4-已结束
    public String strApplyHead;
    public String strApplyNick;
    public String strApplyPhone;
    public String strApplyContent;
    public String strSpreadPlace;
    public String strSpreadTime;
    public int iApplyUserId;
    public int iButtonStatus;//0-同意 1-拒绝 2-都不显示

    /**
     * The parameter order differs from the field order: iJoinStatus comes before strOwnerName, and
     * strSpreadTime before strSpreadPlace. Callers must follow this signature, because swapping
     * the two adjacent Strings still compiles and silently exchanges their values.
     */
    public VerifyGroupApplyDetailDataStruct(int iSpreadId, String strSpreadName, int iSpreadStatus,
                                            String strSpreadIcon, String strTeamNumber, int iJoinStatus, String strOwnerName,
                                            String strApplyHead, String strApplyNick, String strApplyPhone, String strApplyContent, String strSpreadTime,
                                            String strSpreadPlace, int iApplyUserId, int iButtonStatus) {
        this.iSpreadId = iSpreadId;
        this.strSpreadName = strSpreadName;
        this.iSpreadStatus = iSpreadStatus;
        this.strSpreadIcon = strSpreadIcon;
        this.strTeamNumber = strTeamNumber;
        this.iJoinStatus = iJoinStatus;
        this.strOwnerName = strOwnerName;
        this.strApplyHead = strApplyHead;
        this.strApplyNick = strApplyNick;
        this.strApplyPhone = strApplyPhone;
        this.strApplyContent = strApplyContent;
        this.strSpreadPlace = strSpreadPlace;
        this.strSpreadTime = strSpreadTime;
        this.iApplyUserId = iApplyUserId;
        this.iButtonStatus = iButtonStatus;
    }
}
