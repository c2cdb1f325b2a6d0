/*
 * Callback that receives only a list of MyMessage entities, with no result code or message.
 */
package com.oblevik.yqtui.my.interfaces;

import com.oblevik.yqtui.greendao.MyMessage;

import java.util.List;

/**
 * 获取本地消息列表接口
 */
public interface INotifyMyMessageDate {
	public void notifyChange(List<MyMessage> list);
}
