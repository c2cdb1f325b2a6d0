/*
 * Extends the spread list record with a team owner's name and a join status for search results.
 * The constructor passes 0 for today's count, the total and the reward. The owner and join status
 * stay null and 0 until setOwner and setJoinStatus are called.
 */
package com.oblevik.yqtui.team.bean;

/**
 * 团队推广列表子项数据项/搜索项 基础数据结构
 *
 */
public class VerifySpreadSearchDataStruct extends VerifySpreadDataStruct {

    //搜索列表
    public String strTeamOwner; //所属团队负责人昵称
    public int iJoinStatus; //加入团队状态

    public VerifySpreadSearchDataStruct(int iSort, int iSpreadId, String strIcon, String strSpreadName,
                                        String strParentUserName, String strTeamNumber, int iTeamScale, int iSpreadStatus, int iByCode,int iCreditType) {
        // Here strTeamNumber comes before iTeamScale, unlike in the parent; this call moves it
        // into the parent's slot.
        super(iSort, iSpreadId, strIcon, strSpreadName, strParentUserName, iTeamScale, iSpreadStatus, iByCode, strTeamNumber, iCreditType, 0, 0, 0);
    }

    public void setOwner(String strTeamOwner) {
        this.strTeamOwner = strTeamOwner;
    }

    public void setJoinStatus(int iJoinStatus) {
        this.iJoinStatus = iJoinStatus;
    }

}
