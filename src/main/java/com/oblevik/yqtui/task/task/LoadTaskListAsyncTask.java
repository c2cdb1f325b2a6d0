/*
 * Fetches one page of the task list in the background and hands a TaskListDataStruct, a result
 * code and an error message to an INotifyTaskList on the main thread. The request sends the type,
 * a sort value used as paging cursor, and a page length of 10. Result codes are 99 for a null or
 * empty reply, 2 for unparsable JSON, and otherwise the server's retcode.
 */
package com.oblevik.yqtui.task.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.task.bean.TaskListDataStruct;
import com.oblevik.yqtui.task.interfaces.INotifyTaskList;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadTaskListAsyncTask extends AsyncTask<Void,Void,TaskListDataStruct> {
	private int iRetCode = -1;
	private String strErrMsg;
	private int iType;
	private int iAppId;
	private WeakReference<INotifyTaskList> context;
	
	/**
	 * iAppId is sent as the "sort" parameter.
	 */
	public LoadTaskListAsyncTask(INotifyTaskList context,int iType, int iAppId) {
		this.context = new WeakReference<INotifyTaskList>(context);
		this.iType = iType;
		this.iAppId = iAppId;
	}
	
	@Override
	protected TaskListDataStruct doInBackground(Void... params) {
		TaskListDataStruct struct = null;
		Map<String,String> mParam = new HashMap<String,String>();
		mParam.put("type", String.valueOf(iType));
		mParam.put("sort", String.valueOf(iAppId));
		// The caller relies on this page size: a page with fewer rows is treated as the last one.
		mParam.put("length", String.valueOf(10));
		String jsonAppRetObject = "";
		if(Constants.HTTPS_OPEN) {
			jsonAppRetObject = HttpsUtils.sendHttpsPost(Constants.TASK_LIST, mParam);
		} else {
			jsonAppRetObject = HttpUtils.sendPost(Constants.TASK_LIST, mParam);
		}
		if(jsonAppRetObject != null && !jsonAppRetObject.equals("")){
			iRetCode = 1;
			try{
				struct = parseData(jsonAppRetObject);
			} catch (JSONException e) {
				// Also reached when "data", "module" or "task" is missing, or when a failed reply
				// lacks "info".
				iRetCode = 2;
				strErrMsg = "获取任务数据失败";
			}
		} else {
			iRetCode = 99;
			strErrMsg = "网络异常";
		}
		return struct;
	}

	private TaskListDataStruct parseData(String strData) throws JSONException {
		TaskListDataStruct struct = null;
		JSONObject jsonItem = new JSONObject(strData);
		iRetCode = jsonItem.getInt("retcode");
		if(iRetCode == 1){
			JSONObject jsonData = jsonItem.getJSONObject("data");
			JSONArray jsonModuleArray = jsonData.getJSONArray("module");
			JSONArray jsonTaskArray = jsonData.getJSONArray("task");
			// Both the module and task arrays are required; TaskListDataStruct.from builds the
			// list from them.
			struct = TaskListDataStruct.from(jsonModuleArray, jsonTaskArray);
		} else {
			strErrMsg = jsonItem.getString("info");
		}
		return struct;
	}
	
	@Override
	protected void onPostExecute(TaskListDataStruct taskItem) {
		// A cancelled task or a collected listener gets no callback, so its loading flag is not
		// cleared.
		if(!isCancelled()) {
			if(context != null && context.get() != null) {
				context.get().notifyChange(iRetCode,strErrMsg,taskItem);
			}
		}
	}
}
