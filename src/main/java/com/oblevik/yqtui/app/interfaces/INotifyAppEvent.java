/*
 * Callback reporting a result code and message with app operation values.
 */
package com.oblevik.yqtui.app.interfaces;

public interface INotifyAppEvent {
	public void notifyChange(int resultCode, String strErrMsg, int iAppId, int iSort, int iOperateType, int iIndex);
}
