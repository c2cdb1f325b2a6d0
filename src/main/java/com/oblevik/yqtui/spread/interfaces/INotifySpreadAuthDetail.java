/*
 * Callback delivering a result code, a message and a SpreadAuthDataStruct payload.
 */
package com.oblevik.yqtui.spread.interfaces;

import com.oblevik.yqtui.spread.bean.SpreadAuthDataStruct;

public interface INotifySpreadAuthDetail {
	public void notifyChange(int iRetCode, String strMessage, SpreadAuthDataStruct data);
}
