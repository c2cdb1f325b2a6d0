/*
 * Fetches the user's credit and verification status in the background and reports it to an
 * INotifyAuthResult listener. doInBackground posts an empty string body to
 * Constants.MY_CREDIT_INFO over HTTPS or HTTP. parseData stores the credit state in the object
 * returned by UserInfoDataStruct.getInstance() and builds the list of verification records from
 * data.msg. onPostExecute forwards the code, message and list unless the task was cancelled or the
 * listener is gone.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.my.bean.MyAuthResultItemDataStruct;
import com.oblevik.yqtui.my.interfaces.INotifyAuthResult;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的-我的认证情况
 */
public class LoadUserCreditInfoAsyncTask extends
		AsyncTask<Void, Void, List<MyAuthResultItemDataStruct>> {

	private WeakReference<INotifyAuthResult> context;

	/**
	 * Stays -1 until set: 1 from the server means success, 2 an unparsable reply and 99 an empty
	 * or null reply.
	 */
	private int iRetCode = -1;

	private String strErrMsg;

	public LoadUserCreditInfoAsyncTask(INotifyAuthResult context) {
		this.context = new WeakReference<INotifyAuthResult>(context);
	}

	@Override
	protected List<MyAuthResultItemDataStruct> doInBackground(Void... arg0) {
		List<MyAuthResultItemDataStruct> lAuth = null;

		String jsonAuthRetObject = null;
		if (Constants.HTTPS_OPEN) {
			jsonAuthRetObject = HttpsUtils.sendHttpsPost(
					Constants.MY_CREDIT_INFO, "");
		} else {
			jsonAuthRetObject = HttpUtils.sendPost(Constants.MY_CREDIT_INFO, "");
		}

		if (jsonAuthRetObject != null && !jsonAuthRetObject.equals("")) {
			try {
				lAuth = parseData(jsonAuthRetObject);
			} catch (JSONException e) {
				iRetCode = 2;
				strErrMsg = "获取认证数据失败";
			}
		} else {
			iRetCode = 99;
			strErrMsg = "网络异常";
		}

		return lAuth;
	}

	private List<MyAuthResultItemDataStruct> parseData(String strData) throws JSONException {
		List<MyAuthResultItemDataStruct> lAuth = new ArrayList<MyAuthResultItemDataStruct>();

		JSONObject jsonItem = new JSONObject(strData);

		iRetCode = jsonItem.getInt("retcode");

		// The credit state is written to the shared user info before the msg array is read. A
		// failure while reading the records therefore still leaves the new state stored, even
		// though the listener gets code 2 and a null list.
		if (iRetCode == 1) {
			int iState = jsonItem
					.getJSONObject("data")
					.getInt("credit");
			
			UserInfoDataStruct userInfo = UserInfoDataStruct
	                .getInstance();
			
			userInfo.setUserCreditState(iState);
			
			JSONArray jsonTaskArr = jsonItem.getJSONObject("data")
					.getJSONArray("msg");

			// Each array element becomes one record, kept in server order; an empty msg array
			// yields an empty list rather than null.
			for (int i = 0; i < jsonTaskArr.length(); i++) {
				JSONObject jsonAuthItem = jsonTaskArr.getJSONObject(i);

				long lTime = JsonUtils.getLong(jsonAuthItem, "time");
				
				String strInfo = JsonUtils.getString(jsonAuthItem,"info");

				String strTitle = JsonUtils.getString(jsonAuthItem,"title");

				MyAuthResultItemDataStruct taskItem = new MyAuthResultItemDataStruct(
						lTime, strInfo, strTitle);

				lAuth.add(taskItem);
			}
		} else {
			strErrMsg = jsonItem.getString("info");

			lAuth = null;
		}

		return lAuth;
	}

	@Override
	protected void onPostExecute(List<MyAuthResultItemDataStruct> lAuth) {
		if (!isCancelled() && context != null && context.get() != null) {
			context.get().notifyChange(iRetCode, strErrMsg, lAuth);
		}
	}

}
