/*
 * Callback delivering a result code, a message and a VerifySetParentStruct payload.
 */
package com.oblevik.yqtui.spread.interfaces;

import com.oblevik.yqtui.team.bean.VerifySetParentStruct;

public interface INotifySetParentEvent {
	public void notifyChange(int iRetCode, String strMessage, VerifySetParentStruct data);
}
