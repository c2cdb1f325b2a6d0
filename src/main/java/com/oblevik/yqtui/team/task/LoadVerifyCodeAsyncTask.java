/*
 * Submits a verify request to the VERIFY endpoint and returns the status, the message and, for
 * retcode 1 or 2, the code details to an INotifyVerifyCodeDetail listener. doInBackground posts
 * the caller's map and logs the raw reply. parseData reads retcode, builds a
 * VerifyListDateDetailItem when one applies, and reads info as the message. onPostExecute delivers
 * code, message and item together on the UI thread.
 */
package com.oblevik.yqtui.team.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.team.bean.VerifyListDateDetailItem;
import com.oblevik.yqtui.team.interfaces.INotifyVerifyCodeDetail;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadVerifyCodeAsyncTask extends AsyncTask<Void, Void, String> {

    private WeakReference<INotifyVerifyCodeDetail> context;
    private int iRetCode = -1;
    private Map<String, String> mParam;

    /**
     * Null unless retcode was 1 or 2 and the data object was read.
     */
    private VerifyListDateDetailItem verifyCodeData;

    public LoadVerifyCodeAsyncTask(INotifyVerifyCodeDetail context, Map<String, String> mParam) {
        this.context = new WeakReference<INotifyVerifyCodeDetail>(context);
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

        if (jsonSpreadRetObject != null && !jsonSpreadRetObject.equals("")) { // 如果信息不为空
            // Logged only when a non-empty reply arrived.
            LogUtil.i("核销状态返回"+jsonSpreadRetObject);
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

        iRetCode = jsonResult.getInt("retcode");

        // Both 1 and 2 carry a data object, and any other retcode leaves verifyCodeData null.
        // Example: retcode 2 with data {"code":"A1","price":5} yields an item with code "A1",
        // money 5.0 and empty strings for the missing text fields.
        if (iRetCode == 1 || iRetCode == 2){
            JSONObject jsonData = jsonResult.getJSONObject("data");
            String verifyCode = jsonData.optString("code");
            String nickName = jsonData.optString("nick_name");
            String verifyDate = jsonData.optString("updated_at");
            // optDouble returns NaN when price is missing or not numeric, and the value is boxed
            // into a Double.
            Double money = jsonData.optDouble("price");
            verifyCodeData = new VerifyListDateDetailItem(verifyCode, verifyDate, nickName, money);
        }

        // Read after the item is built, so a reply missing info reaches the listener as code -1
        // with a non-null item; callers should not assume the item is null on -1.
        strResult = jsonResult.getString("info");
        return strResult;
    }

    protected void onPostExecute(String strErrMsg) {
        if (!isCancelled() && context != null && context.get() != null)
            context.get().notifyChange(iRetCode, strErrMsg, verifyCodeData);
    }
}
