/*
 * Sends a friend request for one user, with an apply text and a remark name and phone, and reports
 * a code and a message to an INotifyCommon listener. The request is posted to VERIFY_FRIEND_APPLY
 * over HTTPS or HTTP. parseData sets iRetCode from the reply, and onPostExecute forwards the code
 * and message if the task is live and the listener is still reachable.
 */
package com.oblevik.yqtui.team.task;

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
 * 添加好友
 * 
 */
public class LoadVerifyFriendAddAsyncTask extends
		AsyncTask<Void, Void, String> {
	private WeakReference<INotifyCommon> context;
	private int iUserId;
	private int iRetCode = -1;
	private String strApplyText;
	private String strRemarkName;
	private String strRemarkPhone;

	public LoadVerifyFriendAddAsyncTask(INotifyCommon context, int iUserId,
			String strApplyText, String strRemarkName, String strRemarkPhone) {
		this.context = new WeakReference<INotifyCommon>(context);
		this.iUserId = iUserId;
		this.strApplyText = strApplyText;
		this.strRemarkName = strRemarkName;
		this.strRemarkPhone = strRemarkPhone;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String jsonSpreadRetObject = "";
		String strErrMsg = "";
		Map<String, String> mParam = new HashMap<String, String>();
		// The user id is sent as a decimal string; the other three values go into the map as
		// given, including null.
		mParam.put("friend_user_id", String.valueOf(iUserId));
		mParam.put("apply_text", strApplyText);
		mParam.put("friend_name", strRemarkName);
		mParam.put("friend_phone_number", strRemarkPhone);
		if (Constants.HTTPS_OPEN) {
			jsonSpreadRetObject = HttpsUtils.sendHttpsPost(Constants.VERIFY_FRIEND_APPLY, mParam);

		} else {
			jsonSpreadRetObject = HttpUtils.sendPost(Constants.VERIFY_FRIEND_APPLY, mParam);
		}
		if (jsonSpreadRetObject == null || jsonSpreadRetObject.equals("")) {
			iRetCode = 99;
			// Code 99 covers both a null reply and an empty string.
			strErrMsg = "网络异常";
		} else {
			iRetCode = 1;
			try {
				strErrMsg = parseData(jsonSpreadRetObject);
			} catch (JSONException e) {
				iRetCode = 2;
				strErrMsg = "退出异常";
			}
		}
		return strErrMsg;
	}

	@Override
	protected void onPostExecute(String strErrMsg) {
		if (!isCancelled() && context != null && context.get() != null) {
			context.get().notifyChange(iRetCode, strErrMsg);
		}
	}

	private String parseData(String strData) throws JSONException {
		String strErrMsg = "";
		JSONObject jsonResult = new JSONObject(strData);
		// A reply such as {"retcode":1} ends with code 1 and an empty message.
		iRetCode = jsonResult.getInt("retcode");
		if (iRetCode == 1) {
			strErrMsg = "";
		} else {
			// For failures this task reads the error text from "data", not "info"; if "data" is
			// missing or not a string, getString throws and the code becomes 2.
			strErrMsg = jsonResult.getString("data");
		}
		return strErrMsg;
	}
}
