/*
 * Sends an app event (app id plus event type) to the notify endpoint on a background thread and
 * hands the outcome to an INotifyAppEvent listener on the UI thread. Constants.HTTPS_OPEN chooses
 * between the HTTPS and HTTP post helpers. The reply is parsed into a result code, an app status
 * and gold amounts. These are stored in fields that onPostExecute later passes on, together with
 * the caller's retry count. The listener is held only weakly.
 */
package com.oblevik.yqtui.app.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.app.interfaces.INotifyAppEvent;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAppEventAsyncTask extends AsyncTask<Void, Void, String> {
    /**
     * Held weakly so a pending task does not keep the listener alive; if it has been collected,
     * the result is dropped.
     */
    private WeakReference<INotifyAppEvent> context;
    private int iAppId;
    private int iEventType;
    /**
     * Starts at -1 and is replaced in doInBackground by 99 (no reply), -2 (unparsable reply) or
     * the server's retcode.
     */
    private int iRetCode = -1;
    private int iRetryTimes;
    private int iRetUserGold;
    private int iRetAddGold;
    private int iRetAppStatus;

    public UploadAppEventAsyncTask(INotifyAppEvent context, int iAppId,
                                   int iEventType, int iRetryTimes) {
        this.context = new WeakReference<>(context);
        this.iAppId = iAppId;
        this.iEventType = iEventType;
        this.iRetryTimes = iRetryTimes;
    }

    @Override
    protected String doInBackground(Void... arg0) {
        String jsonAppEventObject;
        String s;
        Map<String, String> mParam = new HashMap<>();
        mParam.put("app_id", String.valueOf(iAppId));
        mParam.put("type", String.valueOf(iEventType));
        if (Constants.HTTPS_OPEN) {
            jsonAppEventObject = HttpsUtils.sendHttpsPost(
                    Constants.APP_NOTIFY, mParam);
        } else {
            jsonAppEventObject = HttpUtils.sendPost(
                    Constants.APP_NOTIFY, mParam);
        }
        // A null or empty reply counts as a network failure and yields code 99 with no parsing.
        if (jsonAppEventObject != null && !jsonAppEventObject.equals("")) {
            iRetCode = 1;
            try {
                s = parseData(jsonAppEventObject);
            } catch (JSONException e) {
                iRetCode = -2;
                // On a parse failure the reported status falls back to the event type that was
                // requested, so the listener gets a defined status even if status was partly read.
                iRetAppStatus = iEventType;
                s = "更新状态失败，请重试！";
            }
        } else {
            iRetCode = 99;
            s = "网络异常";
        }

        return s;
    }

    /**
     * Reads retcode first; only when it equals 1 are status, gold_balance and app_gold read from
     * the nested data object, and the message is empty. Any other code returns the server's info
     * text. A missing key throws JSONException, which doInBackground turns into code -2.
     */
    private String parseData(String strData) throws JSONException {
        String s;
        JSONObject jsonItem = new JSONObject(strData);
        iRetCode = jsonItem.getInt("retcode");
        if (iRetCode == 1) {
            JSONObject jsonDetailData = jsonItem.getJSONObject("data");
            iRetAppStatus = jsonDetailData.getInt("status");
            iRetUserGold = jsonDetailData.getInt("gold_balance");
            iRetAddGold = jsonDetailData.getInt("app_gold");
            s = "";
        } else {
            s = jsonItem.getString("info");
        }
        return s;
    }

    @Override
    protected void onPostExecute(String strMessage) {
        // A cancelled task reports nothing to the listener.
        if (isCancelled()) {
            return;
        }
        if ((context != null) && (context.get() != null)) {
            context.get().notifyChange(iRetCode, strMessage,
                    iRetAppStatus, iRetUserGold, iRetAddGold, iRetryTimes);
        }
    }
}
