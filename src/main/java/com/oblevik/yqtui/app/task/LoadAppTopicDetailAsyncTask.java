/*
 * Loads one page of a topic's apps on a worker thread and returns it to an INotifyAppTopicList
 * listener on the main thread. doInBackground posts topic id, sort, type and a page length of 10
 * and sets the result code. parseData turns data.app into a topic picture, a description and an
 * ordered app list, and onPostExecute delivers the result unless the task was cancelled or the
 * listener is collected.
 */
package com.oblevik.yqtui.app.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.app.bean.AppListAppItemDataStruct;
import com.oblevik.yqtui.app.bean.AppTopicDetailDataStruct;
import com.oblevik.yqtui.app.interfaces.INotifyAppTopicList;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadAppTopicDetailAsyncTask extends AsyncTask<Void, Void, AppTopicDetailDataStruct> {

	private WeakReference<INotifyAppTopicList> context;

	private String strErrMsg;
	private int iRetCode = -1;

	private int iTopicId;

	private int iAppId;
	private int iType;

	/**
	 * The iAppId argument is sent to the server as the sort parameter.
	 */
	public LoadAppTopicDetailAsyncTask(INotifyAppTopicList context, int iTopicId, int iAppId, int iType) {
		this.context = new WeakReference<INotifyAppTopicList>(context);
		this.iAppId = iAppId;
		this.iTopicId = iTopicId;
		this.iType = iType;
	}

	// result codes: 1 = loaded, 2 = parse error, 99 = network error
	@Override
	protected AppTopicDetailDataStruct doInBackground(Void... params) {
		AppTopicDetailDataStruct appDetailData = null;
		Map<String, String> mParam = new HashMap<String, String>();
		mParam.put("topic_id", String.valueOf(iTopicId));
		mParam.put("sort", String.valueOf(iAppId));
		mParam.put("type", String.valueOf(iType));
		mParam.put("length", String.valueOf(10));
		String jsonTopicDetailbject = null;
		if (Constants.HTTPS_OPEN) {
			jsonTopicDetailbject = HttpsUtils.sendHttpsPost(Constants.APP_TOPIC, mParam);
		} else {
			jsonTopicDetailbject = HttpUtils.sendPost(Constants.APP_TOPIC, mParam);
		}
		if (jsonTopicDetailbject != null && !jsonTopicDetailbject.equals("")) {
			// parseData overwrites this with the server's retcode; a JSON error sets 2.
			iRetCode = 1;
			try {
				appDetailData = parseData(jsonTopicDetailbject);
			} catch (JSONException e) {
				iRetCode = 2;
				strErrMsg = "获取专题详情失败，请重试";
			}
		} else {
			iRetCode = 99;
			strErrMsg = "网络异常";
		}
		return appDetailData;
	}

	private AppTopicDetailDataStruct parseData(String strData) throws JSONException {
		AppTopicDetailDataStruct struct = null;
		JSONObject jsonObject = new JSONObject(strData);
		iRetCode = jsonObject.getInt("retcode");
		if (iRetCode == 1) {
			// Items keep the order of the topicInfo array; an empty array still yields a struct
			// with an empty list.
			List<AppListAppItemDataStruct> appList = new ArrayList<AppListAppItemDataStruct>();
			JSONObject jsonData = jsonObject.getJSONObject("data");
			JSONObject jsonAppDetail = jsonData.getJSONObject("app");
			JSONArray jsonApps = jsonAppDetail.getJSONArray("topicInfo");
			for (int i = 0; i < jsonApps.length(); i++) {
				JSONObject jsonItem = jsonApps.getJSONObject(i);
				int iAppId = JsonUtils.getInt(jsonItem, "app_id");
				int iSort = JsonUtils.getInt(jsonItem, "sort");
				String strAppName = JsonUtils.getString(jsonItem, "app_name");
				String strAppIcon = JsonUtils.getString(jsonItem, "icon_address");
				String strAppBrief = JsonUtils.getString(jsonItem, "brief");
				String strSize = JsonUtils.getString(jsonItem, "size");
				String strPackage = JsonUtils.getString(jsonItem, "package_name");
				int iAwardGold = JsonUtils.getInt(jsonItem, "award_gold");
				int iDownloadTimes = JsonUtils.getInt(jsonItem, "down_times");
				AppListAppItemDataStruct appItem = new AppListAppItemDataStruct(iAppId, iSort, strAppName, strAppIcon,
						strAppBrief, strSize, strPackage, iAwardGold, iDownloadTimes);
				appList.add(appItem);
			}
			// Read after the loop with getString, so if topicPic or topicDetail is missing the
			// parsed items are dropped and the load reports code 2.
			String strThumb = jsonAppDetail.getString("topicPic");
			String strDesc = jsonAppDetail.getString("topicDetail");
			struct = new AppTopicDetailDataStruct(strThumb, strDesc, appList);
		} else {
			// For any retcode other than 1 the struct stays null and the server's info text
			// becomes the message.
			strErrMsg = jsonObject.getString("info");
		}
		return struct;
	}

	@Override
	protected void onPostExecute(AppTopicDetailDataStruct topicData) {
		if (!this.isCancelled()) {
			if (context != null && context.get() != null) {
				context.get().notifyChange(iRetCode, strErrMsg, topicData);
			}
		}
	}
}
