/*
 * Asks the server to remove the given user ids from a sub-team identified by iSpreadId and reports
 * the outcome to an INotifyCommon listener. The flow matches the other tasks here: the request is
 * posted over HTTPS or HTTP in doInBackground, parseData sets iRetCode from the reply's retcode,
 * and onPostExecute notifies the listener, but only if the task was not cancelled and the listener
 * is still reachable.
 */
package com.oblevik.yqtui.team.task;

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
 * 删除子团队成员
 * 
 */
public class LoadVerifyDelTeamMembersAsyncTask extends
		AsyncTask<Void, Void, String> {
	private WeakReference<INotifyCommon> context;
	private int iSpreadId;
	private int iRetCode = -1;
	private String strIds;

	public LoadVerifyDelTeamMembersAsyncTask(INotifyCommon context,
			int iSpreadId, String strIds) {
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
		// Unlike the delete-friend task, this request also carries the team id, so the server
		// knows which team to remove the ids from.
		mParam.put("spread_id", String.valueOf(iSpreadId));
		if (Constants.HTTPS_OPEN) {
			jsonSpreadRetObject = HttpsUtils.sendHttpsPost(Constants.VERIFY_DEL_TEAM_MEMBERS, mParam);
		} else {
			jsonSpreadRetObject = HttpUtils.sendPost(Constants.VERIFY_DEL_TEAM_MEMBERS, mParam);
		}
		if (jsonSpreadRetObject == null || jsonSpreadRetObject.equals("")) {
			// 99 marks a missing reply, so the listener can tell a network failure apart from a
			// server-side refusal.
			iRetCode = 99;
			strErrMsg = "网络异常";
		} else {
			// Logs only non-empty replies, because the null or empty case is handled above.
			LogUtil.i("删除好友API ："+jsonSpreadRetObject);
			iRetCode = 1;
			try {
				strErrMsg = parseData(jsonSpreadRetObject);
			} catch (JSONException e) {
				iRetCode = 2;
				strErrMsg = "删除成员异常";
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
		// A retcode of 1 leaves the message empty; any other value takes the message from "info",
		// and a missing "info" falls back to code 2.
		iRetCode = jsonResult.getInt("retcode");
		if (iRetCode == 1) {
			strErrMsg = "";
		} else {
			strErrMsg = jsonResult.getString("info");
		}
		return strErrMsg;
	}
}
