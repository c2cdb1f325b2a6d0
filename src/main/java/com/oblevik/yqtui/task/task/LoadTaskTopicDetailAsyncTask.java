/*
 * Fetches a topic's details and one page of its tasks in the background, then passes a
 * TaskTopicDetailDataStruct, a result code and an error message to an INotifyTaskTopicList on the
 * main thread. The request carries the topic id, a sort value, a type and a page length of 10,
 * over HTTPS or HTTP per Constants.HTTPS_OPEN. Codes follow the other loaders: 99 for a null or
 * empty reply, 2 for a JSON failure, otherwise the server's retcode.
 */
package com.oblevik.yqtui.task.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.task.bean.TaskListTaskItemDataStruct;
import com.oblevik.yqtui.task.bean.TaskTopicDetailDataStruct;
import com.oblevik.yqtui.task.interfaces.INotifyTaskTopicList;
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

public class LoadTaskTopicDetailAsyncTask extends AsyncTask<Void,Void,TaskTopicDetailDataStruct> {
	private int iRetCode = -1;
	private String strErrMsg;
	private int iTopicId;
	private WeakReference<INotifyTaskTopicList> context;
	private int iType;
	private int iAppId;
	
	/**
	 * Parameter order differs from the field order; iAppId is sent as "sort".
	 */
	public LoadTaskTopicDetailAsyncTask(INotifyTaskTopicList context,int iTopicId, int iAppId, int iType) {
		this.context = new WeakReference<INotifyTaskTopicList>(context);
		this.iAppId = iAppId;
		this.iTopicId = iTopicId;
		this.iType = iType;
	}
	
	@Override
	protected TaskTopicDetailDataStruct doInBackground(Void... params) {
		TaskTopicDetailDataStruct struct = null;
		Map<String,String> mParam = new HashMap<String,String>();
		mParam.put("topic_id", String.valueOf(iTopicId));
		mParam.put("sort", String.valueOf(iAppId));
		mParam.put("type", String.valueOf(iType));
		mParam.put("length", String.valueOf(10));
		String jsonTopicDetailbject = "";
		if(Constants.HTTPS_OPEN) {
			jsonTopicDetailbject = HttpsUtils.sendHttpsPost(Constants.TASK_TOPIC, mParam);
		} else {
			jsonTopicDetailbject = HttpUtils.sendPost(Constants.TASK_TOPIC, mParam);
		}
		if(jsonTopicDetailbject != null && !jsonTopicDetailbject.equals("")){
			// Provisional: parseData replaces it with the server's retcode.
			iRetCode = 1;
			try{
				struct = parseData(jsonTopicDetailbject);
			} catch (JSONException e) {
				// Also reached when any required key is missing, because parseData uses throwing
				// JSONObject getters for them.
				iRetCode = 2;
				strErrMsg = "获取专题详情失败，请重试";
			}
		} else {
			iRetCode = 99;
			strErrMsg = "网络异常";
		}
		return struct;
	}

	private TaskTopicDetailDataStruct parseData(String strData) throws JSONException {
		TaskTopicDetailDataStruct struct = null;
		JSONObject jsonObject = new JSONObject(strData);
		iRetCode = jsonObject.getInt("retcode");
		if(iRetCode == 1){
			List<TaskListTaskItemDataStruct> taskList = new ArrayList<TaskListTaskItemDataStruct>();
			JSONObject jsonAppDetail = jsonObject.getJSONObject("data");
			JSONArray jsonApps = jsonAppDetail.getJSONArray("topicInfo");
			// Unlike the per-item fields, topicPic and topicDetail use JSONObject.getString, so a
			// missing key fails the whole load with code 2.
			String strThumb = jsonAppDetail.getString("topicPic");
			String strDesc = jsonAppDetail.getString("topicDetail");
			// Each array entry becomes one task item in server order; an empty array gives a topic
			// with no tasks.
			for(int i=0;i<jsonApps.length();i++){
				JSONObject jsonItem = jsonApps.getJSONObject(i);
				int iTaskId = JsonUtils.getInt(jsonItem, "task_id");
				int iSortId = JsonUtils.getInt(jsonItem, "sort");
				int iTaskType = JsonUtils.getInt(jsonItem, "type");
				String strTaskName = JsonUtils.getString(jsonItem, "task_name");
				String strAppName = JsonUtils.getString(jsonItem, "goodField");
				String strTaskIcon = JsonUtils.getString(jsonItem, "icon_address");
				long lExpireTime = JsonUtils.getLong(jsonItem, "expires_time");
				int iAwardGold = JsonUtils.getInt(jsonItem, "award_gold");
				int iRewardStatus = JsonUtils.getInt(jsonItem, "award_status");
				TaskListTaskItemDataStruct appItem = new TaskListTaskItemDataStruct(iTaskId,iSortId,strTaskName,
						iTaskType,strTaskIcon,strAppName,lExpireTime,iAwardGold,iRewardStatus);
				taskList.add(appItem);
			}
			// Built only when retcode is 1; otherwise null is returned along with the server's
			// "info" message.
			struct = new TaskTopicDetailDataStruct(strThumb,strDesc,taskList);
		} else {
			strErrMsg = jsonObject.getString("info");
		}
		return struct;
	}
	
	@Override
	protected void onPostExecute(TaskTopicDetailDataStruct taskItem) {
		// The callback is skipped if the task was cancelled or the listener has been
		// garbage-collected.
		if(!isCancelled()) {
			if(context != null && context.get() != null) {
				context.get().notifyChange(iRetCode,strErrMsg,taskItem);
			}
		}
	}
}
