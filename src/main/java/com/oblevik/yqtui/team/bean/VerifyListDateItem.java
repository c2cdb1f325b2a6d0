/*
 * Pairs a day's count with a time string; it is the element type VerifyGroupMyDataDataStruct
 * builds from each JSON day entry.
 */
package com.oblevik.yqtui.team.bean;

/**
 * 审核数据列表子项
 *
 */
public class VerifyListDateItem {

    public int iCount; //当天有效审核总数
    public String strUseTime; //使用时间

    public VerifyListDateItem(int count, String strUseTime) {
        this.iCount = count;
        this.strUseTime = strUseTime;
    }
}
