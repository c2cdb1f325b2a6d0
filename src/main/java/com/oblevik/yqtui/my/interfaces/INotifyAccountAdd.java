/*
 * Callback for adding an account; AddGoldAccountAsyncTask passes a null item when the add fails.
 */
package com.oblevik.yqtui.my.interfaces;

import com.oblevik.yqtui.my.bean.MyAccountItemDataStruct;

/**
 * 添加账户信息接口
 */
public interface INotifyAccountAdd {
	public void notifyChange(int retcode, String retMsg, MyAccountItemDataStruct accountItem);
}
