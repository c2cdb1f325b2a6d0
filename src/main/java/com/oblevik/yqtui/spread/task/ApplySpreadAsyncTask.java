/*
 * Posts the spread id to Constants.SPREAD_APPLY in the background, over HTTPS or HTTP according to
 * Constants.HTTPS_OPEN. It reports a result code, a message and a status to a weakly held
 * INotifySpreadEvent. parseData sets the shared fields iRetCode and iRetSpreadStatus, which
 * onPostExecute reads on the main thread. A null or empty body gives code 99, JSON that fails to
 * parse gives code 2, and any other reply gives the server's retcode.
 */
package com.oblevik.yqtui.spread.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.spread.interfaces.INotifySpreadEvent;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplySpreadAsyncTask extends AsyncTask<Void, Void, String> {

    private WeakReference<INotifySpreadEvent> context;
    private int iSpreadId;
    private int iRetCode = -1;
    /**
     * Stays at 0 unless the server returns retcode 1 together with a data object, in which case it
     * becomes 5.
     */
    private int iRetSpreadStatus;

    public ApplySpreadAsyncTask(INotifySpreadEvent event, int id) {
        this.context = new WeakReference<INotifySpreadEvent>(event);
        this.iSpreadId = id;
    }

    @Override
    protected String doInBackground(Void... arg0) {
        Map<String, String> mParam = new HashMap<String, String>();
        mParam.put("spread_id", String.valueOf(iSpreadId));
        String jsonAppEventObject = "";
        if (Constants.HTTPS_OPEN) {
            jsonAppEventObject = HttpsUtils.sendHttpsPost(Constants.SPREAD_APPLY, mParam);
        } else {
            jsonAppEventObject = HttpUtils.sendPost(Constants.SPREAD_APPLY, mParam);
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

    private String parseData(String strData) throws JSONException {
        JSONObject jsonRetObject = new JSONObject(strData);
        String info = "";
        iRetCode = jsonRetObject.getInt("retcode");
        if (iRetCode == 1) {
            info = "";
            // throws if the "data" object is missing
            jsonRetObject.getJSONObject("data");
            // Reached only after the data check. If data is missing, the JSONException leaves the
            // status at 0, and doInBackground replaces the retcode 1 already stored with 2.
            iRetSpreadStatus = 5;
        } else {
            info = jsonRetObject.getString("info");
        }
        return info;
    }

    @Override
    protected void onPostExecute(String msg) {
        if (isCancelled()) {
            return;
        }

        if (context != null && context.get() != null) {
            context.get().notifyChange(iRetCode, msg, iRetSpreadStatus);
        }
    }

}
