/*
 * Callback for deleting an account, reporting a result code, message and the account id.
 */
package com.oblevik.yqtui.my.interfaces;

/**
 * 删除账户信息接口
 */
public interface INotifyAccountDelete {
	public void notifyChange(int retcode, String retMsg, int iAccountId);
}
