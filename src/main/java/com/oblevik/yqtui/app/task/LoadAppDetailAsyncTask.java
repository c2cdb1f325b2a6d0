/*
 * Fetches one app's details by id on a worker thread and hands them to an INotifyAppDetail
 * listener on the main thread. doInBackground posts the request, over HTTPS or HTTP according to
 * Constants.HTTPS_OPEN, and sets a result code. parseData turns the JSON reply into an
 * AppDetailDataStruct, and onPostExecute delivers code, message and struct unless the task was
 * cancelled or the listener is gone.
 */
package com.oblevik.yqtui.app.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.app.bean.AppDetailDataStruct;
import com.oblevik.yqtui.app.interfaces.INotifyAppDetail;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadAppDetailAsyncTask extends AsyncTask<Void, Void, AppDetailDataStruct> {

	/**
	 * Weak, so a pending task does not keep its listener alive; once the listener is collected the
	 * result is dropped.
	 */
	private WeakReference<INotifyAppDetail> context;

	private String strErrMsg;
	/**
	 * Ends as 99, 2 or the server's own retcode, and is read by onPostExecute.
	 */
	private int iRetCode = -1;

	private int iAppId;

	public LoadAppDetailAsyncTask(INotifyAppDetail context, int iAppId) {
		this.context = new WeakReference<INotifyAppDetail>(context);
		this.iAppId = iAppId;
	}

	// result codes: 1 = loaded, 2 = parse error, 99 = network error
	@Override
	protected AppDetailDataStruct doInBackground(Void... params) {
		AppDetailDataStruct struct = null;
		Map<String, String> mParam = new HashMap<String, String>();
		mParam.put("app_id", String.valueOf(iAppId));
		String jsonAppDetailbject = null;
		if (Constants.HTTPS_OPEN) {
			jsonAppDetailbject = HttpsUtils.sendHttpsPost(Constants.APP_DETAIL, mParam);
		} else {
			jsonAppDetailbject = HttpUtils.sendPost(Constants.APP_DETAIL, mParam);
		}
		// A null or empty reply counts as a network error, code 99.
		if (jsonAppDetailbject != null && !jsonAppDetailbject.equals("")) {
			// Provisional: parseData replaces it with the server's retcode, so a reply with
			// retcode 0 reaches the listener as 0 with the server's info text.
			iRetCode = 1;
			try {
				struct = parseData(jsonAppDetailbject);
			} catch (JSONException e) {
				// A missing retcode, data or info key lands here too, giving code 2 with a null
				// struct.
				iRetCode = 2;
				strErrMsg = "获取APP详情失败，请重试";
			}
		} else {
			iRetCode = 99;
			strErrMsg = "网络异常";
		}
		return struct;
	}

	private AppDetailDataStruct parseData(String strData) throws JSONException {
		AppDetailDataStruct struct = null;
		JSONObject jsonItem = new JSONObject(strData);
		iRetCode = jsonItem.getInt("retcode");
		// Only retcode 1 builds a struct; any other code returns null and keeps the server's info
		// text as the message.
		if (iRetCode == 1) {
			JSONObject jsonDetailData = jsonItem.getJSONObject("data");
			int iAppId = JsonUtils.getInt(jsonDetailData, "app_id");
			String strAppIcon = JsonUtils.getString(jsonDetailData, "icon_address");
			String strAppName = JsonUtils.getString(jsonDetailData, "app_name");
			int iDownloadTimes = JsonUtils.getInt(jsonDetailData, "down_times");
			String strSize = JsonUtils.getString(jsonDetailData, "size");
			String strBrief = JsonUtils.getString(jsonDetailData, "brief");
			String strVersion = JsonUtils.getString(jsonDetailData, "version_code");
			Long lUpdateTime = JsonUtils.getLong(jsonDetailData, "updated_at");
			String strDetail = JsonUtils.getString(jsonDetailData, "detail");
			int iAwardCount = JsonUtils.getInt(jsonDetailData, "award_gold");
			String strAwardDesc = JsonUtils.getString(jsonDetailData, "award_description");
			String strAppPackageName = JsonUtils.getString(jsonDetailData, "package_name");
			String strAppPackageUrl = JsonUtils.getString(jsonDetailData, "package_address");
			int iStatus = JsonUtils.getInt(jsonDetailData, "status");
			JSONArray jsonImages = JsonUtils.getJSONArray(jsonDetailData, "screen_shoot_address");
			JSONArray jsonLabels = JsonUtils.getJSONArray(jsonDetailData, "label");
			struct = new AppDetailDataStruct();
			struct.setAppId(iAppId);
			struct.setAppIcon(strAppIcon);
			struct.setAppName(strAppName);
			struct.setAppDownladTimes(iDownloadTimes);
			struct.setAppSize(strSize);
			struct.setAppBrief(strBrief);
			struct.setAppVersion(strVersion);
			struct.setAppUpdateTime(lUpdateTime);
			struct.setAppDetail(strDetail);
			struct.setAppVersion(strVersion);
			struct.setAwardGodCount(iAwardCount);
			struct.setAwardGodDesc(strAwardDesc);
			struct.setAppPackageName(strAppPackageName);
			struct.setAppDownloadUrl(strAppPackageUrl);
			struct.setAppImages(jsonImages);
			struct.setAppLabels(jsonLabels);
			struct.setAppStatus(iStatus);
		} else {
			strErrMsg = jsonItem.getString("info");
		}
		return struct;
	}

	@Override
	protected void onPostExecute(AppDetailDataStruct appDetail) {
		// A cancelled task reports nothing.
		if (!this.isCancelled()) {
			if (context != null && context.get() != null) {
				context.get().notifyChange(iRetCode, strErrMsg, appDetail);
			}
		}
	}
}
