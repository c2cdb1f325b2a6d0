/*
 * Submits a withdrawal of an amount to a chosen pay account, with a verification code, and reports
 * only the outcome to INotifyDrawcash. parseData never builds an object, so the MyAccountInfo
 * result is always null and onPostExecute passes just the code and message. Codes follow the other
 * tasks: 2 for bad JSON, 99 for an empty reply, otherwise the server's retcode, with "info" kept
 * as the message when that retcode is not 1.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.my.bean.MyAccountInfo;
import com.oblevik.yqtui.my.interfaces.INotifyDrawcash;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadDrawcashAsyncTask extends AsyncTask<Void, Void, MyAccountInfo> {

    private WeakReference<INotifyDrawcash> context;
    private double money;
    private int userPayAccountId;
    private String verifyCode; //验证码

    private int iRetCode = -1;
    private String strErrMsg;

    public LoadDrawcashAsyncTask(INotifyDrawcash context, double money, int userPayAccountId, String verifyCode) {
        this.context = new WeakReference<>(context);
        this.money = money;
        this.verifyCode = verifyCode;
        this.userPayAccountId = userPayAccountId;
    }

    @Override
    protected MyAccountInfo doInBackground(Void... params) {
        MyAccountInfo data = null;
        Map<String, String> mParam = new HashMap<>();
        // String.valueOf on a double gives text such as "100.0", or "1.0E7" for large amounts;
        // this is the exact text the server receives.
        mParam.put("money", String.valueOf(money));
        mParam.put("user_pay_account_id", String.valueOf(userPayAccountId));
        // verifyCode is a String, so this resolves to valueOf(Object) and a null code is sent as
        // the text "null".
        mParam.put("verify_code", String.valueOf(verifyCode));
        String jsonSpreadDetailObject;
        if (Constants.HTTPS_OPEN) {
            jsonSpreadDetailObject = HttpsUtils.sendHttpsPost(Constants.MY_DRAWCASH, mParam);
        }else{
            jsonSpreadDetailObject = HttpUtils.sendPost(Constants.MY_DRAWCASH, mParam);
        }
        LogUtil.i("我的提现页面json数据: " + jsonSpreadDetailObject);
        if (jsonSpreadDetailObject != null && !jsonSpreadDetailObject.equals("")) {
            iRetCode = 1;
            try {
                data = parseData(jsonSpreadDetailObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strErrMsg = "提现失败，请重试";
            }
        } else {
            // strErrMsg stays null on this path.
            iRetCode = 99;
        }
        return data;
    }

    /**
     * Reads only the retcode and, when it is not 1, the "info" text; the returned value is always
     * null.
     */
    private MyAccountInfo parseData(String strData) throws JSONException {
        MyAccountInfo data = null;
        JSONObject jsonItem = new JSONObject(strData);
        iRetCode = jsonItem.getInt("retcode");
        if (iRetCode != 1) {
            strErrMsg = jsonItem.getString("info");
        }
        return data;
    }

    @Override
    protected void onPostExecute(MyAccountInfo data) {
        // Skips the callback after cancellation or once the listener has been collected; the null
        // data argument is not forwarded.
        if (!isCancelled() && this.context != null) {
            INotifyDrawcash context = this.context.get();
            if (context != null) {
                context.notifyChange(iRetCode, strErrMsg);
            }
        }
    }

}
