/*
 * Asks the server to end the current session and tells an INotifyCommon listener the outcome. The
 * post carries an empty parameter map, and the message built in doInBackground doubles as its
 * result, so onPostExecute passes iRetCode along with that text.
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
 * 我的-退出登录
 */
public class LogoutAsyncTask extends AsyncTask<Void, Void, String> {

	private WeakReference<INotifyCommon> context;

	private int iRetCode = -1;

	private String strErrMsg;

	public LogoutAsyncTask(INotifyCommon context) {
		this.context = new WeakReference<INotifyCommon>(context);
	}

	@Override
	protected String doInBackground(Void... params) {
		Map<String, String> mParam = new HashMap<String, String>();

		String jsonLogoutObject = null;
		if (Constants.HTTPS_OPEN) {
			jsonLogoutObject = HttpsUtils.sendHttpsPost(
					Constants.USER_LOGOUT, mParam);
		} else {
			jsonLogoutObject = HttpUtils.sendPost(Constants.USER_LOGOUT,
					mParam);
		}

		// Code 1 gets a fixed success text and other server codes use the server's "info". An
		// unparsable reply becomes 2 and an empty or null one becomes 99, each with a fixed retry
		// message.
		if (jsonLogoutObject != null && !jsonLogoutObject.equals("")) {
			try {
				JSONObject jsonItem = new JSONObject(jsonLogoutObject);

				iRetCode = jsonItem.getInt("retcode");

				if (iRetCode == 1) {
					strErrMsg = "退出登录成功！";
				} else {
					strErrMsg = jsonItem.getString("info");
				}
			} catch (JSONException e) {
				iRetCode = 2;
				strErrMsg = "退出登录失败，请重试";
			}
		} else {
			iRetCode = 99;
			strErrMsg = "网络异常，请重试";
		}

		return strErrMsg;
	}

	@Override
	protected void onPostExecute(String strResult) {
		if (!isCancelled() && context != null && context.get() != null) {
			context.get().notifyChange(iRetCode, strResult);
		}
	}

}
