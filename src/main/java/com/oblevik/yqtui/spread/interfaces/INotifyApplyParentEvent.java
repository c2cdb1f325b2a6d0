/*
 * Callback through which ApplyParentAsyncTask reports its result code and message.
 */
package com.oblevik.yqtui.spread.interfaces;

public interface INotifyApplyParentEvent {
	public void notifyChange(int iRetCode, String strMessage);
}
