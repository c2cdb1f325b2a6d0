/*
 * Fetches the user's current state with an empty-body POST to MY_STATE, over HTTPS or HTTP
 * according to Constants.HTTPS_OPEN. parseData turns the reply's data object into a map: gold
 * balance, three Boolean flags and two raw counts. doInBackground returns that map, or null on any
 * failure. onPostExecute passes the code, the error message and the map to the weakly held
 * listener.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.my.interfaces.INotifyMyState;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刷新账户信息
 */
public class ApplyMyStateAsyncTask extends AsyncTask<Void,Void,Map<String, Object>> {
	private WeakReference<INotifyMyState> context;

	private int iRetCode = -1;
	private String strErrMsg;

	public ApplyMyStateAsyncTask(INotifyMyState context){
		this.context = new WeakReference<INotifyMyState>(context);
	}

	@Override
	protected Map<String, Object> doInBackground(Void... arg0) {
		Map<String, Object> mState = null;
		String jsonCodeRetObject = null;

		if(Constants.HTTPS_OPEN){
			// Sends an empty string as the body; this endpoint needs no parameters.
			jsonCodeRetObject = HttpsUtils.sendHttpsPost(Constants.MY_STATE,"");
		}else{
			jsonCodeRetObject = HttpUtils.sendPost(Constants.MY_STATE,"");
		}

		// A null or empty reply gives code 99 and a null map.
		if(jsonCodeRetObject == null || jsonCodeRetObject.equals("")){
			iRetCode = 99;
			strErrMsg = "网络异常";
			return null;
		}

		iRetCode = 1;
		try{
			mState = parseData(jsonCodeRetObject);
		}catch(JSONException ex){
			// A missing key anywhere in data or flags throws and lands here, so partial results
			// are never delivered.
			iRetCode = 2;
			strErrMsg = "更新状态异常，请重试";
		}

		return mState;
	}

	/**
	 * 返回状态信息
	 * @param strData
	 * @return
	 */
	private Map<String, Object> parseData(String strData) throws JSONException{
		Map<String, Object> mParam = new HashMap<String, Object>();

		JSONObject jsonItem = new JSONObject(strData);
		iRetCode = jsonItem.getInt("retcode");
		// Success needs data.gold_balance and all five fields of data.flags; any absent one aborts
		// the whole parse.
		if(iRetCode == 1) {
			JSONObject jsonData = jsonItem.getJSONObject("data");
			JSONObject jsonFlags = jsonData.getJSONObject("flags");
			int iUserGold = jsonData.getInt("gold_balance");
            int iNewMessage = jsonFlags.getInt("message_flag");
            int iNewTask = jsonFlags.getInt("task_flag");
            int iNewSpread = jsonFlags.getInt("spread_flag");
            int iFriendApply = jsonFlags.getInt("friend_apply");
            int iTeamApply = jsonFlags.getInt("team_apply");

            // user_gold is stored as an Integer, so readers of the map must cast accordingly.
            mParam.put("user_gold", iUserGold);
			// The message, task and spread flags become Booleans that are true only when the
			// server value is 2, for example 2 gives true and 1 gives false.
			mParam.put("message_flag", iNewMessage == 2);
			mParam.put("task_flag", iNewTask == 2);
			mParam.put("spread_flag", iNewSpread == 2);
			// friend_apply and team_apply are kept as raw Integers, not turned into Booleans like
			// the flags above.
			mParam.put("friend_apply", iFriendApply);
			mParam.put("team_apply", iTeamApply);
		}else{
			// For a non-1 retcode the info text is saved and a null map is returned.
			strErrMsg = jsonItem.getString("info");
			return null;
		}
		return mParam;
	}

	@Override
	protected void onPostExecute(Map<String, Object> mResult){
		// Skips the callback when the task was cancelled or the listener has been collected.
		if(isCancelled() || context == null || context.get() == null){
			return;
		}

		context.get().notifyChange(iRetCode, strErrMsg, mResult);
	}
}
