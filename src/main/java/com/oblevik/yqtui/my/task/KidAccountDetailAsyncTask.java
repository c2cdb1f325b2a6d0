/*
 * Loads the detail record of one sub-account, identified by user id, and delivers it to
 * INotifyMyKidAccountDetail with a return code and an error message. parseData takes the "data"
 * member as text and maps it to MyKidAccountDetail through JsonUtil. An empty reply sets code 99
 * but leaves strErrMsg null, so the listener supplies its own message for that case; on every
 * failure path the detail is null.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.my.bean.MyKidAccountDetail;
import com.oblevik.yqtui.my.interfaces.INotifyMyKidAccountDetail;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtil;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KidAccountDetailAsyncTask extends AsyncTask<Void, Void, MyKidAccountDetail> {

    private WeakReference<INotifyMyKidAccountDetail> context;

    private int iUserId;

    private int iRetCode = -1;
    /**
     * Null unless parsing fails or the server returns a non-1 retcode.
     */
    private String strErrMsg;

    public KidAccountDetailAsyncTask(INotifyMyKidAccountDetail context, int iUserId) {
        this.context = new WeakReference<>(context);
        this.iUserId = iUserId;
    }

    @Override
    protected MyKidAccountDetail doInBackground(Void... params) {
        MyKidAccountDetail data = null;
        Map<String, String> mParam = new HashMap<>();
        mParam.put("user_id", String.valueOf(iUserId));
        String jsonSpreadDetailObject;
        if (Constants.HTTPS_OPEN) {
            jsonSpreadDetailObject = HttpsUtils.sendHttpsPost(Constants.USER_KID_ACCOUNT_DETAIL, mParam);
        }else{
            jsonSpreadDetailObject = HttpUtils.sendPost(Constants.USER_KID_ACCOUNT_DETAIL, mParam);
        }
        // Logged before the null check, so a failed request logs the text "null".
        LogUtil.i("我的子账户详情API: " + jsonSpreadDetailObject);
        if (jsonSpreadDetailObject != null && !jsonSpreadDetailObject.equals("")) {
            iRetCode = 1;
            try {
                data = parseData(jsonSpreadDetailObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strErrMsg = "获取子帐号详情失败，请重试";
            }
        } else {
            // Only the code changes here; strErrMsg stays null.
            iRetCode = 99;
        }
        return data;
    }

    private MyKidAccountDetail parseData(String strData) throws JSONException {
        MyKidAccountDetail data = null;
        JSONObject jsonItem = new JSONObject(strData);
        iRetCode = jsonItem.getInt("retcode");
        if (iRetCode == 1) {
            // getString returns the text form of the "data" object, which JsonUtil then maps; an
            // absent "data" throws and becomes code 2.
            data = JsonUtil.fromJson(jsonItem.getString("data"), MyKidAccountDetail.class);
        } else {
            // Reading "info" also throws if the key is absent, which likewise ends as code 2.
            strErrMsg = jsonItem.getString("info");
        }
        return data;
    }

    @Override
    protected void onPostExecute(MyKidAccountDetail data) {
        // The callback runs only if the task was not cancelled and the listener is still alive.
        if (!isCancelled() && this.context != null) {
            INotifyMyKidAccountDetail context = this.context.get();
            if (context != null) {
                context.notifyChange(iRetCode, strErrMsg, data);
            }
        }
    }

}
