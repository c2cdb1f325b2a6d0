/*
 * Posts a caller-built parameter map to the VERIFY endpoint and reports the server's retcode and
 * info text to an INotifyCommon listener. The map is kept by reference and read on the background
 * thread, so the caller should not change it after execute. doInBackground separates a network
 * failure, a parse failure and a server answer. onPostExecute delivers the code and message on the
 * UI thread.
 */
package com.oblevik.yqtui.team.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadVerifyAsyncTask extends AsyncTask<Void, Void, String> {

    private WeakReference<INotifyCommon> context;
    private int iRetCode = -1;
    private Map<String, String> mParam;

    public LoadVerifyAsyncTask(INotifyCommon context, Map<String, String> mParam) {
        this.context = new WeakReference<INotifyCommon>(context);
        this.mParam = mParam;
    }

    @Override
    protected String doInBackground(Void... params) {
        String strResult;

        String jsonSpreadRetObject;
        if (Constants.HTTPS_OPEN) {
            jsonSpreadRetObject = HttpsUtils
                    .sendHttpsPost(Constants.VERIFY, mParam);
        } else {
            jsonSpreadRetObject = HttpUtils.sendPost(
                    Constants.VERIFY, mParam);
        }

        // A null or empty reply yields code 99 with a fixed network-error message.
        if (jsonSpreadRetObject != null && !jsonSpreadRetObject.equals("")) { // 如果信息不为空
            iRetCode = 1;
            try {
                strResult = parseData(jsonSpreadRetObject);
            } catch (JSONException e) {
                iRetCode = -1;
                strResult = "请求发生异常";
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

        // Every retcode, including success, passes the info text through; a reply lacking retcode
        // or info throws and becomes code -1.
        iRetCode = jsonResult.getInt("retcode");
        strResult = jsonResult.getString("info");
        return strResult;
    }

    protected void onPostExecute(String strErrMsg) {
        if (!isCancelled() && context != null && context.get() != null)
            context.get().notifyChange(iRetCode, strErrMsg);
    }
}
