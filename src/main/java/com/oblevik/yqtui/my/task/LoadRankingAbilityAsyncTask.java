/*
 * Loads one page of a ranking list in the background and reports it to an INotifyMyRankingAbility
 * listener. doInBackground posts type, page and a fixed page length of 20 over HTTPS or HTTP per
 * Constants.HTTPS_OPEN and logs the raw reply. parseData then maps the "data" field into a
 * MyRankingAbilityShanghuList through JsonUtil. The code and message fields set along the way are
 * passed on in onPostExecute.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.my.bean.MyRankingAbilityShanghuList;
import com.oblevik.yqtui.my.interfaces.INotifyMyRankingAbility;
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

public class LoadRankingAbilityAsyncTask extends
		AsyncTask<Void, Void, MyRankingAbilityShanghuList> {

	private WeakReference<INotifyMyRankingAbility> context;

	private int iRetCode = -1;

	private String strErrMsg;

	private int type;
	private int page;

	public LoadRankingAbilityAsyncTask(INotifyMyRankingAbility context, int type, int page) {
		this.context = new WeakReference<INotifyMyRankingAbility>(context);
		this.type=type;
		this.page=page;
	}

	@Override
	protected MyRankingAbilityShanghuList doInBackground(Void... arg0) {
		MyRankingAbilityShanghuList list = null;

		Map<String, String> mParam = new HashMap<String, String>();
		mParam.put("type", String.valueOf(type));
		mParam.put("page", String.valueOf(page));
		mParam.put("length",String.valueOf(20));

		String jsonSpreadDetailObject = null;
		if (Constants.HTTPS_OPEN) {
			jsonSpreadDetailObject = HttpsUtils.sendHttpsPost(
					Constants.MY_RANKING_ABILITY_LIST, mParam);
		} else {
			jsonSpreadDetailObject = HttpUtils.sendPost(Constants.MY_RANKING_ABILITY_LIST, mParam);
		}

		LogUtil.i("我的数据排行榜页面json数据: " + jsonSpreadDetailObject);
		
		if (jsonSpreadDetailObject != null && !jsonSpreadDetailObject.equals("")) {
			// Once the reply is read, this is replaced either by the server's retcode in parseData
			// or by 2 in the catch below.
			iRetCode = 1;
			try {
				list = parseData(jsonSpreadDetailObject);
			} catch (JSONException e) {
				iRetCode = 2;
				strErrMsg = "获取推广详情失败，请重试";
			}
		} else {
			// An empty or null reply gives code 99 and a null list, with no message set here.
			iRetCode = 99;
		}

		return list;
	}

	private MyRankingAbilityShanghuList parseData(String strData) throws JSONException {

		JSONObject jsonItem = new JSONObject(strData);

		iRetCode = jsonItem.getInt("retcode");

		MyRankingAbilityShanghuList list=null;

		// Any retcode other than 1 returns null and stores the server's "info" text; if "info" is
		// absent the lookup throws and the caller turns that into code 2.
		if (iRetCode == 1) {
			list = JsonUtil.fromJson(jsonItem.getString("data"), MyRankingAbilityShanghuList.class);
		} else {
			strErrMsg = jsonItem.getString("info");

		}

		return list;
	}

	@Override
	protected void onPostExecute(MyRankingAbilityShanghuList data) {
		if (!isCancelled() && context != null && context.get() != null) {
			context.get().notifyChange(iRetCode, strErrMsg, data);
		}
	}

}
