/*
 * Pairs a day's count with a time string; the constructor only copies its two arguments into
 * public fields.
 */
package com.oblevik.yqtui.team.bean;

/**
 * 审核列表某一天的数据
 *
 */
public class VerifyListDataItem {

    public int iCount; //当天有效审核总数
    public String strUseTime; //使用时间

    public VerifyListDataItem(int count, String strUseTime) {
        this.iCount = count;
        this.strUseTime = strUseTime;
    }
}
