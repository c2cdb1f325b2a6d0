/*
 * Loads one page of ranking data in the background and delivers it to an INotifyMyRankingData
 * listener. The request sends type, page and a page length of 20 to
 * Constants.MY_RANKING_DATA_LIST, over HTTPS or HTTP depending on Constants.HTTPS_OPEN. parseData
 * maps the "data" field into a MyRankingDataShanghuList with JsonUtil. onPostExecute forwards the
 * shared code and message fields together with that object.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.my.bean.MyRankingDataShanghuList;
import com.oblevik.yqtui.my.interfaces.INotifyMyRankingData;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtil;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadRankingDataAsyncTask extends
		AsyncTask<Void, Void, MyRankingDataShanghuList> {

	private WeakReference<INotifyMyRankingData> context;

	private int iRetCode = -1;

	private String strErrMsg;

	private int type;
	private int page;

	public LoadRankingDataAsyncTask(INotifyMyRankingData context, int type, int page) {
		this.context = new WeakReference<INotifyMyRankingData>(context);
		this.type=type;
		this.page=page;
	}

	@Override
	protected MyRankingDataShanghuList doInBackground(Void... arg0) {
		MyRankingDataShanghuList list = null;

		Map<String, String> mParam = new HashMap<String, String>();
		mParam.put("type", String.valueOf(type));
		mParam.put("page", String.valueOf(page));
		mParam.put("length",String.valueOf(20));

		String jsonSpreadDetailObject = null;
		if (Constants.HTTPS_OPEN) {
			jsonSpreadDetailObject = HttpsUtils.sendHttpsPost(
					Constants.MY_RANKING_DATA_LIST, mParam);
		} else {
			jsonSpreadDetailObject = HttpUtils.sendPost(Constants.MY_RANKING_DATA_LIST, mParam);
		}

		LogUtil.i("我的数据排行榜页面json数据: " + jsonSpreadDetailObject);
		
		if (jsonSpreadDetailObject != null && !jsonSpreadDetailObject.equals("")) {
			// parseData overwrites this with the server's retcode after reading it, and a
			// JSONException sets it to 2 instead.
			iRetCode = 1;
			try {
				list = parseData(jsonSpreadDetailObject);
			} catch (JSONException e) {
				iRetCode = 2;
				strErrMsg = "获取推广详情失败，请重试";
			}
		} else {
			// Without a usable reply the listener receives code 99 and null data, and no message
			// is assigned here.
			iRetCode = 99;
		}

		return list;
	}

	private MyRankingDataShanghuList parseData(String strData) throws JSONException {

		JSONObject jsonItem = new JSONObject(strData);

		iRetCode = jsonItem.getInt("retcode");

		MyRankingDataShanghuList list=null;

		// Any other retcode yields null data with the server's "info" as the message; a missing
		// "info" throws and ends up as code 2.
		if (iRetCode == 1) {
			list = JsonUtil.fromJson(jsonItem.getString("data"), MyRankingDataShanghuList.class);
		} else {
			strErrMsg = jsonItem.getString("info");

		}

		return list;
	}

	@Override
	protected void onPostExecute(MyRankingDataShanghuList data) {
		if (!isCancelled() && context != null && context.get() != null) {
			context.get().notifyChange(iRetCode, strErrMsg, data);
		}
	}

}
