/*
 * Sends the old and new password to the change-password endpoint on a background thread and turns
 * the reply into a status code and a message. Both go to a weakly held INotifyCommon on the UI
 * thread. doInBackground stores the code in the iRetCode field, and onPostExecute reads that field
 * later, so the two steps share state through the task instance.
 */
package com.oblevik.yqtui.auth.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassAsyncTask extends AsyncTask<Void, Void, String> {
    private String strUserOldPass;
    private String strUserNewPass;

    /**
     * Held weakly so a pending request does not keep the listener reachable; if it has been
     * collected, the result is dropped.
     */
    private WeakReference<INotifyCommon> context;
    /**
     * Stays -1 until doInBackground runs. After that it is the server retcode, 2 for a reply that
     * is not valid JSON, or 99 for a null or empty reply.
     */
    private int iRetCode = -1;

    public ChangePassAsyncTask(INotifyCommon context, String strOldPass, String strNewPass) {
        this.context = new WeakReference<>(context);
        strUserOldPass = strOldPass;
        strUserNewPass = strNewPass;
    }

    @Override
    protected String doInBackground(Void... params) {
        Map<String, String> mParam = new HashMap<>();
        mParam.put("old_password", strUserOldPass);
        mParam.put("new_password", strUserNewPass);

        String jsonLoginRetObject;
        if(Constants.HTTPS_OPEN) {
            jsonLoginRetObject = HttpsUtils.sendHttpsPost(Constants.USER_CHANGE_PASS, mParam, 1);
        } else {
            jsonLoginRetObject = HttpUtils.sendPost(Constants.USER_CHANGE_PASS, mParam, 1);
        }
        String strMessage;
        if (jsonLoginRetObject != null && !jsonLoginRetObject.equals("")) {
            // Preset to 1 and then overwritten by parseData with the server's retcode. If parsing
            // throws, catch sets it to 2.
            iRetCode = 1;
            try {
                strMessage = parseData(jsonLoginRetObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strMessage = "修改密码失败";
            }
        } else {
            iRetCode = 99;
            strMessage =  "服务器无响应";
        }
        return strMessage;
    }

    private String parseData(String strData) throws JSONException {
        JSONObject jsonItem = new JSONObject(strData);
        // Any retcode other than 1 returns the server's "info" text. For example,
        // {"retcode":0,"info":"x"} gives code 0 and message "x". A missing key throws
        // JSONException, which becomes code 2.
        iRetCode = jsonItem.getInt("retcode");
        return (iRetCode == 1) ? "修改成功" : jsonItem.getString("info");
    }

    @Override
    protected void onPostExecute(String strResult) {
        // Nothing is delivered after cancellation.
        if (isCancelled()) return;
        if ((context == null) || context.get() == null) return;
        context.get().notifyChange(iRetCode, strResult);
    }
}
