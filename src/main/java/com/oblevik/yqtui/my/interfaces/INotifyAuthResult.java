/*
 * Callback delivering a result code, a message and a list of auth result items.
 */
package com.oblevik.yqtui.my.interfaces;

import com.oblevik.yqtui.my.bean.MyAuthResultItemDataStruct;

import java.util.List;

public interface INotifyAuthResult {
	public void notifyChange(int retcode, String retMsg, List<MyAuthResultItemDataStruct> authResultListItem);
}
