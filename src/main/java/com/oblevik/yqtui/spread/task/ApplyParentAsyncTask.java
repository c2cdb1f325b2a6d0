/*
 * Sends the spread id and the xieyi string as a POST to Constants.SPREAD_APPLY_BOSS on a
 * background thread, using HttpsUtils or HttpUtils according to Constants.HTTPS_OPEN, and reports
 * the outcome to a listener. doInBackground passes the response body to parseData, which
 * overwrites iRetCode with the server's retcode. onPostExecute then reads that field on the main
 * thread. A null or empty body gives code 99, and JSON that fails to parse gives code 2.
 */
package com.oblevik.yqtui.spread.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.spread.interfaces.INotifyApplyParentEvent;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyParentAsyncTask extends AsyncTask<Void, Void, String> {

    /**
     * Held weakly so the pending task does not keep the listener alive. Once the listener has been
     * collected, the result is dropped.
     */
    private WeakReference<INotifyApplyParentEvent> context;
    private int iSpreadId;
    private String xieyi;
    private int iRetCode = -1;
    private int iUserId;

    public ApplyParentAsyncTask(INotifyApplyParentEvent cxt, int id, String xieyi) {
        this.context = new WeakReference<>(cxt);
        this.xieyi = xieyi;
        this.iSpreadId = id;
    }

    @Override
    protected String doInBackground(Void... arg0) {
        Map<String, String> mParam = new HashMap<String, String>();
        mParam.put("spread_id", String.valueOf(iSpreadId));
        mParam.put("xieyi", xieyi);
        String jsonAppEventObject = "";
        if (Constants.HTTPS_OPEN) {
            jsonAppEventObject = HttpsUtils.sendHttpsPost(Constants.SPREAD_APPLY_BOSS, mParam);
        } else {
            jsonAppEventObject = HttpUtils.sendPost(Constants.SPREAD_APPLY_BOSS, mParam);
        }

        String msg = "";
        if (jsonAppEventObject != null && !jsonAppEventObject.equals("")) {
            iRetCode = 1;
            try {
                msg = parseData(jsonAppEventObject);
            } catch (JSONException e) {
                iRetCode = 2;
                msg = "申请失败，请重试！";
            }
        } else {
            iRetCode = 99;
            msg = "网络异常";
        }

        return msg;

    }

    /**
     * Retcode 1 yields an empty message, and any other retcode returns the server's info text. A
     * missing retcode or info key throws, and doInBackground turns that into code 2.
     */
    private String parseData(String strData) throws JSONException {
        JSONObject jsonRetObject = new JSONObject(strData);
        String info = "";
        iRetCode = jsonRetObject.getInt("retcode");
        if (iRetCode == 1) {
            info = "";

        } else {
            info = jsonRetObject.getString("info");
        }
        return info;
    }

    @Override
    protected void onPostExecute(String msg) {
        // A cancelled task never calls the listener.
        if (isCancelled()) {
            return;
        }

        if (context != null && context.get() != null) {
            context.get().notifyChange(iRetCode, msg);
        }
    }

}
