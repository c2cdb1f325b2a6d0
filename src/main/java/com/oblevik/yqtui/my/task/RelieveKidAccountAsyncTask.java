/*
 * Asks the server to unbind a child account, identified by phone number and verification code, on
 * a background thread. Constants.HTTPS_OPEN picks HTTPS or HTTP, and the raw reply is logged.
 * parseData stores the server's retcode in iRetCode, and onPostExecute reports it with the
 * server's message to a weakly held listener.
 */
package com.oblevik.yqtui.my.task;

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
 * 解绑子帐号
 * 
 * 
 */
public class RelieveKidAccountAsyncTask extends AsyncTask<Void, Void, String> {
    private WeakReference<INotifyCommon> context;
    private String strPhone = "";
    /**
     * Holds the verification code as a string despite the prefix.
     */
    private String iVerifyCode = "";
    // -1 其它异常
    // 1代表获取成功
    // 2获取失败
    // 99网络异常
    private int iRetCode = -1;

    public RelieveKidAccountAsyncTask(INotifyCommon context, String strPhone, String strCode) {
	this.context = new WeakReference<INotifyCommon>(context);
	this.strPhone = strPhone;
	this.iVerifyCode = strCode;
    }

    @Override
    protected String doInBackground(Void... params) {
	Map<String, String> mParam = new HashMap<String, String>();
	mParam.put("verify_code", iVerifyCode);
	mParam.put("phone_number", strPhone);

	String jsonCodeRetObject = "";
	if (Constants.HTTPS_OPEN) {
	    jsonCodeRetObject = HttpsUtils.sendHttpsPost(Constants.USRE_RELIEVE_KID_ACCOUNT, mParam);
	} else {
	    jsonCodeRetObject = HttpUtils.sendPost(Constants.USRE_RELIEVE_KID_ACCOUNT, mParam);
	}
	// A null or empty reply gives code 99 and the network message, and nothing is logged or
	// parsed.
	if (jsonCodeRetObject == null || jsonCodeRetObject.equals("")) {
	    iRetCode = 99;
	    return "网络异常";
	}
	LogUtil.i("解绑子帐号API： " + jsonCodeRetObject);
	// Interim value; parseData replaces it with the reply's retcode, and a JSON failure sets 2.
	iRetCode = 1;
	try {
	    return parseData(jsonCodeRetObject);
	} catch (JSONException e) {
	    iRetCode = 2;
	    return "解绑操作异常，请重试";
	}
    }

    /**
     * Both outcomes return the server's info text, so the listener tells success from failure only
     * by the code.
     */
    private String parseData(String strData) throws JSONException {
	JSONObject jsonItem = new JSONObject(strData);
	iRetCode = jsonItem.getInt("retcode");
	if (iRetCode == 1) {
	    return jsonItem.getString("info");
	} else {
	    return jsonItem.getString("info");
	}
    }

    @Override
    protected void onPostExecute(String strResult) {
	// A cancelled task or a collected listener gets no callback.
	if (isCancelled() || context == null || context.get() == null) {
	    return;
	}
	context.get().notifyChange(iRetCode, strResult);
    }
}
