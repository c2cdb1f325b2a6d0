/*
 * Asks the server to reopen the task whose id was passed in, then reports the outcome to a
 * listener on the UI thread. doInBackground posts the id over HTTPS or plain HTTP, depending on
 * Constants.HTTPS_OPEN. It turns the reply into a result code and a message. onPostExecute hands
 * the code, the message and iRetTaskStatus to the listener, if the task was not cancelled and the
 * listener still exists.
 */
package com.oblevik.yqtui.task.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.task.interfaces.INotifyTaskEvent;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReopenTaskAsyncTask extends AsyncTask<Void, Void, String> {
    /**
     * Held weakly so a pending request does not keep the listener alive; onPostExecute skips the
     * callback once get() returns null.
     */
    private WeakReference<INotifyTaskEvent> context;

    private int iRetCode = -1;
    private int iId;
    private int iRetTaskStatus;

    public ReopenTaskAsyncTask(INotifyTaskEvent context, int iId) {
        this.context = new WeakReference<INotifyTaskEvent>(context);
        this.iId = iId;
    }

    @Override
    protected String doInBackground(Void... params) {
        String strResult = "";
        Map<String, String> mParam = new HashMap<>();
        mParam.put("id", String.valueOf(iId));

        String jsonAppEventObject = "";
        if (Constants.HTTPS_OPEN)
            jsonAppEventObject = HttpsUtils.sendHttpsPost(Constants.TASK_RE_OPEN, mParam);
        else
            jsonAppEventObject = HttpUtils.sendPost(Constants.TASK_RE_OPEN, mParam);
        // A null or empty reply means no usable response, so the code is set to 99 with a fixed
        // message and no JSON parsing is tried.
        if (jsonAppEventObject == null || jsonAppEventObject.equals("")) {
            iRetCode = 99;
            strResult = "网络异常";
            return strResult;
        } else {
            iRetCode = 1;
            try {
                strResult = parseData(jsonAppEventObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strResult = "修改状态失败，请重试！";
            }
            return strResult;
        }
    }

    /**
     * Sets iRetCode from "retcode" and returns an empty message for 1, or the server's "info" text
     * for any other code; a missing key throws, and the caller then replaces the code with 2.
     */
    private String parseData(String strData) throws JSONException {
        String strResult = "";
        JSONObject jsonItem = new JSONObject(strData);
        iRetCode = jsonItem.getInt("retcode");
        if (iRetCode == 1) {
            strResult = "";
        } else {
            strResult = jsonItem.getString("info");
        }
        return strResult;
    }

    @Override
    protected void onPostExecute(String strMessage) {
        if (!isCancelled()) {
            if (context != null && context.get() != null)
                context.get().notifyChange(iRetCode, strMessage, iRetTaskStatus);
        }
    }
}
