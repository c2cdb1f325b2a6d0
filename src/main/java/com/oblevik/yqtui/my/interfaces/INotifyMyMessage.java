/*
 * Callback delivering a result code, a message and a list of message items.
 */
package com.oblevik.yqtui.my.interfaces;

import com.oblevik.yqtui.my.bean.MessageItemDataStruct;

import java.util.List;

/**
 * 获取消息列表接口
 */
public interface INotifyMyMessage {
	public void notifyChange(int retcode, String retMsg, List<MessageItemDataStruct> MessageList);
}
