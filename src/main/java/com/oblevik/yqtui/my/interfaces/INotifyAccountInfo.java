/*
 * Callback carrying a result code and message, plus an account list, one account item and an
 * index.
 */
package com.oblevik.yqtui.my.interfaces;

import com.oblevik.yqtui.my.bean.MyAccountItemDataStruct;

import java.util.List;

/**
 * 提现账户接口
 */
public interface INotifyAccountInfo {
	public void notifyChange(int retcode, String retMsg, List<MyAccountItemDataStruct> accountList, MyAccountItemDataStruct accountItem, int iIndex);
}
