/*
 * Posts a caller-built map to a caller-supplied URL and reports the server's retcode and info text
 * to an INotifyCommon listener. This lets one task class serve several endpoints that share that
 * reply shape. doInBackground classifies the result as network failure (99), parse failure (-1) or
 * the server's code. onPostExecute hands it over on the UI thread.
 */
package com.oblevik.yqtui.team.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadVerifyCommonAsyncTask extends AsyncTask<Void, Void, String> {

	private WeakReference<INotifyCommon> context;
	private int iRetCode = -1;
	private Map<String, String> mParam;
	/**
	 * The endpoint chosen by the caller, passed straight to the HTTP or HTTPS post.
	 */
	private String strUrl;

	public LoadVerifyCommonAsyncTask(INotifyCommon context, String strUrl, Map<String, String> mParam) {
		this.context = new WeakReference<INotifyCommon>(context);
		this.mParam = mParam;
		this.strUrl = strUrl;
	}

	@Override
	protected String doInBackground(Void... params) {
		String strResult;

		String jsonSpreadRetObject;
		if (Constants.HTTPS_OPEN) {
			jsonSpreadRetObject = HttpsUtils
					.sendHttpsPost(strUrl, mParam);
		} else {
			jsonSpreadRetObject = HttpUtils.sendPost(
					strUrl, mParam);
		}

		// A null or empty reply yields code 99 without parsing.
		if (jsonSpreadRetObject != null && !jsonSpreadRetObject.equals("")) { // 如果信息不为空
			iRetCode = 1;
			try {
				strResult = parseData(jsonSpreadRetObject);
			} catch (JSONException e) {
				iRetCode = -1;
				strResult = "请求发生异常";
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

		// The server's retcode passes through unchanged, with info as the message for success and
		// failure alike.
		iRetCode = jsonResult.getInt("retcode");
		strResult = jsonResult.getString("info");
		return strResult;
	}

	protected void onPostExecute(String strErrMsg) {
		if (!isCancelled() && context != null && context.get() != null)
			context.get().notifyChange(iRetCode, strErrMsg);
	}
}
