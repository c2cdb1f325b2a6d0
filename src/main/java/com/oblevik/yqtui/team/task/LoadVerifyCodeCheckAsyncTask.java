/*
 * Posts a caller-built map to the VERIFY_CODE_CHECK endpoint and reports the server's retcode and
 * info text to an INotifyCommon listener. doInBackground sorts the outcome into network failure
 * (99), parse failure (-1) or the server's own code. onPostExecute forwards that code and message
 * on the UI thread.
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

public class LoadVerifyCodeCheckAsyncTask extends AsyncTask<Void, Void, String> {

    private WeakReference<INotifyCommon> context;
    private int iRetCode = -1;
    private Map<String, String> mParam;
    private String strUrl;

    /**
     * mParam is kept by reference and read later on the worker thread, so it should stay unchanged
     * once the task starts.
     */
    public LoadVerifyCodeCheckAsyncTask(INotifyCommon context, String strUrl, Map<String, String> mParam) {
        this.context = new WeakReference<INotifyCommon>(context);
        this.mParam = mParam;
        this.strUrl = strUrl;
    }

    @Override
    protected String doInBackground(Void... params) {
        String strResult;

        String jsonSpreadRetObject;
        if (Constants.HTTPS_OPEN) {
            jsonSpreadRetObject = HttpsUtils
                    .sendHttpsPost(Constants.VERIFY_CODE_CHECK, mParam);
        } else {
            jsonSpreadRetObject = HttpUtils.sendPost(
                    Constants.VERIFY_CODE_CHECK, mParam);
        }

        // A null or empty reply means network failure, and no parse is tried.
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

        // Any retcode passes the info text on; a missing retcode or info key throws, and the
        // caller reports -1 with a fixed message.
        iRetCode = jsonResult.getInt("retcode");
        strResult = jsonResult.getString("info");
        return strResult;
    }

    protected void onPostExecute(String strErrMsg) {
        // Skipped if the task was cancelled or the weakly held listener has been collected.
        if (!isCancelled() && context != null && context.get() != null)
            context.get().notifyChange(iRetCode, strErrMsg);
    }
}
