/*
 * Callback delivering a result code, a message and a SpreadTopicDetailDataStruct payload.
 */
package com.oblevik.yqtui.spread.interfaces;

import com.oblevik.yqtui.spread.bean.SpreadTopicDetailDataStruct;

public interface INotifySpreadTopicList {
	public void notifyChange(int iRetCode, String strMessage, SpreadTopicDetailDataStruct data);
}
