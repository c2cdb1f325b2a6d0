/*
 * Applies to join a team for a spread and reports the retcode, the server message and the returned
 * join status to the listener. The request goes over HTTPS or HTTP per Constants.HTTPS_OPEN.
 * parseData fills iRetCode and intReturnStatus on the background thread, and onPostExecute reads
 * both on the main thread.
 */
package com.oblevik.yqtui.team.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.global.interfaces.INotifyCommonApplyJoinTeam;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadVerifyJoinTeamAsyncTask extends AsyncTask<Void, Void, String> {
	private int iRetCode=-1;
	private String strTeamNumber;
	private int iSpreadId;
	private WeakReference<INotifyCommonApplyJoinTeam> context;
	/**
	 * Remains 0 when the reply is missing or cannot be parsed.
	 */
	private int intReturnStatus = 0;// 后端返回的申请加入团队的状态

	public LoadVerifyJoinTeamAsyncTask(INotifyCommonApplyJoinTeam context, String strTeamNumber, int iSpreadId) {
		this.context = new WeakReference<>(context);
		this.strTeamNumber=strTeamNumber;
		this.iSpreadId=iSpreadId;
	}
	@Override
	protected String doInBackground(Void... arg0) {
		String strErrMsg;
		String jsonSpreadRetObject;
		Map<String, String> mParam = new HashMap<>();
		mParam.put("team_number", strTeamNumber);  
		mParam.put("spread_id", String.valueOf(iSpreadId));
		if (Constants.HTTPS_OPEN) {
			jsonSpreadRetObject = HttpsUtils.sendHttpsPost(Constants.VERIFY_TEAM_JOIN, mParam);
		}
		else{
			jsonSpreadRetObject = HttpUtils.sendPost(Constants.VERIFY_TEAM_JOIN, mParam);
		}
		LogUtil.i("申请加入推广任务API:"+jsonSpreadRetObject);

		// Unlike the sibling tasks, iRetCode is not preset to 1 here; it stays -1 until parseData
		// reads retcode.
		if (jsonSpreadRetObject!=null&&!jsonSpreadRetObject.equals("")) {
			try {
				strErrMsg = parseData(jsonSpreadRetObject);
			} catch (JSONException e) {
				// The parse-failure code here is -2, not the 2 used by the sibling tasks.
				iRetCode=-2;
				strErrMsg="添加异常";
			}
		} else {
			iRetCode=99;
			strErrMsg="服务器返回数据错误";
		} 
		return strErrMsg;
	}
	private String parseData(String strData) throws JSONException {
		JSONObject jsonResult = new JSONObject(strData);
		iRetCode=jsonResult.getInt("retcode");
		// data.status and info are read whatever retcode says. A reply lacking them throws and is
		// reported as -2, even when retcode was 1.
		JSONObject jsonData=jsonResult.getJSONObject("data");
		intReturnStatus = jsonData.getInt("status");

		// info is returned on success as well, so the listener always receives the server's
		// message.
		return jsonResult.getString("info");
	}
	@Override
	protected void onPostExecute(String strErrMsg) {
		if(!isCancelled() && context != null&&null!=context.get()){
			context.get().notifyChange(iRetCode,strErrMsg,intReturnStatus);
		}
	}
}
