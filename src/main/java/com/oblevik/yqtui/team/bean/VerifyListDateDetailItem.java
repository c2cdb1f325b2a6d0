/*
 * Holds one detail entry for a day in the verification list: a code, a time, a nickname and an
 * amount. The constructor stores them as given, and callers read them through public fields.
 */
package com.oblevik.yqtui.team.bean;

/**
 * 审核列表某天的详情子项数据
 *
 */
public class VerifyListDateDetailItem {

    public String strCode; //验证码
    public String strUseTime; //使用时间
    public String strNickName; //申请人昵称
    /**
     * Stored as a double, so amounts carry binary floating-point rounding.
     */
    public double money; //收益

    public VerifyListDateDetailItem(String strCode, String strUseTime, String strNickName, double money) {
        this.strCode = strCode;
        this.strUseTime = strUseTime;
        this.strNickName = strNickName;
        this.money = money;
    }
}
