/*
 * Callback delivering a result code, a message and a list of friend request items.
 */
package com.oblevik.yqtui.my.interfaces;

import com.oblevik.yqtui.my.bean.MyFriendRequestDataStruct;

import java.util.List;

public interface INotifyMyFriendRequest {
	public void notifyChange(int retcode, String retMsg, List<MyFriendRequestDataStruct> requestList);
}
