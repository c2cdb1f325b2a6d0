/*
 * Callback carrying a result code, error message and task details.
 */
package com.oblevik.yqtui.task.interfaces;

import com.oblevik.yqtui.task.bean.TaskDetailDataStruct;

public interface INotifyTaskDetail {	
	public void notifyChange(int iRetCode,String strErrMsg,TaskDetailDataStruct taskDetail);
}
