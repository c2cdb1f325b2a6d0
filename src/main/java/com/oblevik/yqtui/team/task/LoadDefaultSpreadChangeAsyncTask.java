/*
 * Submits a default-spread change for one spread ID in the background and reports the outcome to
 * an INotifyCommon listener. doInBackground posts the ID over HTTPS or HTTP, depending on
 * Constants.HTTPS_OPEN, and turns the reply into a code and a message. onPostExecute then hands
 * both to the listener on the UI thread. The code is a field shared by the two phases: 99 for a
 * missing or empty reply, 2 for a reply that is not valid JSON or lacks retcode, otherwise the
 * server's retcode.
 */
package com.oblevik.yqtui.team.task;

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

/**
 * 异步提交默认推广的切换更改
 *
 */
public class LoadDefaultSpreadChangeAsyncTask extends AsyncTask<Void, Void, String> {

    /**
     * Held weakly so a pending task does not keep the listener alive. If the listener has been
     * collected, the result is dropped without notice.
     */
    private WeakReference<INotifyCommon> context;
    private int iRetCode = -1;
    private int iSpreadId;

    public LoadDefaultSpreadChangeAsyncTask(INotifyCommon context, int iSpreadId) {
        this.context = new WeakReference<>(context);
        this.iSpreadId = iSpreadId;
    }

    @Override
    protected String doInBackground(Void... arg0) {
        String jsonSpreadRetObject;
        Map<String, String> mParam = new HashMap<>();
        mParam.put("spread_id", String.valueOf(iSpreadId));
        // 提交默认推广切换
        if (Constants.HTTPS_OPEN) {
            jsonSpreadRetObject = HttpsUtils.sendHttpsPost(Constants.VERIFY_DEFAULT_SWITCH, mParam);
        }else {
            jsonSpreadRetObject = HttpUtils.sendPost(Constants.VERIFY_DEFAULT_SWITCH, mParam);
        }
        LogUtil.i("默认推广切换" + jsonSpreadRetObject);
        // 解析结果
        String strInfo;
        if (jsonSpreadRetObject == null || jsonSpreadRetObject.equals("")) {
            iRetCode = 99;
            strInfo = "网络异常";
        } else {
            try {
                strInfo = parseData(jsonSpreadRetObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strInfo = "切换异常";
            }
        }
        return strInfo;
    }

    // 解析切换结果
    private String parseData(String strData) throws JSONException {

        JSONObject jsonResult = new JSONObject(strData);
        iRetCode = jsonResult.getInt("retcode");
        // Only retcode 1 gives the success text. Any other value, such as 0, gives the failure
        // text, and iRetCode keeps the server's number for the listener.
        return iRetCode == 1 ? "切换成功" : "切换失败";
    }

    @Override
    protected void onPostExecute(String strErrMsg) {
        if (this.isCancelled())
            return;
        if (context != null && context.get() != null) {
            // 任务完成通知
            context.get().notifyChange(iRetCode, strErrMsg);
        }
    }
}
