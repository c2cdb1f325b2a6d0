/*
 * Loads one page of a user's verification statistics for a spread and delivers them to a listener.
 * The request is sent over HTTPS or HTTP according to Constants.HTTPS_OPEN. parseData reads the
 * outer data object, a nested spreadInfo object and a raw verify_list array into a
 * VerifyGroupMyDataDataStruct. Result code and message are stored in fields on the background
 * thread and handed over in onPostExecute on the main thread.
 */
package com.oblevik.yqtui.team.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.team.bean.VerifyGroupMyDataDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifyGroupMyDataList;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtils;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadVerifyGroupMyDataAsyncTask extends AsyncTask<Void, Void, VerifyGroupMyDataDataStruct> {
	/**
	 * The ids and page number are all sent as decimal strings. iRetCode follows the scheme -1
	 * before running, 99 for no reply, 2 for a parse failure, otherwise the server retcode.
	 */
	private int iRetCode=-1,iSpreadId,iUserId,iPage,iTeam,iParentUserId=0;
	private String strErrMsg;
	private WeakReference<INotifyGroupMyDataList> context;

	public LoadVerifyGroupMyDataAsyncTask(INotifyGroupMyDataList context, int iSpreadId, int iUserId,
                                          int iParentUserId, int iTeam, int iPage) {
		this.context = new WeakReference<>(context);
		this.iSpreadId=iSpreadId;
		this.iUserId=iUserId;
		this.iParentUserId=iParentUserId;
		this.iPage=iPage;
		this.iTeam=iTeam;
	}
	@Override
	protected VerifyGroupMyDataDataStruct doInBackground(Void... arg0) {
		VerifyGroupMyDataDataStruct detail=null;
		String jsonVerifyDataRetObject;
		Map<String, String> mParam = new HashMap<>();
		mParam.put("spread_id", String.valueOf(iSpreadId));
		mParam.put("user_id",String.valueOf(iUserId));
		mParam.put("team",String.valueOf(iTeam));
		mParam.put("page",String.valueOf(iPage));
		mParam.put("parent_user_id", String.valueOf(iParentUserId));
		if (Constants.HTTPS_OPEN) {
			jsonVerifyDataRetObject = HttpsUtils.sendHttpsPost(Constants.VERIFY_LIST_STATS, mParam);
		}
		else{
			jsonVerifyDataRetObject = HttpUtils.sendPost(Constants.VERIFY_LIST_STATS, mParam);
		}
		// Logged before the null check, so a failed request logs null.
		LogUtil.i("我的数据 ："+jsonVerifyDataRetObject);
		if (jsonVerifyDataRetObject!=null&&!jsonVerifyDataRetObject.equals("")) {
			iRetCode = 1;
			try {
				detail = parseData(jsonVerifyDataRetObject);
			} catch (JSONException e) {
				iRetCode=2;
				strErrMsg="获取核销详情失败";
			}
		} else {
			iRetCode=99;
			strErrMsg="请求服务器没有响应";
		} 
		return detail;
	}
	private VerifyGroupMyDataDataStruct parseData(String strData) throws JSONException {
		VerifyGroupMyDataDataStruct detail;
		JSONObject jsonResult = new JSONObject(strData);
		iRetCode=jsonResult.getInt("retcode");
		if(iRetCode==1){
			JSONObject jsonData=jsonResult.getJSONObject("data");
			String strName=JsonUtils.getString(jsonData, "nick_name");
			int iTeamScale=JsonUtils.getInt(jsonData, "team_scale");
			
			String strUpdateTime=JsonUtils.getString(jsonData, "renew");
			// spreadInfo is required: if it is missing, getJSONObject throws and the task reports
			// code 2.
			JSONObject jsonDatas=jsonData.getJSONObject("spreadInfo");
			// verify_total comes from the outer data object, not from spreadInfo.
			int iTotal=JsonUtils.getInt(jsonData, "verify_total");
			
			String strSpreadName=JsonUtils.getString(jsonDatas, "spread_name");
			String spreadImg=JsonUtils.getString(jsonDatas,"icon_address");
			
			int iSpreadId=JsonUtils.getInt(jsonDatas, "spread_id");
			
			// The array is handed to the struct unparsed, so its entries are only checked wherever
			// the struct reads them.
			JSONArray jsonArr=JsonUtils.getJSONArray(jsonData,"verify_list");
		
			detail=
					new VerifyGroupMyDataDataStruct(iTotal,iSpreadId,iTeamScale,spreadImg,strSpreadName,strName,strUpdateTime,jsonArr);
		}else{
			// A missing info key throws here, which turns the server's error code into 2.
			strErrMsg=jsonResult.getString("info");
			detail=null;
		}
		return detail;
	}
	@Override
	protected void onPostExecute(VerifyGroupMyDataDataStruct detail) {
		// No callback runs if the task was cancelled or the listener has been collected.
		if(!isCancelled() && context != null&&null!=context.get()){
			context.get().notifyChange(iRetCode,strErrMsg,detail);
		}
	}
}
