/*
 * Callback for adding a friend, reporting a result code, a message and the friend id.
 */
package com.oblevik.yqtui.my.interfaces;

public interface INotifyFriendAdd {
	public void notifyChange(int retcode, String retMsg, int friendId);
}
