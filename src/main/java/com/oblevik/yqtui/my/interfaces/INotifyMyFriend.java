/*
 * Callback delivering a result code, a message and a list of MyFriendItem entries.
 */
package com.oblevik.yqtui.my.interfaces;

import com.oblevik.yqtui.my.bean.MyFriendItem;

import java.util.List;

/**
 * 获取好友列表接口
 */
public interface INotifyMyFriend {
	public void notifyChange(int retcode, String retMsg, List<MyFriendItem> friendList);
}
