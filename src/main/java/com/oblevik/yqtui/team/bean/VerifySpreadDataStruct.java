/*
 * Base record for an item in a team's spread list or search results; VerifySpreadSearchDataStruct
 * extends it. The empty constructor leaves every field at its Java default and sets lEndTime to 0
 * explicitly. The full constructor fills its thirteen parameters plus lEndTime, but never sets
 * strSpreadAddress, strAddTime or iMyToday, which stay null or 0 until assigned directly.
 */
package com.oblevik.yqtui.team.bean;

/**
 * 我的团队推广列表子项数据项/搜索项 基础数据结构
 *
 */
public class VerifySpreadDataStruct {

    public int iSort; //序号
    public int iSpreadId; //推广ID
    public String strSpreadIcon; //推广图标
    public String strSpreadName; //推广名称
    public int iTeamScale; //团队内的人数规模
    public int iSpreadStatus; //推广状态
    public int iByCode; //被验证码验证次数
    public long lEndTime; //推广结束时间
    public String strTeamNumber; //团队数量
    public int iCreditType;//申请的推广信用类型
    public int iVerifyTotal; //判断是否为积分模式
    public int iVerifyToday;//今日审核
    public int iRewardMoney;//累计奖励
    //我的团队
    public String strParentUserName; //所属团队负责人昵称
    public String strSpreadAddress;//推广地址
    public String strAddTime;//添加时间
    public int iMyToday;//今日申请

    public VerifySpreadDataStruct() {
        this.lEndTime = 0;
    }

    /**
     * iVerifyToday comes before iVerifyTotal here, the reverse of the field order. Both are ints,
     * so swapping them at a call site compiles and silently mixes the two values.
     */
    public VerifySpreadDataStruct(int iSort, int iSpreadId, String strIcon, String strSpreadName,
                                  String strParentUserName, int iTeamScale, int iSpreadStatus, int iByCode, String strTeamNumber, int iCreditType, int iVerifyToday, int iVerifyTotal, int iRewardMoney) {
        this.lEndTime = 0;
        this.iSort = iSort;
        this.iSpreadId = iSpreadId;
        this.strSpreadIcon = strIcon;
        this.strSpreadName = strSpreadName;
        this.strParentUserName = strParentUserName;
        this.iTeamScale = iTeamScale;
        this.iSpreadStatus = iSpreadStatus;
        this.iByCode = iByCode;
        this.strTeamNumber = strTeamNumber;
        this.iCreditType = iCreditType;
        this.iVerifyTotal = iVerifyTotal;
        this.iVerifyToday = iVerifyToday;
        this.iRewardMoney = iRewardMoney;
    }
}
