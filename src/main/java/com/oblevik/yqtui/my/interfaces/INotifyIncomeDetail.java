/*
 * Callback delivering a result code, a message and a single MyIncomeDetail object.
 */
package com.oblevik.yqtui.my.interfaces;

import com.oblevik.yqtui.my.bean.MyIncomeDetail;

/**
 * 获取每日详情反馈接口
 */
public interface INotifyIncomeDetail {
	public void notifyChange(int retcode, String retMsg, MyIncomeDetail dayDetail);
}
