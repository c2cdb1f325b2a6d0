/*
 * Loads one page of the app list on a worker thread and reports it to an INotifyAppList listener
 * on the main thread. doInBackground posts the request and sets the result code, parseData builds
 * an AppListDataStruct from the reply's module and app arrays, and onPostExecute delivers the
 * outcome unless the task was cancelled or the listener is gone.
 */
package com.oblevik.yqtui.app.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.app.bean.AppListDataStruct;
import com.oblevik.yqtui.app.interfaces.INotifyAppList;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadAppListAsyncTask extends AsyncTask<Void, Void, AppListDataStruct> {

	private WeakReference<INotifyAppList> context;

	private String strErrMsg;
	private int iRetCode = -1;

	private int iType;
	private int iAppId;

	public LoadAppListAsyncTask(INotifyAppList context, int iType, int iAppId) {
		this.context = new WeakReference<INotifyAppList>(context);
		this.iType = iType;
		this.iAppId = iAppId;
	}

	// result codes: 1 = loaded, 2 = parse error, 99 = network error
	@Override
	protected AppListDataStruct doInBackground(Void... params) {
		AppListDataStruct struct = null;
		Map<String, String> mParam = new HashMap<String, String>();
		// The caller's type and sort values are sent as given, with the page length fixed at 10.
		mParam.put("type", String.valueOf(iType));
		mParam.put("sort", String.valueOf(iAppId));
		mParam.put("length", String.valueOf(10));
		String jsonAppRetObject = null;
		if (Constants.HTTPS_OPEN) {
			jsonAppRetObject = HttpsUtils.sendHttpsPost(Constants.APP_LIST, mParam);
		} else {
			jsonAppRetObject = HttpUtils.sendPost(Constants.APP_LIST, mParam);
		}
		if (jsonAppRetObject != null && !jsonAppRetObject.equals("")) {
			// Replaced by the server's retcode in parseData; a JSONException sets 2 instead.
			iRetCode = 1;
			try {
				struct = parseData(jsonAppRetObject);
			} catch (JSONException e) {
				iRetCode = 2;
				strErrMsg = "获取应用数据失败";
			}
		} else {
			iRetCode = 99;
			strErrMsg = "网络异常";
		}
		return struct;
	}

	private AppListDataStruct parseData(String strData) throws JSONException {
		AppListDataStruct struct = null;
		JSONObject jsonItem = new JSONObject(strData);
		iRetCode = jsonItem.getInt("retcode");
		if (iRetCode == 1) {
			JSONObject jsonData = jsonItem.getJSONObject("data");
			// Both arrays are required; if either is absent the whole load reports code 2.
			JSONArray jsonModuleArray = jsonData.getJSONArray("module");
			JSONArray jsonAppArray = jsonData.getJSONArray("app");
			struct = AppListDataStruct.from(jsonModuleArray, jsonAppArray);
		} else {
			// For a retcode other than 1 the struct stays null and the server's info text becomes
			// the message.
			strErrMsg = jsonItem.getString("info");
		}
		return struct;
	}

	@Override
	protected void onPostExecute(AppListDataStruct appList) {
		if (!this.isCancelled()) {
			if (context != null && context.get() != null) {
				context.get().notifyChange(iRetCode, strErrMsg, appList);
			}
		}
	}
}
