/*
 * Callback delivering a result code, a message and a list of spread list items.
 */
package com.oblevik.yqtui.my.interfaces;

import com.oblevik.yqtui.spread.bean.SpreadListItemDataStruct;

import java.util.List;

/**
 * 获取推广列表接口
 */
public interface INotifyMySpread {
	public void notifyChange(int retcode, String retMsg, List<SpreadListItemDataStruct> spreadList);
}
