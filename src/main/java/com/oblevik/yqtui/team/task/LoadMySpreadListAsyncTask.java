/*
 * Fetches one page of the user's spread list from the VERIFY_MY_LIST endpoint on a background
 * thread and hands the result to an INotifySpreadList listener on the UI thread. doInBackground
 * posts type and page, then parseData turns the JSON into VerifySpreadDataStruct items and, as
 * side effects, fills the defaultSpread and strToday fields. onPostExecute delivers iRetCode,
 * strErrMsg, the list, defaultSpread and strToday in one call. All five are written in the
 * background step and read only afterwards, and AsyncTask makes those writes visible to
 * onPostExecute.
 */
package com.oblevik.yqtui.team.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.team.bean.VerifyDefaultSpreadDataStruct;
import com.oblevik.yqtui.team.bean.VerifySpreadDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifySpreadList;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtils;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadMySpreadListAsyncTask extends AsyncTask<Void, Void, List<VerifySpreadDataStruct>> {

	/**
	 * Held weakly so a pending request does not keep the listener alive; once the listener is
	 * collected, the result is dropped.
	 */
	private WeakReference<INotifySpreadList> context;

	private int iPage;
	private int iStatus;
	private int iType;
	/**
	 * Starts at -1 and ends as one of three values: 99 for no response, -1 for unparsable JSON, or
	 * the server's retcode.
	 */
	private int iRetCode = -1;
	private String strErrMsg;
	private String strToday;

	/**
	 * Stays null unless the response carries a data.default object with at least one key.
	 */
	private VerifyDefaultSpreadDataStruct defaultSpread;
	
	public LoadMySpreadListAsyncTask(INotifySpreadList context, int iType, int iPage, int iStatus) {
		this.context = new WeakReference<INotifySpreadList>(context);
		this.iType = iType;
		this.iPage = iPage;
		this.iStatus = iStatus;
	}

	@Override
	protected List<VerifySpreadDataStruct> doInBackground(Void... arg0) {
		List<VerifySpreadDataStruct> lResult = null;

		Map<String, String> mParam = new HashMap<String, String>();
		mParam.put("type", String.valueOf(iType));
		mParam.put("page", String.valueOf(iPage));

		String jsonSpreadRetObject;
		// HTTPS_OPEN picks the transport; both branches post the same URL and parameter map.
		if (Constants.HTTPS_OPEN) {
			jsonSpreadRetObject = HttpsUtils
					.sendHttpsPost(Constants.VERIFY_MY_LIST, mParam);
		} else {
			jsonSpreadRetObject = HttpUtils.sendPost(Constants.VERIFY_MY_LIST, mParam);
		}

		LogUtil.i("获取团队列表API :" + jsonSpreadRetObject);

		// A null or empty body is treated as a network failure (code 99) and is not parsed.
		if (jsonSpreadRetObject != null && !jsonSpreadRetObject.equals("")) { // 如果信息不为空
			// Set before parsing so that parseData can overwrite it with the server's retcode.
			iRetCode = 1;
			try {
				lResult = parseData(jsonSpreadRetObject);
			} catch (JSONException e) {
				iRetCode = -1;
				strErrMsg = "获取推广数据失败";
			}
		} else {
			iRetCode = 99;
			strErrMsg = "网络异常";
		}

		return lResult;
	}

	private List<VerifySpreadDataStruct> parseData(String strData) throws JSONException {
		// Stays null whenever retcode is not 1, so the listener can tell a failure (null) from a
		// page with no entries (empty list).
		List<VerifySpreadDataStruct> lResult = null;
		JSONObject jsonResult = new JSONObject(strData);

		// Example: {"retcode":0,"info":"x"} gives iRetCode 0, strErrMsg "x" and a null list.
		iRetCode = jsonResult.getInt("retcode");
		if (iRetCode == 1) { // 如果成功
			lResult = new ArrayList<VerifySpreadDataStruct>();
			JSONObject jsonData = jsonResult.getJSONObject("data");
			// optJSONArray yields null when spread is absent or is not an array, which leaves an
			// empty list instead of raising an error.
			JSONArray jsonSpreads = jsonData.optJSONArray("spread");

			if (jsonSpreads != null) {
				for (int i = 0; i < jsonSpreads.length(); i++) {
					JSONObject jsonData_ = jsonSpreads.getJSONObject(i);
					// 推广信息
					int iSpreadId = jsonData_.getInt("spread_id");
					String strIcon = jsonData_.getString("icon_address");
					String strName = jsonData_.getString("spread_name");
					// Fields this endpoint does not supply are filled with empty strings and zeros
					// before the struct is built.
					String strParentUserName = "";
					int iScale = 0;
					int Spread_status = jsonData_.getInt("spread_status");
					jsonData_.getInt("status");
					int ByCode = jsonData_.getInt("bycode");
					String strAddress = JsonUtils.getString(jsonData_, "extension_place");
					String strAddTime = JsonUtils.getString(jsonData_, "add_time");
					long lEndTime = JsonUtils.getLong(jsonData_, "expires_time");
					String strTeamName = "";
					int iCreditType = 0;
					int iVerifyToday = jsonData_.getInt("verify_today");
					int iVerifyTotal = jsonData_.getInt("verify_total");
					int iMyToday = jsonData_.getInt("my_today");
					int iRewardMoney = jsonData_.getInt("reward_money");


					// The first constructor argument is fixed at 0. The add time, address, end
					// time and own-today count are set on the fields afterwards because the
					// constructor does not take them.
					VerifySpreadDataStruct spreadStruct = new VerifySpreadDataStruct(
							0, iSpreadId, strIcon, strName,
							strParentUserName, iScale, Spread_status, ByCode, strTeamName, iCreditType, iVerifyToday, iVerifyTotal, iRewardMoney);
					spreadStruct.strAddTime = strAddTime;
					spreadStruct.strSpreadAddress = strAddress;
					spreadStruct.lEndTime = lEndTime;
					spreadStruct.iMyToday = iMyToday;
					lResult.add(spreadStruct);
				}
			}

			// 默认推广信息
			JSONObject jsonDefault = jsonResult.getJSONObject("data").optJSONObject("default");

			// 获取server 发过来的默认推广对象
			if (jsonDefault != null && jsonDefault.length() != 0){
				// Reached only when default is present and non-empty; an empty {} leaves
				// defaultSpread null.
				int iDefaultId = jsonDefault.getInt("spread_id");
				int iByCode = jsonDefault.getInt("bycode");
				String strDefaultName = jsonDefault.getString("spread_name");
				String strDefaultIcon = jsonDefault.getString("icon_address");
				int iDefaultStatus = jsonDefault.getInt("status");
				int iDefaultSpreadStatus = jsonDefault.getInt("spread_status");
				int iVerifyTotal = jsonDefault.getInt("verify_total");
				int iVerifyToday = jsonDefault.getInt("verify_today");
				int iMyToday = jsonDefault.getInt("my_today");
				defaultSpread = new VerifyDefaultSpreadDataStruct(iDefaultId, iByCode, strDefaultName, strDefaultIcon, iDefaultStatus, iDefaultSpreadStatus, iVerifyTotal, iVerifyToday, iMyToday);
			}

			// optString returns "" when d is missing, so strToday is never null after a successful
			// parse.
			strToday = jsonResult.getJSONObject("data").optString("d");
		} else {
			// On a non-1 retcode the server's info text becomes the error message; a missing info
			// throws, and doInBackground turns that into code -1.
			strErrMsg = jsonResult.getString("info");
		}

		return lResult;
	}

	protected void onPostExecute(List<VerifySpreadDataStruct> lResult) {

		// Runs on the UI thread; the listener is skipped if the task was cancelled or the listener
		// has been collected.
		if (!isCancelled() && context != null && context.get() != null)
			context.get().notifyChange(iRetCode, strErrMsg, lResult, defaultSpread, strToday);

	}
}
