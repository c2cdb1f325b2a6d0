/*
 * Asks the server, through SPREAD_SET_PARENT_CONFIRM, to set a team user as the parent of a
 * spread, then reports an outcome code and message to an INotifyCommon listener. doInBackground
 * posts spread_id and team_user_id, and parseData reads retcode and picks the message.
 * onPostExecute passes both values to the weakly held listener on the UI thread.
 */
package com.oblevik.yqtui.team.task;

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

/**
 * 设置推广的上级推广
 */
public class LoadSetParentAsyncTask extends AsyncTask<Void, Void, String> {

    private WeakReference<INotifyCommon> context;

    private int iTeamUserId;
    private int iSpreadId;
    /**
     * Ends as 99 for an empty reply, 2 for unparsable JSON, or the server's retcode.
     */
    private int iRetCode = -1;

    public LoadSetParentAsyncTask(INotifyCommon context, int iTeamUserId, int iSpreadId) {
        this.context = new WeakReference<INotifyCommon>(context);
        this.iTeamUserId = iTeamUserId;
        this.iSpreadId = iSpreadId;
    }


    @Override
    protected String doInBackground(Void... params) {
        String strResult;

        Map<String, String> mParam = new HashMap<String, String>();
        mParam.put("spread_id", String.valueOf(iSpreadId));
        mParam.put("team_user_id", String.valueOf(iTeamUserId));

        String jsonSpreadRetObject;
        if (Constants.HTTPS_OPEN) {
            jsonSpreadRetObject = HttpsUtils
                    .sendHttpsPost(Constants.SPREAD_SET_PARENT_CONFIRM, mParam);
        } else {
            jsonSpreadRetObject = HttpUtils.sendPost(
                    Constants.SPREAD_SET_PARENT_CONFIRM, mParam);
        }

        // A null or empty reply counts as a network failure, and parsing is skipped.
        if (jsonSpreadRetObject != null && !jsonSpreadRetObject.equals("")) { // 如果信息不为空
            iRetCode = 1;
            try {
                strResult = parseData(jsonSpreadRetObject);
            } catch (JSONException e) {
                // Malformed JSON, or a missing retcode or data key, is reported as code 2 with a
                // fixed message.
                iRetCode = 2;
                strResult = "异常数据";
            }
        } else {
            iRetCode = 99;
            strResult = "网络异常";
        }

        return strResult;
    }

    private String parseData(String strData) throws JSONException {
        String strResult;
        JSONObject jsonResult = new JSONObject(strData);

        iRetCode = jsonResult.getInt("retcode");
        if (iRetCode == 1) { // 如果成功
            // On success the listener gets an empty message. Any other retcode takes its message
            // from the data field, so {"retcode":3,"data":"msg"} yields code 3 and "msg".
            strResult = "";
        } else {
            strResult = jsonResult.getString("data");
        }

        return strResult;
    }

    protected void onPostExecute(String strErrMsg) {
        // The string returned by doInBackground arrives here as the message; delivery is skipped
        // if the task was cancelled or the listener was collected.
        if (!isCancelled() && context != null && context.get() != null)
            context.get().notifyChange(iRetCode, strErrMsg);
    }
}
