/*
 * Callback delivering a result code, a message and a list of MyKidAccountItem entries.
 */
package com.oblevik.yqtui.my.interfaces;

import com.oblevik.yqtui.my.bean.MyKidAccountItem;

import java.util.List;

/**
 * 获取子账号列表接口
 */
public interface INotifyMyKidAccountList {
	public void notifyChange(int retcode, String retMsg, List<MyKidAccountItem> list);
}
