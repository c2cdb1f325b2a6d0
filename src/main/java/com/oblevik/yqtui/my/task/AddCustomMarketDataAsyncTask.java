/*
 * Posts one caller-chosen key/value pair to a caller-chosen URL on a background thread, using
 * HTTPS or HTTP according to Constants.HTTPS_OPEN. The JSON reply's retcode becomes the result
 * code. On success the message is the value that was sent; otherwise it is the server's info text.
 * doInBackground records code and message in fields, and onPostExecute hands them to the listener
 * on the UI thread.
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
 * 上传自定义名单和备注
 */
public class AddCustomMarketDataAsyncTask extends AsyncTask<Void,Void,Void> {
	/**
	 * Held weakly so a pending request does not keep the listener alive; onPostExecute drops the
	 * result if it has been collected.
	 */
	private WeakReference<INotifyCommon> context;

	private int iRetCode = -1;
	private String strMsg;
	private String strUrl;
	private String strKey;
	private String strValue;

	public AddCustomMarketDataAsyncTask(INotifyCommon context, String strUrl, String strKey, String strValue){
		this.context = new WeakReference<INotifyCommon>(context);
		this.strUrl = strUrl;
		this.strKey = strKey;
		this.strValue = strValue;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		String jsonCodeRetObject = null;

		Map <String, String> mParam = new HashMap<String, String>();
		mParam.put(strKey, strValue);

		if(Constants.HTTPS_OPEN){
			jsonCodeRetObject = HttpsUtils.sendHttpsPost(strUrl, mParam);
		}else{
			jsonCodeRetObject = HttpUtils.sendPost(strUrl, mParam);
		}

		// A null or empty reply is reported as code 99 with a network-error message, and parsing
		// is skipped.
		if(jsonCodeRetObject == null || jsonCodeRetObject.equals("")){
			iRetCode = 99;
			strMsg = "网络异常";
			return null;
		}

		iRetCode = 1;

		try {
			JSONObject jsonItem = new JSONObject(jsonCodeRetObject);
			iRetCode = jsonItem.getInt("retcode");
			// On success the message echoes strValue, so the listener gets back exactly what was
			// posted.
			if (iRetCode == 1) {
				strMsg = strValue;
			} else {
				strMsg = jsonItem.getString("info");
			}
		}catch(JSONException ex){
			// A malformed reply, or a missing retcode or info key, ends up here as code 2.
			iRetCode = 2;
			strMsg = "添加账号信息异常，请重试";
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void _void){
		// Skips the callback when the task was cancelled or the listener is gone, so nothing
		// reaches a destroyed screen.
		if(isCancelled() || context == null || context.get() == null){
			return;
		}

		context.get().notifyChange(iRetCode, strMsg);
	}
}
