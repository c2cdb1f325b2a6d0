/*
 * Callback for adding a kid account; AddKidAccountAsyncTask passes user id 0 unless retcode is 1.
 */
package com.oblevik.yqtui.my.interfaces;

/**
 * 添加子账号接口
 */
public interface INotifyAddKidAccount {
	public void notifyChange(int retcode, String retMsg, int userId);
}
