/*
 * Asks the server to clear the team verify history through VERIFY_TEAM_HISTORY_CLEAR and reports a
 * code and message to an INotifyCommon listener. doInBackground posts without a parameter map and
 * parseData reads retcode. onPostExecute forwards the code and message on the UI thread unless the
 * task was cancelled or the listener is gone.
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

public class LoadVerifyClearSearchAsyncTask extends AsyncTask<Void, Void, String> {

	private WeakReference<INotifyCommon> context;
	private int iRetCode = -1;

	public LoadVerifyClearSearchAsyncTask(INotifyCommon context) {
		this.context = new WeakReference<INotifyCommon>(context);
	}

	@Override
	protected String doInBackground(Void... params) {
		String strResult;

		String jsonSpreadRetObject;
		if (Constants.HTTPS_OPEN) {
			// Passes a string rather than a map as the parameter argument, so no request fields
			// are built.
			jsonSpreadRetObject = HttpsUtils
					.sendHttpsPost(Constants.VERIFY_TEAM_HISTORY_CLEAR, "");
		} else {
			jsonSpreadRetObject = HttpUtils.sendPost(
					Constants.VERIFY_TEAM_HISTORY_CLEAR, "");
		}

		if (jsonSpreadRetObject != null && !jsonSpreadRetObject.equals("")) { // 如果信息不为空
			iRetCode = 1;
			try {
				strResult = parseData(jsonSpreadRetObject);
			} catch (JSONException e) {
				// Malformed JSON is reported as code 2 with a fixed message.
				iRetCode = 2;
				strResult = "清空异常";
			}
		} else {
			iRetCode = 99;
			strResult = "网络异常";
		}

		return strResult;
	}

	private String parseData(String strData) throws JSONException {
		String strResult;
		JSONObject jsonResult = new JSONObject(strData);

		iRetCode = jsonResult.getInt("retcode");
		// Success gives an empty message. Other retcodes take their message from data, and a
		// missing data key throws, which falls back to code 2.
		if (iRetCode == 1) { // 如果成功
			strResult = "";
		} else {
			strResult = jsonResult.getString("data");
		}
		return strResult;
	}

	protected void onPostExecute(String strErrMsg) {
		if (!isCancelled() && context != null && context.get() != null)
			context.get().notifyChange(iRetCode, strErrMsg);
	}
}
