/*
 * Loads the current user's account info and delivers it to INotifyMyAccountInfo with a return code
 * and an error message. doInBackground posts an empty form, and parseData maps the "data" member
 * to MyAccountInfo through JsonUtil when retcode is 1. On an empty reply (code 99) strErrMsg stays
 * null and the info is null.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.my.bean.MyAccountInfo;
import com.oblevik.yqtui.my.interfaces.INotifyMyAccountInfo;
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

public class LoadAccountInfoAsyncTask extends AsyncTask<Void, Void, MyAccountInfo> {

    private WeakReference<INotifyMyAccountInfo> context;

    private int iRetCode = -1;
    /**
     * Set only on a JSON failure or a non-1 retcode.
     */
    private String strErrMsg;

    public LoadAccountInfoAsyncTask(INotifyMyAccountInfo context) {
        this.context = new WeakReference<>(context);
    }

    @Override
    protected MyAccountInfo doInBackground(Void... params) {
        MyAccountInfo data = null;
        Map<String, String> mParam = new HashMap<>();
        String jsonSpreadDetailObject;
        if (Constants.HTTPS_OPEN) {
            jsonSpreadDetailObject = HttpsUtils.sendHttpsPost(Constants.MY_ACCOUNT_INFO, mParam);
        }else{
            jsonSpreadDetailObject = HttpUtils.sendPost(Constants.MY_ACCOUNT_INFO, mParam);
        }
        // Logged before the null check, so a failed request logs the text "null".
        LogUtil.i("我的账户信息页面json数据: " + jsonSpreadDetailObject);
        if (jsonSpreadDetailObject != null && !jsonSpreadDetailObject.equals("")) {
            iRetCode = 1;
            try {
                data = parseData(jsonSpreadDetailObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strErrMsg = "获取账户信息失败，请重试";
            }
        } else {
            // No message is set here, unlike the JSON-failure branch.
            iRetCode = 99;
        }
        return data;
    }

    private MyAccountInfo parseData(String strData) throws JSONException {
        MyAccountInfo data = null;
        JSONObject jsonItem = new JSONObject(strData);
        iRetCode = jsonItem.getInt("retcode");
        if (iRetCode == 1) {
            // The "data" object is passed as text; an absent "data" throws and doInBackground
            // reports code 2.
            data = JsonUtil.fromJson(jsonItem.getString("data"), MyAccountInfo.class);
        } else {
            strErrMsg = jsonItem.getString("info");
        }
        return data;
    }

    @Override
    protected void onPostExecute(MyAccountInfo data) {
        // The callback runs only if the task was not cancelled and the listener is still
        // reachable.
        if (!isCancelled() && this.context != null) {
            INotifyMyAccountInfo context = this.context.get();
            if (context != null) {
                context.notifyChange(iRetCode, strErrMsg, data);
            }
        }
    }

}
