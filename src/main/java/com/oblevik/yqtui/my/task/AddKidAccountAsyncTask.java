/*
 * Posts a phone number, verify code and step number to USER_ADD_KID_ACCOUNT on a background
 * thread, over HTTPS or HTTP according to Constants.HTTPS_OPEN. doInBackground returns the message
 * string, which onPostExecute passes on with the result code and user id. The user id is read from
 * data.user_id only when retcode is 1, and otherwise stays 0. The step value lets the same task
 * drive different stages of one server flow.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.my.interfaces.INotifyAddKidAccount;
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
 *  添加子账号
 */
public class AddKidAccountAsyncTask extends AsyncTask<Void,Void,String> {
	private WeakReference<INotifyAddKidAccount> context;

	private int iRetCode = -1;
	private String strUserMobile;
	/**
	 * Holds the verification code string as given, which is sent unchanged under verify_code.
	 */
	private String iVerifyCode = "";
	/**
	 * Stays 0 unless a reply with retcode 1 carries data.user_id.
	 */
	private int iUserId = 0;
	private int iStep;

	public AddKidAccountAsyncTask(INotifyAddKidAccount context, String strMobile, String strCode, int iStep){
		this.context = new WeakReference<INotifyAddKidAccount>(context);
		this.strUserMobile = strMobile;
		this.iStep = iStep;
		this.iVerifyCode = strCode;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		Map <String, String> mParam = new HashMap<String, String>();
		mParam.put("phone_number", strUserMobile);
		mParam.put("verify_code", iVerifyCode);
		mParam.put("step", String.valueOf(iStep));

		String jsonCodeRetObject = null;
		if(Constants.HTTPS_OPEN){
			jsonCodeRetObject = HttpsUtils.sendHttpsPost(Constants.USER_ADD_KID_ACCOUNT, mParam);
		}else{
			jsonCodeRetObject = HttpUtils.sendPost(Constants.USER_ADD_KID_ACCOUNT, mParam);
		}

		// A null or empty reply gives code 99, and the network-error text is returned as the
		// message.
		if(jsonCodeRetObject == null || jsonCodeRetObject.equals("")){
			iRetCode = 99;
			return "网络异常";
		}
		// Logs the raw server reply before parsing.
		LogUtil.i("添加子帐号API： "+jsonCodeRetObject);

		iRetCode = 1;
		String strMsg;
		try {
			strMsg = parseData(jsonCodeRetObject);
		}catch(JSONException ex){
			// Any JSON error, including a missing user_id on success, is reported as code 2 with a
			// retry message.
			iRetCode = 2;
			return "获取验证码异常，请重试";
		}

		return strMsg;
	}

	private String parseData(String strData) throws JSONException{
		JSONObject jsonItem = new JSONObject(strData);
		iRetCode = jsonItem.getInt("retcode");
		if(iRetCode == 1) {
			JSONObject jsondata = jsonItem.getJSONObject("data");
			iUserId = jsondata.getInt("user_id");
		}
		 // The info text is returned for success and failure alike, so the listener always gets
		 // the server's message.
		 return jsonItem.getString("info");
	}

	@Override
	protected void onPostExecute(String strMsg){
		// No callback if the task was cancelled or the listener has been collected.
		if(isCancelled() || context == null || context.get() == null){
			return;
		}

		context.get().notifyChange(iRetCode, strMsg, iUserId);
	}
}
