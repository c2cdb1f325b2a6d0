/*
 * Posts a new remark name for a sub-account user and reports a return code plus a user-facing
 * message through INotifyCommon. The String result is that message: a fixed success text, the
 * server's "info" text, or a local failure text chosen in doInBackground. iRetCode is set on the
 * worker thread by doInBackground and parseData, then read in onPostExecute.
 */
package com.oblevik.yqtui.my.task;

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

public class EditKidNameAsyncTask extends AsyncTask<Void, Void, String> {

    private WeakReference<INotifyCommon> context;

    /**
     * -1 until doInBackground runs; then 2 for bad JSON, 99 for an empty reply, or the server's
     * retcode.
     */
    private int iRetCode = -1;
    private String strName;
    private int iUserId;

    public EditKidNameAsyncTask(INotifyCommon context, String strName, int iUserId) {
        this.context = new WeakReference<>(context);
        this.strName = strName;
        this.iUserId = iUserId;
    }

    @Override
    protected String doInBackground(Void... params) {
        String strResult = "";
        Map<String, String> mParam = new HashMap<>();
        mParam.put("name", strName);
        mParam.put("user_id", String.valueOf(iUserId));
        String jsonCodeRetObject;
        if (Constants.HTTPS_OPEN) {
            jsonCodeRetObject = HttpsUtils.sendHttpsPost(Constants.USER_ADD_KID_NAME, mParam);
        }else{
            jsonCodeRetObject = HttpUtils.sendPost(Constants.USER_ADD_KID_NAME, mParam);
        }
        // A null or empty reply skips parsing and yields code 99 with the network-error text.
        if (jsonCodeRetObject != null && !jsonCodeRetObject.equals("")) {
            LogUtil.i("修改子帐号备注API： " + jsonCodeRetObject);
            iRetCode = 1;
            try {
                strResult = parseData(jsonCodeRetObject);
            } catch (JSONException e) {
                // Also reached when "info" is missing on a non-1 retcode, since parseData lets
                // that JSONException escape.
                iRetCode = 2;
                strResult = "备注失败,请检查网络";
            }
        } else {
            iRetCode = 99;
            strResult = "网络异常";
        }
        return strResult;
    }

    /**
     * Returns the fixed success text when retcode is 1, otherwise the server's "info" string.
     */
    private String parseData(String strData) throws JSONException {
        String strResult;
        JSONObject jsonItem = new JSONObject(strData);
        iRetCode = jsonItem.getInt("retcode");
        if (iRetCode == 1) {
            strResult = "备注成功";
        } else {
            strResult = jsonItem.getString("info");
        }
        return strResult;
    }

    @Override
    protected void onPostExecute(String strResult) {
        // The callback runs only if the task was not cancelled and the listener is still
        // reachable.
        if (!isCancelled() && this.context != null) {
            INotifyCommon context = this.context.get();
            if (context != null) {
                context.notifyChange(iRetCode, strResult);
            }
        }
    }
}
