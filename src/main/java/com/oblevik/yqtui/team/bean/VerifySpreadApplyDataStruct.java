/*
 * Holds one entry in a team's list of spread applications, as delivered through
 * INotifyGroupApplyList. The constructor parameters are not in field order, so callers must follow
 * the parameter list.
 */
package com.oblevik.yqtui.team.bean;

/**
 * 团队申请推广数据结构
 *
 */
public class VerifySpreadApplyDataStruct {

    public int iSort; //序号
    public int iSpreadId; //申请的推广ID
    /**
     * Kept as a String, unlike the int values around it.
     */
    public String teamNumber; //团队数量
    public int iCreditType;//申请的推广信用类型
    public String strSpreadTitle; //申请的推广标题
    public String strApplyUserHead; //申请人头像
    public String strApplyNick; //申请人昵称
    public String strApplyMark; //申请标注/备注
    public int iApplyStatus; //审核状态

    /**
     * teamNumber comes after the remark and iCreditType comes last, so arguments placed in field
     * order land in the wrong fields.
     */
    public VerifySpreadApplyDataStruct(int iSort, int iSpreadId, String strSpreadTitle,
                                       String strApplyUserHead, String strApplyNick, String strApplyMark,String teamNumber, int iApplyStatus, int iCreditType) {
        this.iSort = iSort;
        this.iSpreadId = iSpreadId;
        this.strSpreadTitle = strSpreadTitle;
        this.strApplyUserHead = strApplyUserHead;
        this.strApplyNick = strApplyNick;
        this.strApplyMark = strApplyMark;
        this.iApplyStatus = iApplyStatus;
        this.teamNumber = teamNumber;
        this.iCreditType = iCreditType;
    }
}
