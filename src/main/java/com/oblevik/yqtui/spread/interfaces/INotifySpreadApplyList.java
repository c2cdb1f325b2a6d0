/*
 * Callback both applicant-list tasks use to return a result code, a message and the parsed list,
 * which may be null.
 */
package com.oblevik.yqtui.spread.interfaces;

import com.oblevik.yqtui.spread.bean.SpreadApplyItemDataStruct;

import java.util.List;

public interface INotifySpreadApplyList {
	public void notifyChange(int iRetCode, String strMessage, List<SpreadApplyItemDataStruct> applyList);
}
