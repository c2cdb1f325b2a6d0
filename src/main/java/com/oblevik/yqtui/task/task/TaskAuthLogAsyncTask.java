/*
 * Fetches the review details for a task and hands them to a listener. doInBackground posts the
 * task id over HTTPS or HTTP according to Constants.HTTPS_OPEN. parseData builds a
 * TaskAuthDataStruct from the reply's "info" object and "msg" array. onPostExecute reports
 * iRetCode, strErrMsg and that object, which is null on any failure, as long as the task was not
 * cancelled and the listener still exists.
 */
package com.oblevik.yqtui.task.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.task.bean.TaskAuthDataStruct;
import com.oblevik.yqtui.task.interfaces.INotifyTaskAuthDetail;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskAuthLogAsyncTask extends AsyncTask<Void, Void, TaskAuthDataStruct> {
    private WeakReference<INotifyTaskAuthDetail> context;

    private int iRetCode = -1;      // 返回代码
    private int iTaskId;
    /**
     * Stays null on success; it is set only on a network, parse or server failure.
     */
    private String strErrMsg;

    public TaskAuthLogAsyncTask(INotifyTaskAuthDetail context, int iTaskId) {
        this.context = new WeakReference<>(context);
        this.iTaskId = iTaskId;
    }

    @Override
    protected TaskAuthDataStruct doInBackground(Void... params) {
        TaskAuthDataStruct taskAuthData = null;
        Map<String, String> mParam = new HashMap<>();
        mParam.put("task_id", String.valueOf(iTaskId));

        String jsonAppRetObject = "";
        if (Constants.HTTPS_OPEN)
            jsonAppRetObject = HttpsUtils.sendHttpsPost(Constants.TASK_AUTH_DETAIL, mParam);
        else
            jsonAppRetObject = HttpUtils.sendPost(Constants.TASK_AUTH_DETAIL, mParam);
        // A null or empty reply gives code 99 and a fixed message, and no object is built.
        if (jsonAppRetObject == null || jsonAppRetObject.equals("")) {
            iRetCode = 99;
            strErrMsg = "网络异常";
        } else {
            try {
                taskAuthData = parseData(jsonAppRetObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strErrMsg = "获取任务数据失败";
            }
        }

        return taskAuthData;
    }

    /**
     * Sets iRetCode from "retcode". For 1, both data.info and data.msg must be present or
     * JSONException is thrown, and the caller then sets code 2. Any other code leaves the result
     * null and takes the server's "info" text.
     */
    private TaskAuthDataStruct parseData(String strData) throws JSONException {
        JSONObject jsonItem = new JSONObject(strData);
        iRetCode = jsonItem.getInt("retcode");
        TaskAuthDataStruct taskAuthData = null;

        if (iRetCode == 1) {
            JSONObject jsonData = jsonItem.getJSONObject("data");
            JSONObject jsonDetail = jsonData.getJSONObject("info");
            JSONArray jsonMessage = jsonData.getJSONArray("msg");
            taskAuthData = new TaskAuthDataStruct(jsonDetail, jsonMessage);
        } else {
            strErrMsg = jsonItem.getString("info");
        }

        return taskAuthData;
    }

    @Override
    protected void onPostExecute(TaskAuthDataStruct authData) {
        if (!isCancelled()) {
            if (context != null && context.get() != null)
                context.get().notifyChange(iRetCode, strErrMsg, authData);
        }
    }
}
