/*
 * Sends a delete-friend request for a list of user ids in the background and reports a result code
 * and a message to an INotifyCommon listener on the UI thread. doInBackground posts the ids over
 * HTTPS or HTTP, depending on Constants.HTTPS_OPEN. parseData turns the JSON reply into iRetCode
 * and a message, and onPostExecute passes both to the listener.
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
 * 删除好友
 * 
 */
public class LoadVerifyDelFriendAsyncTask extends
		AsyncTask<Void, Void, String> {
	/**
	 * Held weakly so that a pending request does not keep the listener alive; the listener may be
	 * cleared before the reply arrives.
	 */
	private WeakReference<INotifyCommon> context;
	private int iSpreadId;
	private int iRetCode = -1;
	private String strIds;

	public LoadVerifyDelFriendAsyncTask(INotifyCommon context, int iSpreadId,
			String strIds) {
		this.context = new WeakReference<INotifyCommon>(context);
		this.iSpreadId = iSpreadId;
		this.strIds = strIds;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String jsonSpreadRetObject = "";
		String strErrMsg = "";
		Map<String, String> mParam = new HashMap<String, String>();
		mParam.put("user_ids", strIds);
		if (Constants.HTTPS_OPEN) {
			jsonSpreadRetObject = HttpsUtils.sendHttpsPost(Constants.VERIFY_DEL_FRIEND, mParam);
		} else {
			jsonSpreadRetObject = HttpUtils.sendPost(Constants.VERIFY_DEL_FRIEND, mParam);
		}
		// Result codes are 99 for a null or empty reply and 2 when the reply is not the expected
		// JSON; otherwise the code is the server's retcode.
		if (jsonSpreadRetObject == null || jsonSpreadRetObject.equals("")) {
			iRetCode = 99;
			strErrMsg = "服务器没有响应";
		} else {
			iRetCode = 1;
			try {
				strErrMsg = parseData(jsonSpreadRetObject);
			} catch (JSONException e) {
				iRetCode = 2;
				strErrMsg = "删除好友错误";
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
		// For example, {"retcode":0,"info":"x"} gives code 0 and message "x". If "info" is
		// missing, getString throws and the caller reports code 2.
		iRetCode = jsonResult.getInt("retcode");
		if (iRetCode == 1) {
			strErrMsg = "";
		} else {
			strErrMsg = jsonResult.getString("info");
		}
		return strErrMsg;
	}
}
