/*
 * Posts a team number and a set of user ids to the VERIFY_APPLY endpoint and reports the outcome
 * to an INotifyCommon listener. The message returned by doInBackground flows through AsyncTask
 * into onPostExecute. The result code travels in the iRetCode field.
 */
package com.oblevik.yqtui.team.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadVerifyInviteFriendsAsyncTask extends AsyncTask<Void, Void, String> {
	private int iRetCode=-1;
	private String strIds;
	private String strTeamNumber;
	private WeakReference<INotifyCommon> context;
	public LoadVerifyInviteFriendsAsyncTask(INotifyCommon context, String strTeamNumber, String strIds) {
		this.context = new WeakReference<>(context);
		this.strTeamNumber=strTeamNumber;
		this.strIds=strIds;
	}
	@Override
	protected String doInBackground(Void... arg0) {
		String strErrMsg;
		String jsonSpreadRetObject;
		Map<String, String> mParam = new HashMap<>();
		mParam.put("team_number", strTeamNumber);  
		// strIds is sent unchanged as user_ids, so any joining of several ids into one string is
		// left to the caller.
		mParam.put("user_ids",strIds);
		if (Constants.HTTPS_OPEN) {
			jsonSpreadRetObject = HttpsUtils.sendHttpsPost(Constants.VERIFY_APPLY, mParam);
		}
		else{
			jsonSpreadRetObject = HttpUtils.sendPost(Constants.VERIFY_APPLY, mParam);
		}

		if (jsonSpreadRetObject!=null&&!jsonSpreadRetObject.equals("")) {
			iRetCode = 1;
			try {
				strErrMsg = parseData(jsonSpreadRetObject);
			} catch (JSONException e) {
				iRetCode=2;
				strErrMsg="添加异常";
			}
		} else {
			iRetCode=99;
			strErrMsg="网络异常";
		} 
		// Becomes the listener's message: empty on success, the server's info on a server error,
		// or a fixed text for network or parse failures.
		return strErrMsg;
	}
	private String parseData(String strData) throws JSONException {
		String strErrMsg;
		JSONObject jsonResult = new JSONObject(strData);
		iRetCode=jsonResult.getInt("retcode");
		if(iRetCode==1){
			// Success always carries an empty message, whatever info the server sent.
			strErrMsg="";
		}else{
			strErrMsg=jsonResult.getString("info");
		}
		return strErrMsg;
	}
	@Override
	protected void onPostExecute(String strErrMsg) {
		// Dropped if cancelled or if the listener is no longer reachable.
		if(!isCancelled() && context != null&&null!=context.get()){
			context.get().notifyChange(iRetCode,strErrMsg);
		}
	}
}
