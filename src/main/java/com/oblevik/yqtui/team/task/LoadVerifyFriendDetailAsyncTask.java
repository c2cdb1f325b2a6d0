/*
 * Loads one user's profile for friend verification by user id and delivers a
 * VerifyFriendDetailDataStruct, or null, with a code and a message to an INotifyFriendDetail
 * listener. doInBackground posts the id, logs the raw reply and calls parseData. parseData builds
 * the struct from the "data" object when retcode is 1, or else keeps the server's "info" text.
 * onPostExecute forwards the code, the message and the struct; strErrMsg remains null on success.
 */
package com.oblevik.yqtui.team.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.team.bean.VerifyFriendDetailDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifyFriendDetail;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtils;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友验证详情-个人详情
 * 
 */
public class LoadVerifyFriendDetailAsyncTask extends
		AsyncTask<Void, Void, VerifyFriendDetailDataStruct> {
	private WeakReference<INotifyFriendDetail> context;
	private int iUserId;
	private int iRetCode = -1;
	private String strErrMsg;

	public LoadVerifyFriendDetailAsyncTask(INotifyFriendDetail context,
			int iUserId) {
		this.context = new WeakReference<INotifyFriendDetail>(context);
		this.iUserId = iUserId;
	}

	@Override
	protected VerifyFriendDetailDataStruct doInBackground(Void... arg0) {
		// Null on every path except a parsed reply with retcode 1.
		VerifyFriendDetailDataStruct detail = null;
		String jsonVeirfyDetailRetObject = "";
		Map<String, String> mParam = new HashMap<String, String>();
		mParam.put("user_id", String.valueOf(iUserId));
		if (Constants.HTTPS_OPEN) {
			jsonVeirfyDetailRetObject = HttpsUtils.sendHttpsPost(Constants.VERIFY_FRIEND_DETAIL, mParam);
		} else {
			jsonVeirfyDetailRetObject = HttpUtils.sendPost(Constants.VERIFY_FRIEND_DETAIL, mParam);
		}
		// Logs the reply before the null check, so a missing reply is logged as "null".
		LogUtil.i("好友验证API "+jsonVeirfyDetailRetObject);
		if (jsonVeirfyDetailRetObject == null
				|| jsonVeirfyDetailRetObject.equals("")) {
			iRetCode = 99;
			strErrMsg = "网络异常";
		} else {
			iRetCode = 1;
			try {
				detail = parseData(jsonVeirfyDetailRetObject);
			} catch (JSONException e) {
				iRetCode = 2;
				strErrMsg = "获取个人详情失败";
			}
		}
		return detail;
	}

	@Override
	protected void onPostExecute(VerifyFriendDetailDataStruct detail) {
		if (!isCancelled() && context != null && context.get() != null) {
			// The listener must cope with a null detail for codes 99, 2 and any non-1 retcode.
			context.get().notifyChange(iRetCode, strErrMsg, detail);
		}
	}

	private VerifyFriendDetailDataStruct parseData(String strData)
			throws JSONException {
		VerifyFriendDetailDataStruct detail;
		JSONObject jsonResult = new JSONObject(strData);
		// A missing or non-integer retcode throws here, and the caller turns that into code 2.
		iRetCode = jsonResult.getInt("retcode");
		if (iRetCode == 1) {
			JSONObject jsonData = jsonResult.getJSONObject("data");
			// Profile fields are read through JsonUtils helpers, while retcode, data and info use
			// the strict JSONObject getters; a missing "data" object therefore throws and gives
			// code 2.
			int iUserId = JsonUtils.getInt(jsonData, "user_id");
			String strUserNick = JsonUtils.getString(jsonData, "nick_name");
			int iUserSex = JsonUtils.getInt(jsonData, "sex");
			String strUserHead = JsonUtils.getString(jsonData, "head_address");
			String strUserMarkName = JsonUtils.getString(jsonData,
					"friend_name");
			String strUserPhone = JsonUtils.getString(jsonData, "phone_number");
			int iFriend = JsonUtils.getInt(jsonData, "is_friend");
			int iCreditType = JsonUtils.getInt(jsonData, "credit_type");
			detail = new VerifyFriendDetailDataStruct(iUserId, strUserNick,
					iUserSex, strUserHead, strUserMarkName, strUserPhone,
					iFriend, iCreditType);
		} else {
			detail = null;
			// A missing "info" on failure also throws, which replaces the server's code with 2.
			strErrMsg = jsonResult.getString("info");
		}
		return detail;
	}
}
