/*
 * Holds one income list entry as parsed by Gson: log id, type code, amount, title, date string and
 * reviewer name. Each field is annotated with its JSON key, so the field names can change without
 * affecting parsing, but the annotation values cannot. Getters and setters only copy values.
 */
package com.oblevik.yqtui.my.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 我的收入类
 */
public class MyIncomeItem {
    // user_charge_log_id 用户收入id
    @SerializedName("user_charge_log_id")
    private int iUserChargeLogId;
    // charge_type 收入类型 1：好友购买佣金；2：好友提现佣金；3：好友开启佣金；4：接口佣金；5：提现手续费；6：转账手续费；
    //              7：提现成功；8：提现失败；9：收入打款；10：收入转入; 11:退款
    @SerializedName("charge_type")
    private int iChargeType;
    // money  收入金额 保留一位小数
    @SerializedName("money")
    private double dMoney;
    // title 标题
    @SerializedName("title")
    private String strTitle;
    // date  审核时间
    @SerializedName("created_at")
    private String strDate;
    // verify_name  审核人
    @SerializedName("verify_name")
    private String strVerifyName;

    public int getiUserChargeLogId() {
        return iUserChargeLogId;
    }

    public void setiUserChargeLogId(int iUserChargeLogId) {
        this.iUserChargeLogId = iUserChargeLogId;
    }

    public int getiChargeType() {
        return iChargeType;
    }

    public void setiChargeType(int iChargeType) {
        this.iChargeType = iChargeType;
    }

    public double getdMoney() {
        return dMoney;
    }

    public void setdMoney(double dMoney) {
        this.dMoney = dMoney;
    }

    public String getStrTitle() {
        return strTitle;
    }

    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }

    public String getStrVerifyName() {
        return strVerifyName;
    }

    public void setStrVerifyName(String strVerifyName) {
        this.strVerifyName = strVerifyName;
    }
}
