/*
 * Callback delivering a result code, a message and a SpreadDetailDataStruct payload.
 */
package com.oblevik.yqtui.spread.interfaces;

import com.oblevik.yqtui.spread.bean.SpreadDetailDataStruct;

public interface INotifySpreadDetail {
	public void notifyChange(int iRetCode, String strMessage, SpreadDetailDataStruct data);
}
