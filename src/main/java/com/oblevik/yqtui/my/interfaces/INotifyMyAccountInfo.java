/*
 * Callback delivering a result code, a message and a single MyAccountInfo object.
 */
package com.oblevik.yqtui.my.interfaces;

import com.oblevik.yqtui.my.bean.MyAccountInfo;

/**
 * 提现账户接口
 */
public interface INotifyMyAccountInfo {
	public void notifyChange(int retcode, String retMsg, MyAccountInfo accountInfo);
}
