/*
 * Fetches app settings on a background thread and reports the outcome to an INotifyCommon callback
 * on the UI thread. doInBackground posts an empty body over HTTPS or plain HTTP, chosen by
 * Constants.HTTPS_OPEN. On success parseData fills the SystemSettingDataStruct singleton. The
 * background steps set the shared iRetCode field, and onPostExecute passes it on with the message:
 * 99 for no response, 2 for bad JSON, otherwise the server's retcode.
 */
package com.oblevik.yqtui.global.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.global.bean.SystemSettingDataStruct;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取APP设置参数
 *
 */
public class LoadSettingTask extends AsyncTask<Void, Void, String> {

    /**
     * Held weakly so a pending task does not keep the listener alive; if the listener is
     * collected, the result is dropped.
     */
    private WeakReference<INotifyCommon> context;
    private int iRetCode = -1;

    public LoadSettingTask(INotifyCommon context) {
        this.context = new WeakReference<>(context);
    }

    @Override
    protected String doInBackground(Void... params) {

        Map<String, String> params1 = new HashMap<String, String>();

        String jsonLoginRetObject = null;


        String strResult = "";
        if (Constants.HTTPS_OPEN) {
            jsonLoginRetObject = HttpsUtils.sendHttpsPost(Constants.COMMON_SETTING, "");
        } else {
            jsonLoginRetObject = HttpUtils.sendPost(Constants.COMMON_SETTING, "");

        }
        // A null or empty body counts as a network failure (code 99), and no parsing is attempted.
        if (jsonLoginRetObject == null || jsonLoginRetObject.equals("")) {
            iRetCode = 99;
            strResult = "网络异常";
        } else {
            // Provisional value; parseData overwrites it with the server's retcode, or with 2 on a
            // parse error.
            iRetCode = 1;
            strResult = parseData(jsonLoginRetObject);
        }
        return strResult;
    }

    /**
     * 将服务器获取的数据解析
     */
    private String parseData(String strData) {
        String strResult = "";
        JSONObject jsonItem;
        try {
            jsonItem = new JSONObject(strData);
            // Any retcode other than 1 reaches the listener unchanged, together with the server's
            // info text.
            iRetCode = jsonItem.getInt("retcode");
            if (iRetCode == 1) {
                JSONObject jsonData = jsonItem.getJSONObject("data");
                String strRegDesc = jsonData.getString("register_description");
                String strDrawDesc = jsonData.getString("withdraw_description");
                int iGodNum = jsonData.getInt("gold_number");
                int iMinNum = jsonData.getInt("min_number");
                String strInviteDesc = jsonData.getString("invitation_description");
                JSONObject jsonVersionData = jsonData.getJSONObject("version");

                String strVersion = jsonVersionData.getString("version_code");
                String strUpdateDesc = jsonVersionData.getString("description");
                String strVerUrl = jsonVersionData.getString("packet_address");
                int iForce = jsonVersionData.getInt("force");




                // Every field is read before the first setter runs, so a missing key throws before
                // the singleton is touched.
                SystemSettingDataStruct settingData = SystemSettingDataStruct.getInstance();
                settingData.setRegisterDesc(strRegDesc);
                settingData.setDrawDesc(strDrawDesc);
                settingData.setRate(iGodNum);
                settingData.setMinNumber(iMinNum);
                settingData.setInviteDesc(strInviteDesc);

                settingData.setVersionInfo(strVersion,strUpdateDesc,strVerUrl,iForce);

                strResult = "获取设置信息成功";
            } else {
                strResult = jsonItem.getString("info");
            }
        } catch (JSONException e) {
            // Also reached when retcode is not 1 and the response has no info key.
            iRetCode = 2;
            strResult = "获取设置信息失败";
        }

        return strResult;
    }

    @Override
    protected void onPostExecute(String strResult) {
        // Skips delivery if the task was cancelled or the listener has been garbage-collected.
        if (isCancelled() || context == null || context.get() == null) {
            return;
        }
        context.get().notifyChange(iRetCode, strResult);
    }
}
