/*
 * Asks the server to clear every pending sub-team application and reports the outcome to an
 * INotifyCommon listener. The request has no parameters and produces no result object.
 * doInBackground stores the code and message in fields, parseData fills them from the reply, and
 * onPostExecute reads them to notify the listener if the task is still live.
 */
package com.oblevik.yqtui.team.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的子团队申请全部清空
 */
public class LoadVerifyGroupApplyClearAsyncTask extends
		AsyncTask<Void, Void, Void> {
	private WeakReference<INotifyCommon> context;
	private int iRetCode = -1;
	/**
	 * Written only on failure, so on success the listener receives null.
	 */
	private String strErrMsg;
	private int iType;
	private int iSort;

	public LoadVerifyGroupApplyClearAsyncTask(INotifyCommon context) {
		this.context = new WeakReference<INotifyCommon>(context);
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		String jsonSpreadRetObject = "";
		
		if (Constants.HTTPS_OPEN) {
			// The request carries an empty string as its body instead of a parameter map.
			jsonSpreadRetObject = HttpsUtils.sendHttpsPost(Constants.VERIFY_TEAM_APPLY_CLEAR,"");
		} else {
			jsonSpreadRetObject = HttpUtils.sendPost(Constants.VERIFY_TEAM_APPLY_CLEAR,"");
		}
		if (jsonSpreadRetObject == null || jsonSpreadRetObject.equals("")) {
			// Code 99 means no usable reply; 2, set below, means the reply was not JSON with the
			// expected keys.
			iRetCode = 99;
			strErrMsg = "网络异常";
		} else {
			iRetCode = 1;
			try {
				parseData(jsonSpreadRetObject);
			} catch (JSONException e) {
				iRetCode = 2;
				strErrMsg = "清除失败";
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void param) {
		if (!isCancelled() && context != null && context.get() != null) {
			context.get().notifyChange(iRetCode, strErrMsg);
		}
	}

	private void parseData(String strData) throws JSONException {
		JSONObject jsonResult = new JSONObject(strData);
		iRetCode = jsonResult.getInt("retcode");
		// Only a failing retcode reads "info"; with a retcode of 1, strErrMsg keeps its null
		// default.
		if (iRetCode != 1) {
			strErrMsg = jsonResult.getString("info");
		}
	}
}
