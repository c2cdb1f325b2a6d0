/*
 * Callback carrying a result code, error message and topic details with tasks.
 */
package com.oblevik.yqtui.task.interfaces;

import com.oblevik.yqtui.task.bean.TaskTopicDetailDataStruct;

public interface INotifyTaskTopicList {	
	public void notifyChange(int iRetCode,String strErrMsg,TaskTopicDetailDataStruct taskTopic);
}
