/*
 * Callback through which an app list load reports its outcome.
 */
package com.oblevik.yqtui.app.interfaces;

import com.oblevik.yqtui.app.bean.AppListDataStruct;

public interface INotifyAppList {
	public void notifyChange(int resultCode, String strErrMsg, AppListDataStruct appList);
}
