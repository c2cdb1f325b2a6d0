/*
 * Claims the gold reward for a finished task and tells a listener how much was added.
 * doInBackground posts the task id over HTTPS or HTTP according to Constants.HTTPS_OPEN. On
 * success, parseData stores the new balance in the shared UserInfoDataStruct and records the
 * reward amount. onPostExecute then passes the result code, a message and that amount to the
 * listener, if the task was not cancelled and the listener still exists.
 */
package com.oblevik.yqtui.task.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.task.interfaces.INotifyTaskApply;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetGoldAsyncTask extends AsyncTask<Void, Void, String> {
    private WeakReference<INotifyTaskApply> context;

    private int iRetCode = -1;      // 返回代码
    private int iTaskId;            // 任务ID
    /**
     * Set only when the server returns retcode 1; otherwise the callback receives the default 0.
     */
    private int iAddGold;

    public TaskGetGoldAsyncTask(INotifyTaskApply context, int iTaskId) {
        this.context = new WeakReference<>(context);
        this.iTaskId = iTaskId;
    }

    @Override
    protected String doInBackground(Void... params) {
        String strResult = "";
        Map<String, String> mParam = new HashMap<>();
        mParam.put("task_id", String.valueOf(iTaskId));

        String jsonAppRetObject = "";
        if (Constants.HTTPS_OPEN)
            jsonAppRetObject = HttpsUtils.sendHttpsPost(Constants.TASK_GET_GOLD, mParam);
        else
            jsonAppRetObject = HttpUtils.sendPost(Constants.TASK_GET_GOLD, mParam);
        if (jsonAppRetObject == null || jsonAppRetObject.equals("")) {
            iRetCode = 99;
            strResult = "网络异常";
        } else {
            try {
                strResult = parseData(jsonAppRetObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strResult = "获取任务数据失败";
            }
        }

        return strResult;
    }

    private String parseData(String strData) throws JSONException {
        String strResult = "";
        JSONObject jsonItem = new JSONObject(strData);
        iRetCode = jsonItem.getInt("retcode");

        if (iRetCode == 1) {
            JSONObject jsonData = jsonItem.getJSONObject("data");
            int iGold = jsonData.getInt("gold_balance");
            iAddGold = jsonData.getInt("task_gold");

            // The shared user record is updated here, on the background thread, before
            // onPostExecute runs, so the listener already sees the new balance when notified.
            UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
            userInfo.setUserGold(iGold);

            strResult = "领取成功";
        } else {
            strResult = jsonItem.getString("info");
        }

        return strResult;
    }

    @Override
    protected void onPostExecute(String strMessage) {
        if (!isCancelled()) {
            if (context != null && context.get() != null)
                context.get().notifyChange(iRetCode, strMessage, iAddGold);
        }
    }
}
