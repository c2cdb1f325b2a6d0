/*
 * Asks the server to send an SMS verify code to a phone number on a background thread. It passes
 * the caller's type flag along with the number, then reports a status code and message to a weakly
 * held INotifyCommon on the UI thread. The iRetCode field carries the outcome from doInBackground
 * to onPostExecute.
 */
package com.oblevik.yqtui.auth.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVerifyCodeAsyncTask extends AsyncTask<Void, Void, String> {
    private String strUserMobile;
    /**
     * Sent as the "is_register" value.
     */
    private int iType;

    private WeakReference<INotifyCommon> context;
    /**
     * -1 before running. Afterwards it is the server retcode, 2 for unparsable JSON, or 99 for a
     * null or empty reply.
     */
    private int iRetCode = -1;

    public SendVerifyCodeAsyncTask(INotifyCommon context, String strUserMobile, int iType) {
        this.context = new WeakReference<>(context);
        this.strUserMobile = strUserMobile;
        this.iType = iType;
    }

    @Override
    protected String doInBackground(Void... params) {
        Map<String, String> mParam = new HashMap<>();
        mParam.put("phone_number", strUserMobile);
        // Converted to text for the form map; for example, iType 1 is sent as "1".
        mParam.put("is_register", String.valueOf(iType));
        String jsonCodeRetObject;
        // This call uses different HttpsUtils and HttpUtils overloads from the other auth tasks.
        if (Constants.HTTPS_OPEN) {
            jsonCodeRetObject = HttpsUtils.sendHttpsPost(Constants.COMMON_SEND_VERIFY_CODE, mParam);
        } else {
            jsonCodeRetObject = HttpUtils.sendPost(Constants.COMMON_SEND_VERIFY_CODE, mParam, false);
        }
        String strMessage;
        if (jsonCodeRetObject != null && !jsonCodeRetObject.equals("")) {
            LogUtil.i("获取验证API： " + jsonCodeRetObject);
            // Provisional code; parseData replaces it with the server retcode, and a parse failure
            // sets 2.
            iRetCode = 1;
            try {
                strMessage = parseData(jsonCodeRetObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strMessage = "获取验证码异常，请重试";
            }
        } else {
            iRetCode = 99;
            strMessage = "网络异常";
        }
        return strMessage;
    }

    private String parseData(String strData) throws JSONException {
        JSONObject jsonItem = new JSONObject(strData);
        // A retcode of 1 yields a fixed success message. Any other value returns the server's
        // "info" text, and a missing key throws, which becomes code 2.
        iRetCode = jsonItem.getInt("retcode");
        return (iRetCode == 1) ? "获取成功" : jsonItem.getString("info");
    }

    @Override
    protected void onPostExecute(String strResult) {
        // Skipped after cancellation or once the listener has been collected.
        if (isCancelled()) return;
        if ((context == null) || context.get() == null) return;
        context.get().notifyChange(iRetCode, strResult);
    }
}
