/*
 * Holds one income record as parsed by Gson, with status, date string, amount, type code, remark,
 * type title and reviewer name, each reachable through a getter and setter. Annotated fields read
 * their named JSON keys. status and type have no annotation and are read from keys that match
 * their field names. No value is converted or checked here.
 */
package com.oblevik.yqtui.my.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 我的收入详情类
 */
public class MyIncomeDetail {
    // 0：取消，1：创建；2:已绑定；3：确定；4：已支付；5：确认收款  6:  驳回重新创建
    private int status;
    // date  审核时间
    @SerializedName("created_at")
    private String date;
    // money  收入金额 保留一位小数
    @SerializedName("money")
    private double dMoney;
    // type 收入类型 1：好友购买佣金；2：好友提现佣金；3：好友开启佣金；4：接口佣金；5：提现手续费；6：转账手续费；
    //          7：提现成功；8：提现失败；9：收入打款；10：收入转入; 11:退款
    private int type;
    // bz 备注
    @SerializedName("bz")
    private String strRemark;
    /**
     * Starts as an empty string, so it stays "" rather than null when the type_title key is
     * absent; an explicit JSON null still sets it to null.
     */
    @SerializedName("type_title")
    private String strTypeTitle = "";
    @SerializedName("verify_name")
    private String strVerifyName; // 审核人名

    public double getdMoney() {
        return dMoney;
    }

    public void setdMoney(double dMoney) {
        this.dMoney = dMoney;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStrRemark() {
        return strRemark;
    }

    public void setStrRemark(String strRemark) {
        this.strRemark = strRemark;
    }

    public String getStrTypeTitle() {
        return strTypeTitle;
    }

    public void setStrTypeTitle(String strTypeTitle) {
        this.strTypeTitle = strTypeTitle;
    }

    public String getStrVerifyName() {
        return strVerifyName;
    }

    public void setStrVerifyName(String strVerifyName) {
        this.strVerifyName = strVerifyName;
    }
}
