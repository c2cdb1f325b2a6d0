/*
 * Sends the user id and an allow value to Constants.MY_EDIT_ACCEPT in the background and reports
 * the outcome to an INotifyCommon listener. The result string is chosen in doInBackground and
 * parseData and handed over with iRetCode in onPostExecute.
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
 * 我的-接单模式
 */
public class ModifyAccpetAsyncTask extends AsyncTask<Void, Void, String> {

	private WeakReference<INotifyCommon> context;

	private int iRetCode = -1;
	
	private int iAccept;
	
	private int iUserId;
	
	public ModifyAccpetAsyncTask(INotifyCommon context, int iAccept, int iUserId) {
		this.context = new WeakReference<INotifyCommon>(context);
		
		this.iAccept = iAccept;
		
		this.iUserId = iUserId;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String strResult = "";

		Map<String, String> mParam = new HashMap<String, String>();
		
		mParam.put("user_id", String.valueOf(iUserId));
		mParam.put("allow", String.valueOf(iAccept));
		
		String jsonCodeRetObject = null;
		if (Constants.HTTPS_OPEN) {
			jsonCodeRetObject = HttpsUtils.sendHttpsPost(
					Constants.MY_EDIT_ACCEPT, mParam);
		} else {
			jsonCodeRetObject = HttpUtils.sendPost(Constants.MY_EDIT_ACCEPT,
					mParam);
		}

		if (jsonCodeRetObject != null && !jsonCodeRetObject.equals("")) {
			// Provisional: parseData replaces it with the server's retcode, or the catch sets 2.
			iRetCode = 1;
			
			try {
				strResult = parseData(jsonCodeRetObject);
			} catch (JSONException e) {
				iRetCode = 2;
				
				strResult = "修改失败，请重试";
			}
		} else {
			// An empty or null reply gives code 99 with a fixed failure text as the result.
			iRetCode = 99;
			
			strResult = "服务器无效应";
		}

		return strResult;
	}
	
	private String parseData(String strData) throws JSONException {
		String strReturnString;

		JSONObject jsonItem = new JSONObject(strData);

		iRetCode = jsonItem.getInt("retcode");

		// On success the result is the requested allow value as text, for example "1" when iAccept
		// is 1, so the listener learns which mode was applied. On any other code it is the
		// server's "info" message.
		if (iRetCode == 1) {
			strReturnString = String.valueOf(iAccept);
		} else {
			strReturnString = jsonItem.getString("info");
		}

		return strReturnString;
	}

	@Override
	protected void onPostExecute(String strResult) {
		if (!isCancelled() && context != null && context.get() != null) {
			context.get().notifyChange(iRetCode, strResult);
		}
	}

}
