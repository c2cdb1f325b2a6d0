/*
 * Callback delivering a result code, a message and a list of gold flow items.
 */
package com.oblevik.yqtui.my.interfaces;

import com.oblevik.yqtui.my.bean.MyGoldFowItemDataStruct;

import java.util.List;

/**
 * 金币流水
 */
public interface INotifyGoldFlow {
	public void notifyChange(int retcode, String retMsg, List<MyGoldFowItemDataStruct> flowListItem);
}
