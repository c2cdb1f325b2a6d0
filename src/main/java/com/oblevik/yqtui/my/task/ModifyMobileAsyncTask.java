/*
 * Posts a new phone number and verification code to the edit-phone endpoint on a background
 * thread, then reports a code and message to a weakly held listener. Constants.HTTPS_OPEN picks
 * whether the request goes over HTTPS or HTTP. doInBackground sends the request, parseData turns
 * the reply's retcode into iRetCode, and onPostExecute forwards both to the listener on the main
 * thread.
 */
package com.oblevik.yqtui.my.task;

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
 * 修改用户手机号操作
 * 
 * 
 */
public class ModifyMobileAsyncTask extends AsyncTask<Void, Void, String> {
    private WeakReference<INotifyCommon> context;
    private String strUserMobile = "";
    private String strVerifyCode = "";
    // -1 其它异常
    // 1代表获取成功
    // 2获取失败
    // 99网络异常
    private int iRetCode = -1;

    public ModifyMobileAsyncTask(INotifyCommon context, String strMobile, String strCode) {
	this.context = new WeakReference<INotifyCommon>(context);
	this.strUserMobile = strMobile;
	this.strVerifyCode = strCode;
    }

    @Override
    protected String doInBackground(Void... params) {
	Map<String, String> mParam = new HashMap<String, String>();
	mParam.put("new_phone_number", strUserMobile);
	mParam.put("verify_code", strVerifyCode);

	String jsonCodeRetObject = "";
	if (Constants.HTTPS_OPEN) {
	    jsonCodeRetObject = HttpsUtils.sendHttpsPost(Constants.MY_EDIT_PHONE, mParam);
	} else {
	    jsonCodeRetObject = HttpUtils.sendPost(Constants.MY_EDIT_PHONE, mParam);
	}
	// A null or empty reply reports 99 and skips parsing.
	if (jsonCodeRetObject == null || jsonCodeRetObject.equals("")) {
	    iRetCode = 99;
	    return "网络异常";
	}
	// Provisional value that parseData overwrites with the server's retcode; malformed JSON turns
	// it into 2.
	iRetCode = 1;
	try {
	    return parseData(jsonCodeRetObject);
	} catch (JSONException e) {
	    iRetCode = 2;
	    return "修改用户手机号异常，请重试";
	}
    }

    /**
     * Success returns the submitted number so the listener can show it; other retcodes return the
     * server's info text.
     */
    private String parseData(String strData) throws JSONException {
	JSONObject jsonItem = new JSONObject(strData);
	iRetCode = jsonItem.getInt("retcode");
	if (iRetCode == 1) {
	    return strUserMobile;
	} else {
	    return jsonItem.getString("info");
	}
    }

    @Override
    protected void onPostExecute(String strResult) {
	// Nothing is delivered if the task was cancelled or the listener has been collected.
	if (isCancelled() || context == null || context.get() == null) {
	    return;
	}
	context.get().notifyChange(iRetCode, strResult);
    }
}
