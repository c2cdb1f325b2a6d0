/*
 * Callback delivering a result code, a message and a SpreadListDataStruct.
 */
package com.oblevik.yqtui.spread.interfaces;

import com.oblevik.yqtui.spread.bean.SpreadListDataStruct;

public interface INotifySpreadList {
	public void notifyChange(int iRetCode, String strMessage, SpreadListDataStruct list);
}
