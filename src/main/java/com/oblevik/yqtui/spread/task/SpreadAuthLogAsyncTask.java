/*
 * Sends the spread id to the spread-auth-detail endpoint on a background thread, using HTTPS or
 * HTTP as Constants.HTTPS_OPEN selects. It parses the JSON reply into a SpreadAuthDataStruct and
 * passes a result code, an error message and the data to a weakly held listener on the UI thread.
 * The listener receives the server's retcode, 2 when the reply cannot be parsed, or 99 when no
 * reply body came back.
 */
package com.oblevik.yqtui.spread.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.spread.bean.SpreadAuthDataStruct;
import com.oblevik.yqtui.spread.interfaces.INotifySpreadAuthDetail;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpreadAuthLogAsyncTask extends AsyncTask<Void, Void, SpreadAuthDataStruct> {

	/**
	 * Held weakly so a pending request does not keep the listener from being garbage-collected.
	 */
	private WeakReference<INotifySpreadAuthDetail> context;
	
	/**
	 * Every path through doInBackground overwrites this initial -1 before onPostExecute reads it.
	 */
	private int iRetCode = -1;
	private String  strErrMsg;
	private int iSpreadId;
	
	public SpreadAuthLogAsyncTask(INotifySpreadAuthDetail context, int iSpreadId){
		this.context = new WeakReference<INotifySpreadAuthDetail>(context);
		this.iSpreadId = iSpreadId;
	}
	
	@Override
	protected SpreadAuthDataStruct doInBackground(Void... params) {
		SpreadAuthDataStruct authData = null;
		Map<String, String> mParam;
		String jsonAppRetObject;
		mParam = new HashMap<String, String>();
		mParam.put("spread_id", String.valueOf(iSpreadId));
		
		if (Constants.HTTPS_OPEN){
			jsonAppRetObject = HttpsUtils.sendHttpsPost(Constants.SPREAD_AUTH_DETAIL, mParam);
		}
		else{
			jsonAppRetObject = HttpUtils.sendPost(Constants.SPREAD_AUTH_DETAIL, mParam);
		}
		
		// A null or empty reply is treated as a network failure, code 99, and authData stays null.
		if (jsonAppRetObject != null && !jsonAppRetObject.equals("")){
		    try {
		       authData = parseData(jsonAppRetObject);
		    }
		    catch (JSONException e){
		       // Any JSONException, including a missing "data", "info" or "msg" after retcode 1
		       // was already read, replaces the code with 2.
		       this.iRetCode = 2;
		       strErrMsg = "获取任务数据失败";
		    }
		}
		else{
			this.iRetCode = 99;
			strErrMsg = "网络异常";
		}
		return authData;
	}
	
	private SpreadAuthDataStruct parseData(String strData) throws JSONException{
		JSONObject jsonDetail;
		JSONObject jsonData;
		JSONObject jsonItem = new JSONObject(strData);
		SpreadAuthDataStruct authData = null;
		JSONArray jsonMessage;

		// The retcode is stored first, so a non-1 code reaches the listener with the server's
		// "info" text as the message.
		iRetCode = jsonItem.getInt("retcode");
		if (iRetCode == 1){
			jsonData = jsonItem.getJSONObject("data");
			jsonDetail = jsonData.getJSONObject("info");
			jsonMessage = jsonData.getJSONArray("msg");
			
			authData = new SpreadAuthDataStruct(jsonDetail, jsonMessage);
		}
		else{	
			strErrMsg = jsonItem.getString("info");
		}
		
		return authData;
	}
	
	@Override
	protected void onPostExecute(SpreadAuthDataStruct authData){
		// A cancelled task, or a listener that has been collected, gets no callback.
		if (!isCancelled()){
			if (context != null && context.get() != null){
			    context.get().notifyChange(iRetCode, strErrMsg, authData);
			}
		}
	}
}
