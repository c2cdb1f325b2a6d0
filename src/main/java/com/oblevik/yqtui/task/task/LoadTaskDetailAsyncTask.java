/*
 * Fetches one task's details by id with a POST in the background, parses the JSON reply into a
 * TaskDetailDataStruct, and hands the result, a code and an error message to an INotifyTaskDetail
 * on the main thread. HTTPS or plain HTTP is chosen by Constants.HTTPS_OPEN. The code is 99 when
 * the reply is null or empty, 2 when the JSON cannot be parsed, and otherwise the server's
 * retcode. The listener is held weakly, so results for a listener that has been collected, or for
 * a cancelled task, are dropped.
 */
package com.oblevik.yqtui.task.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.task.bean.TaskDetailDataStruct;
import com.oblevik.yqtui.task.interfaces.INotifyTaskDetail;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadTaskDetailAsyncTask extends AsyncTask<Void,Void,TaskDetailDataStruct> {
	/**
	 * Stays -1 only if doInBackground never ran; onPostExecute passes it on as is.
	 */
	private int iRetCode = -1;
	private String strErrMsg;
	private int iTaskId;
	/**
	 * Weak, so a running task does not keep the listener alive.
	 */
	private WeakReference<INotifyTaskDetail> context;
	
	public LoadTaskDetailAsyncTask(INotifyTaskDetail context,int iTaskId) {
		this.context = new WeakReference<INotifyTaskDetail>(context);
		this.iTaskId = iTaskId;
	}
	
	@Override
	protected TaskDetailDataStruct doInBackground(Void... params) {
		TaskDetailDataStruct struct = null;
		Map<String,String> mParam = new HashMap<String,String>();
		mParam.put("task_id", String.valueOf(iTaskId));
		String jsonTaskDetailObject = "";
		if(Constants.HTTPS_OPEN) {
			jsonTaskDetailObject= HttpsUtils.sendHttpsPost(Constants.TASK_DETAIL, mParam);
		} else {
			jsonTaskDetailObject = HttpUtils.sendPost(Constants.TASK_DETAIL, mParam);
		}
		if(jsonTaskDetailObject != null && !jsonTaskDetailObject.equals("")){
			// Provisional: parseData replaces it with the server's retcode.
			iRetCode = 1;
			try{
				struct = parseData(jsonTaskDetailObject);
			} catch (JSONException e) {
				// Also reached when retcode is not 1 and the reply has no "info" key, since
				// getString throws.
				iRetCode = 2;
				strErrMsg = "获取APP详情失败，请重试";
			}
		} else {
			iRetCode = 99;
			strErrMsg = "网络异常";
		}
		return struct;
	}

	private TaskDetailDataStruct parseData(String strData) throws JSONException {
		TaskDetailDataStruct struct = null;
		JSONObject jsonItem = new JSONObject(strData);
		// Missing or non-numeric "retcode" throws JSONException, which doInBackground turns into
		// code 2.
		iRetCode = jsonItem.getInt("retcode");
		if(iRetCode == 1){
			JSONObject jsonDetailData = jsonItem.getJSONObject("data");
			int iTaskId = JsonUtils.getInt(jsonDetailData, "task_id");
			String strTaskIcon = JsonUtils.getString(jsonDetailData, "icon_address");
			String strTaskName = JsonUtils.getString(jsonDetailData, "task_name");
			String strTaskSubTitle = JsonUtils.getString(jsonDetailData, "goodField");
			int iType = JsonUtils.getInt(jsonDetailData, "type");
			String strAppType = JsonUtils.getString(jsonDetailData, "down_type");
			String strTaskData = JsonUtils.getString(jsonDetailData, "account_number");
			long lExpireTime = JsonUtils.getLong(jsonDetailData, "expires_time");
			int iAwardCount = JsonUtils.getInt(jsonDetailData, "award_gold");
			String strAwardDesc = JsonUtils.getString(jsonDetailData, "award_description");
			String strTaskDetail = JsonUtils.getString(jsonDetailData, "description");
			int iStatus = JsonUtils.getInt(jsonDetailData, "award_status");
			String strTaskDetailData = JsonUtils.getString(jsonDetailData, "down_address");
			struct = new TaskDetailDataStruct();
			struct.setTaskId(iTaskId);
			struct.setTaskIcon(strTaskIcon);
			struct.setTaskName(strTaskName);
			struct.setTaskSubTitle(strTaskSubTitle);
			struct.setTaskType(iType);
			// type 1: app download task, type 2: account task
			switch(iType){
			case 1:
				struct.setTaskData(strTaskDetailData);
				break;
			case 2:
				struct.setTaskData(strTaskData);
				break;
			}
			struct.setAppType(strAppType);
			struct.setAwardGodCount(iAwardCount);
			struct.setAwardGodDesc(strAwardDesc);
			struct.setTaskExpireTime(lExpireTime);
			struct.setAwardGodCount(iAwardCount);
			struct.setAwardGodDesc(strAwardDesc);
			struct.setTaskDetail(strTaskDetail);
			struct.setTaskStatus(iStatus);
		} else {
			// With a retcode other than 1, the struct stays null and the server's message is
			// passed on.
			strErrMsg = jsonItem.getString("info");
		}
		return struct;
	}
	
	@Override
	protected void onPostExecute(TaskDetailDataStruct taskDetail) {
		// Runs on the main thread after doInBackground, so iRetCode and strErrMsg set there are
		// read here.
		if(!isCancelled()) {
			if(context != null && context.get() != null) {
				context.get().notifyChange(iRetCode,strErrMsg,taskDetail);
			}
		}
	}
}
