/*
 * Fetches the user's task list on a worker thread and hands the result code, message and items to
 * an INotifyMyTask listener on the UI thread. doInBackground posts type, sort and a fixed length
 * of 10 over HTTPS or HTTP, as Constants.HTTPS_OPEN selects, and parseData turns the reply into
 * TaskListTaskItemDataStruct objects. iRetCode and strErrMsg are written during the background
 * work and read in onPostExecute, which runs after it.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.my.interfaces.INotifyMyTask;
import com.oblevik.yqtui.task.bean.TaskListTaskItemDataStruct;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的-我的任务
 */
public class LoadMyTaskListAsyncTask extends
		AsyncTask<Void, Void, List<TaskListTaskItemDataStruct>> {

	private WeakReference<INotifyMyTask> context;

	/**
	 * Stays -1 until set: 1 is the server's success code, 2 marks an unparsable reply and 99 an
	 * empty or null reply; any other value is the server's own retcode.
	 */
	private int iRetCode = -1;

	private String strErrMsg;

	private int iType;

	private int iAppId;
	
	public LoadMyTaskListAsyncTask(INotifyMyTask context, int iType, int iAppId) {
		this.context = new WeakReference<INotifyMyTask>(context);
		
		this.iType = iType;
		
		this.iAppId = iAppId;
	}

	@Override
	protected List<TaskListTaskItemDataStruct> doInBackground(Void... arg0) {
		List<TaskListTaskItemDataStruct> lTask = null;

		Map<String, String> mParam = new HashMap<String, String>();
		mParam.put("type", String.valueOf(iType));
		// The "sort" parameter carries iAppId.
		mParam.put("sort", String.valueOf(iAppId));
		mParam.put("length", String.valueOf(10));

		String jsonAppRetObject = null;
		if (Constants.HTTPS_OPEN) {
			jsonAppRetObject = HttpsUtils.sendHttpsPost(
					Constants.MY_TASK_LIST, mParam);
		} else {
			jsonAppRetObject = HttpUtils.sendPost(Constants.MY_TASK_LIST,
					mParam);
		}

		if (jsonAppRetObject != null && !jsonAppRetObject.equals("")) {
			try {
				lTask = parseData(jsonAppRetObject);
			} catch (JSONException e) {
				// A JSONException, even one thrown partway through the items, leaves lTask null,
				// so no partial list reaches the listener.
				iRetCode = 2;
				strErrMsg = "获取任务数据失败";
			}
		} else {
			iRetCode = 99;
			strErrMsg = "网络异常";
		}

		return lTask;
	}

	private List<TaskListTaskItemDataStruct> parseData(String strData)
			throws JSONException {
		List<TaskListTaskItemDataStruct> lTask = new ArrayList<TaskListTaskItemDataStruct>();

		JSONObject jsonItem = new JSONObject(strData);

		iRetCode = jsonItem.getInt("retcode");

		// Only retcode 1 builds a list, which is empty when "data" has no entries; any other code
		// returns null with the server's "info" text as the message.
		if (iRetCode == 1) {
			JSONArray jsonTaskArr = jsonItem.getJSONArray("data");
			
			for (int i = 0; i < jsonTaskArr.length(); i++) {
				JSONObject jsonTaskItem = jsonTaskArr.getJSONObject(i);

				int iTaskId = JsonUtils.getInt(jsonTaskItem, "task_id");
				
				int iSortId = JsonUtils.getInt(jsonTaskItem, "sort");
				
				int iTaskType = JsonUtils.getInt(jsonTaskItem, "type");

				String strTaskIcon = JsonUtils.getString(jsonTaskItem,"icon_address");

				String strTaskName = JsonUtils.getString(jsonTaskItem,"task_name");

				String strAppName = JsonUtils.getString(jsonTaskItem, "goodField");

				long lExpireTime = JsonUtils.getLong(jsonTaskItem, "expires_time");

				int iAwardGold = JsonUtils.getInt(jsonTaskItem, "award_gold");

				int iRewardStatus = JsonUtils.getInt(jsonTaskItem, "award_status");

				TaskListTaskItemDataStruct taskItem = new TaskListTaskItemDataStruct(
						iTaskId,
						iSortId,
						strTaskName,
						iTaskType, 
						strTaskIcon,
						strAppName, 
						lExpireTime, 
						iAwardGold,
						iRewardStatus);

				lTask.add(taskItem);
			}
		} else {
			strErrMsg = jsonItem.getString("info");

			lTask = null;
		}

		return lTask;
	}

	@Override
	protected void onPostExecute(List<TaskListTaskItemDataStruct> lTask) {
		// No callback is made if the task was cancelled or the weakly held listener has been
		// garbage collected.
		if (!isCancelled() && context != null && context.get() != null) {
			context.get().notifyChange(iRetCode, strErrMsg, lTask);
		}
	}

}
