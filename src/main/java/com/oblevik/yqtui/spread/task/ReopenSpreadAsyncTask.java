/*
 * Asks the server to reopen one promotion by id and reports the outcome to an INotifySpreadEvent
 * listener on the main thread. The task's result is the message string itself. It is empty on
 * success, the server's info text when retcode is not 1, and a fixed local text for an empty reply
 * (code 99) or a JSON failure (code 2).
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

/**
 * Description -- 推广重新开启API接口
 *
 */
public class ReopenSpreadAsyncTask extends AsyncTask<Void, Void, String> {
    private int iRetCode = -1;//状态代码
    private WeakReference<INotifySpreadEvent> context;//接口引用
    private int iId;//推广ID
    private int iRetSpreadStatus;//返回状态码
    public ReopenSpreadAsyncTask(INotifySpreadEvent context, int id) {
        this.context = new WeakReference<>(context);
        this.iId = id;
    }

    @Override
    protected String doInBackground(Void... params) {
        Map<String, String> mParam = new HashMap<>();
        mParam.put("id", String.valueOf(iId));
        String jsonAppEventObject;
        if (Constants.HTTPS_OPEN) {
            jsonAppEventObject = HttpsUtils.sendHttpsPost(Constants.SPREAD_RE_OPEN, mParam);
        } else {
            jsonAppEventObject = HttpUtils.sendPost(Constants.SPREAD_RE_OPEN, mParam);
        }
        String result;
        // A null or empty reply yields code 99 and a fixed network-error message.
        if (jsonAppEventObject == null || jsonAppEventObject.equals("")) {
            iRetCode = 99;
            result = "网络异常";
        } else {
            iRetCode = 1;
            try {
                result = parseData(jsonAppEventObject);
            } catch (JSONException e) {
                iRetCode = 2;
                result = "修改状态失败，请重试！";
            }
        }
        return result;
    }

    /**
     * Description : 解析该类API返回的数据
     *
     * @param strData : API获取的数据集
     * @return : 返回的Message提示消息
     */
    private String parseData(String strData) throws JSONException {
        // Only retcode is read on success and no data object is expected, so a reply of
        // {"retcode":1} is enough to return an empty message.
        String result;
        JSONObject jsonItem = new JSONObject(strData);
        iRetCode = jsonItem.getInt("retcode");
        if (iRetCode == 1) {
            result = "";
        } else {
            result = jsonItem.getString("info");
        }
        return result;
    }

    @Override
    protected void onPostExecute(String strMessage) {
        // Passes the code, the message returned by doInBackground and iRetSpreadStatus; nothing is
        // delivered after cancellation or once the listener is gone.
        if (!isCancelled() && context != null && context.get() != null) {
            context.get().notifyChange(iRetCode, strMessage, iRetSpreadStatus);
        }
    }
}
