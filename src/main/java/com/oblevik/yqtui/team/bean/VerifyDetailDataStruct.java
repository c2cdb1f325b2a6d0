/*
 * Serializable holder for the verification spread detail screen, filled by one constructor that
 * stores each argument unchanged. Because it is Serializable, it can travel in an Intent extra or
 * a Bundle. Every field type here (int, double, String, Boolean) is itself serializable.
 */
package com.oblevik.yqtui.team.bean;

import java.io.Serializable;

//权限验证活动-界面信息
public class VerifyDetailDataStruct implements Serializable{
    public int iSpreadId;
    public int iByCode;
    public String strIconAddress;
    public String strSpreadName;
    public int iSpreadStatus;//0-未开始；1-进行中；2-已结束
    public double dIncomeTotal;
    public double dIncomeToday;
    public int iCreditType;//0-未认证 1-企业认证 2-个人认证
    public String strTeamNumber;
    public String strOwnerName;//所属人姓名
    /**
     * This field is not a constructor parameter, so it keeps its initial value until code assigns
     * it directly.
     */
    public String strParentTeamNumber = "";
    public int iTeamScale;//0-不能进行招募 >0-虚拟团队可招募人数
    /**
     * A boxed Boolean, so it can be null. Using a null value where a boolean is expected throws
     * NullPointerException on unboxing.
     */
    public Boolean bNeedVerify;//是否需要验证加入
    public String strNotice;

    public VerifyDetailDataStruct(int iSpreadId, int iByCode, String strIconAddress, String strSpreadName, int iSpreadStatus, double dIncomeTotal, double dIncomeToday, int iCreditType, String strTeamNumber, String strOwnerName, int iTeamScale, Boolean bNeedVerify, String strNotice) {
        this.iSpreadId = iSpreadId;
        this.iByCode = iByCode;
        this.strIconAddress = strIconAddress;
        this.strSpreadName = strSpreadName;
        this.iSpreadStatus = iSpreadStatus;
        this.dIncomeTotal = dIncomeTotal;
        this.dIncomeToday = dIncomeToday;
        this.strTeamNumber = strTeamNumber;
        this.strOwnerName = strOwnerName;
        this.iTeamScale = iTeamScale;
        this.bNeedVerify = bNeedVerify;
        this.strNotice = strNotice;
        this.iCreditType = iCreditType;
    }
}
