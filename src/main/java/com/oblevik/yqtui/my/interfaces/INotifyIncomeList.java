/*
 * Callback delivering a result code, a message and a list of MyIncomeItem entries.
 */
package com.oblevik.yqtui.my.interfaces;

import com.oblevik.yqtui.my.bean.MyIncomeItem;

import java.util.List;

/**
 * 获取每日收益摘要反馈接口
 */
public interface INotifyIncomeList {
	public void notifyChange(int retcode, String retMsg, List<MyIncomeItem> dayAbstract);
}
