/*
 * Callback through which a topic detail load reports code, message and data.
 */
package com.oblevik.yqtui.app.interfaces;

import com.oblevik.yqtui.app.bean.AppTopicDetailDataStruct;

public interface INotifyAppTopicList {
	public void notifyChange(int resultCode, String strErrMsg, AppTopicDetailDataStruct topicData);
}
