/*
 * Callback delivering a result code, a message and a list of task items.
 */
package com.oblevik.yqtui.my.interfaces;

import com.oblevik.yqtui.task.bean.TaskListTaskItemDataStruct;

import java.util.List;

/**
 * 获取任务列表接口
 */
public interface INotifyMyTask {
	public void notifyChange(int retcode, String retMsg, List<TaskListTaskItemDataStruct> taskList);
}
