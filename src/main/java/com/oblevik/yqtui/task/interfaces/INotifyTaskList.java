/*
 * Callback used by LoadTaskListAsyncTask to deliver a task-list page.
 */
package com.oblevik.yqtui.task.interfaces;

import com.oblevik.yqtui.task.bean.TaskListDataStruct;

public interface INotifyTaskList {	
	public void notifyChange(int iRetCode,String strErrMsg,TaskListDataStruct taskData);
}
