/*
 * Holds a user's account summary as parsed by Gson: four money figures, two payout account slots
 * with account numbers and names, and a draw-cash value. Fields with @SerializedName are read from
 * the JSON key named in the annotation. The others are matched by their own field names, so
 * renaming them changes which JSON key they read. Getters and setters only copy values, and no
 * field is checked or derived.
 */
package com.oblevik.yqtui.my.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 用户账户信息类
 */
public class MyAccountInfo {
    // charge_money  提现金额 保留一位小数
    @SerializedName("charge_money")
    private double dChargeMoney;
    // today_income  今日收入金额 double 保留一位小数
    @SerializedName("today_income")
    private double dTodayIncome;
    // month_income  本月收入 保留一位小数
    @SerializedName("month_income")
    private double dMonthIncome;
    // total_income  总收入 保留一位小数
    @SerializedName("total_income")
    private double dTotalIncome;
    // user_pay_account_id1 支付宝账户id
    private int user_pay_account_id1;
    /**
     * Has no annotation, so Gson reads it from the JSON key card_name1; a missing key leaves it
     * null, as with the other unannotated strings.
     */
    private String card_name1;
    private String card_account1;
    private String name1;
    // user_pay_account_id2 微信账号id
    private int user_pay_account_id2;
    private String card_account2;
    private String name2;
    /**
     * The field is named drawcashLimit but is filled from the drawcash_from key; a missing key
     * leaves it at 0.0.
     */
    @SerializedName("drawcash_from")
    private double drawcashLimit;

    public double getdChargeMoney() {
        return dChargeMoney;
    }

    public void setdChargeMoney(double dChargeMoney) {
        this.dChargeMoney = dChargeMoney;
    }

    public double getdTodayIncome() {
        return dTodayIncome;
    }

    public void setdTodayIncome(double dTodayIncome) {
        this.dTodayIncome = dTodayIncome;
    }

    public double getdMonthIncome() {
        return dMonthIncome;
    }

    public void setdMonthIncome(double dMonthIncome) {
        this.dMonthIncome = dMonthIncome;
    }

    public double getdTotalIncome() {
        return dTotalIncome;
    }

    public void setdTotalIncome(double dTotalIncome) {
        this.dTotalIncome = dTotalIncome;
    }

    /**
     * Account ids are primitive ints, so a missing key reads as 0 and cannot be told apart from an
     * id that really is 0.
     */
    public int getUser_pay_account_id1() {
        return user_pay_account_id1;
    }

    public void setUser_pay_account_id1(int user_pay_account_id1) {
        this.user_pay_account_id1 = user_pay_account_id1;
    }

    public String getCard_name1() {
        return card_name1;
    }

    public void setCard_name1(String card_name1) {
        this.card_name1 = card_name1;
    }

    public String getCard_account1() {
        return card_account1;
    }

    public void setCard_account1(String card_account1) {
        this.card_account1 = card_account1;
    }

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public int getUser_pay_account_id2() {
        return user_pay_account_id2;
    }

    public void setUser_pay_account_id2(int user_pay_account_id2) {
        this.user_pay_account_id2 = user_pay_account_id2;
    }

    public String getCard_account2() {
        return card_account2;
    }

    public void setCard_account2(String card_account2) {
        this.card_account2 = card_account2;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public double getDrawcashLimit() {
        return drawcashLimit;
    }

    public void setDrawcashLimit(double drawcashLimit) {
        this.drawcashLimit = drawcashLimit;
    }
}
