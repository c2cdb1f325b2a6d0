/*
 * Callback through which ApplySpreadAsyncTask reports a result code, a message and a status.
 */
package com.oblevik.yqtui.spread.interfaces;

public interface INotifySpreadEvent {
	public void notifyChange(int iRetCode, String strMessage, int iSpreadStatus);
}
