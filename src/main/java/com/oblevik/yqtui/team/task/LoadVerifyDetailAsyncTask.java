/*
 * Fetches one team's detail record by spread id and delivers a VerifyDetailDataStruct, or null,
 * together with a result code and a message to an INotifyVerifyDetailList listener. doInBackground
 * posts the id and logs the raw reply. parseData builds the struct only when retcode is 1;
 * otherwise it stores the server's "info" text in strErrMsg. onPostExecute reads iRetCode and
 * strErrMsg, which the background steps set, so the listener gets a null detail on every failure
 * path and a null strErrMsg on success.
 */
package com.oblevik.yqtui.team.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.team.bean.VerifyDetailDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifyVerifyDetailList;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团队详情
 * 
 */
public class LoadVerifyDetailAsyncTask extends
		AsyncTask<Void, Void, VerifyDetailDataStruct> {
	private WeakReference<INotifyVerifyDetailList> context;
	private int iSpreadId;
	private int iRetCode = -1;
	private String strErrMsg;

	public LoadVerifyDetailAsyncTask(INotifyVerifyDetailList context, int iSpreadId) {
		this.context = new WeakReference<INotifyVerifyDetailList>(context);
		this.iSpreadId = iSpreadId;
	}

	@Override
	protected VerifyDetailDataStruct doInBackground(Void... arg0) {
		// Stays null unless parseData succeeds with retcode 1, so a null detail always comes with
		// a non-1 code.
		VerifyDetailDataStruct detail = null;
		String jsonVeirfyDetailRetObject = "";
		Map<String, String> mParam = new HashMap<String, String>();
		
		mParam.put("spread_id", String.valueOf(iSpreadId));
		if (Constants.HTTPS_OPEN) {
			jsonVeirfyDetailRetObject = HttpsUtils.sendHttpsPost(Constants.VERIFY_DETAIL, mParam);
		} else {
			jsonVeirfyDetailRetObject = HttpUtils.sendPost(Constants.VERIFY_DETAIL, mParam);
		}
		LogUtil.i("团队详情API :"+jsonVeirfyDetailRetObject);
		if (jsonVeirfyDetailRetObject == null
				|| jsonVeirfyDetailRetObject.equals("")) {
			iRetCode = 99;
			// Both this case and the JSON failure below leave detail null, differing only in code:
			// 99 here and 2 there.
			strErrMsg = "服务器返回数据错误";
		} else {
			iRetCode = 1;
			try {
				detail = parseData(jsonVeirfyDetailRetObject);
			} catch (JSONException e) {
				iRetCode = 2;
				strErrMsg = "获取核销详情失败";
			}
		}
		return detail;
	}

	@Override
	protected void onPostExecute(VerifyDetailDataStruct detail) {
		// On success strErrMsg was never assigned and is therefore null, not an empty string.
		if (!isCancelled() && context != null && context.get() != null) {
			context.get().notifyChange(iRetCode, strErrMsg, detail);
		}
	}

	private VerifyDetailDataStruct parseData(String strData)
			throws JSONException {
		VerifyDetailDataStruct detail;
		new ArrayList<>();

		JSONObject jsonResult = new JSONObject(strData);
		// Overwrites the provisional 1 set by the caller; a reply without an integer retcode
		// throws, and the caller then reports code 2.
		iRetCode = jsonResult.getInt("retcode");
		if (iRetCode == 1) {
			// Each field is read with a strict getter, so if any key is missing or has the wrong
			// type, the whole detail is discarded and code 2 is reported.
			JSONObject jsonData = jsonResult.getJSONObject("data");
			int iSpreadId = jsonData.getInt("spread_id");
			String strIcon = jsonData.getString("head_address");
			String strName = jsonData.getString("spread_name");
			int iStatus = jsonData.getInt("spread_status");
			double dIncomeTotal = jsonData.getDouble("income_total");
			double dIncomeToday = jsonData.getDouble("income_today");
			String strNumber = jsonData.getString("team_number");
			String strOwner = jsonData.getString("parent_user_name");
			int iScale = jsonData.getInt("team_scale");// 团队规模
			String parentTeamNumber = jsonData.getString("parent_team_number");
			String strNotice = jsonData.getString("notice");
			
			// The struct is always built with this flag false; nothing in the reply sets it.
			Boolean bNeedVerify = false;
			Integer iByCode = jsonData.getInt("bycode");
			Integer iCreditType = jsonData.getInt("credit_type");
			
			detail = new VerifyDetailDataStruct(iSpreadId, iByCode, strIcon, strName,
					iStatus, dIncomeTotal, dIncomeToday,iCreditType,strNumber,
					strOwner,iScale, bNeedVerify, strNotice);
			// The parent team number is assigned on the built object rather than passed through
			// the constructor.
			detail.strParentTeamNumber=parentTeamNumber;
		} else {
			detail = null;
			// With a failing retcode, the server's "info" text becomes the message delivered with
			// the null detail.
			strErrMsg = jsonResult.getString("info");
		}
		return detail;
	}
}
