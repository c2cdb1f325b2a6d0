/*
 * Fetches the verification details of one team by its team number and hands them to a listener.
 * doInBackground posts the team number over HTTPS or plain HTTP, chosen by Constants.HTTPS_OPEN.
 * parseData turns a successful reply into a VerifyGroupDetailDataStruct. The result code and error
 * message live in fields written on the background thread and read in onPostExecute on the main
 * thread. onPostExecute passes code, message and detail to the listener, with detail null on any
 * failure.
 */
package com.oblevik.yqtui.team.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.team.bean.VerifyGroupDetailDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifyGroupDetail;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtils;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadVerifyGroupDetailAsyncTask extends AsyncTask<Void, Void, VerifyGroupDetailDataStruct> {
	/**
	 * Code reported to the listener: -1 before the request runs, 99 for a null or empty reply, 2
	 * when the reply cannot be parsed, otherwise the server's retcode.
	 */
	private int iRetCode=-1;
	private String strTeamNumber;
	private String strErrMsg;
	/**
	 * Held weakly so a pending request does not keep the listener alive; once the listener is
	 * collected the callback is dropped.
	 */
	private WeakReference<INotifyGroupDetail> context;
	
	public LoadVerifyGroupDetailAsyncTask(INotifyGroupDetail context, String strTeamNumber) {
		this.context = new WeakReference<>(context);
		this.strTeamNumber=strTeamNumber;
	}
	@Override
	protected VerifyGroupDetailDataStruct doInBackground(Void... arg0) {
		VerifyGroupDetailDataStruct detail=null;
		String jsonGroupDetailRetObject;
		Map<String, String> mParam = new HashMap<>();
		mParam.put("team_number", strTeamNumber);  
		if (Constants.HTTPS_OPEN) {
			jsonGroupDetailRetObject = HttpsUtils.sendHttpsPost(Constants.VERIFY_GROUP_DETAIL, mParam);
		}
		else{
			jsonGroupDetailRetObject = HttpUtils.sendPost(Constants.VERIFY_GROUP_DETAIL, mParam);
		}

		if (jsonGroupDetailRetObject!=null&&!jsonGroupDetailRetObject.equals("")) {
			LogUtil.i("加入团队 API " + jsonGroupDetailRetObject);
			// Provisional only: parseData overwrites it with the server retcode, or the catch
			// below sets 2 if parsing fails.
			iRetCode = 1;
			try {
				detail = parseData(jsonGroupDetailRetObject);
			} catch (JSONException e) {
				iRetCode=2;
				strErrMsg="获取核销详情失败";
			}
		} else {
			iRetCode=99;
			strErrMsg="网络异常";
		} 
		return detail;
	}
	private VerifyGroupDetailDataStruct parseData(String strData) throws JSONException {
		VerifyGroupDetailDataStruct detail;
		JSONObject jsonResult = new JSONObject(strData);
		// Any retcode other than 1 takes the error branch and yields a null detail. A retcode
		// stored here is replaced by 2 if a later read in this method throws.
		iRetCode=jsonResult.getInt("retcode");
		if(iRetCode==1){
			JSONObject jsonData=jsonResult.getJSONObject("data");
			int iSpreadId=JsonUtils.getInt(jsonData, "spread_id");
			String strName=JsonUtils.getString(jsonData, "spread_name");
			int iProgressStatus=JsonUtils.getInt(jsonData, "progress_status");
	 		String strSpreadIcon=JsonUtils.getString(jsonData, "icon_address");
			String strTeamNumber=JsonUtils.getString(jsonData, "team_number");
			int iTeamScale=JsonUtils.getInt(jsonData, "team_scale");
			int iJoinStatus=JsonUtils.getInt(jsonData, "join_status");
			String strPhone=JsonUtils.getString(jsonData, "phone_number");
			String strOwnerHead=JsonUtils.getString(jsonData, "head_address");
			String strOwnerName=JsonUtils.getString(jsonData, "parent_user_name");
			int iOwnerId=JsonUtils.getInt(jsonData, "team_user_id");
			int iCreditType=JsonUtils.getInt(jsonData, "credit_type");

			String strSpreadTime=JsonUtils.getString(jsonData,"expires_time");
			String strSpreadPlace=JsonUtils.getString(jsonData,"extension_place");
			int iApplyCheck=JsonUtils.getInt(jsonData,"apply_check");
			
			detail=new VerifyGroupDetailDataStruct(iSpreadId, strName,
					iProgressStatus, strSpreadIcon,
					strTeamNumber,
					iTeamScale,
					iJoinStatus,
					strPhone,
					strOwnerHead,
					strOwnerName,
					strSpreadTime,
					strSpreadPlace,iOwnerId,iCreditType,iApplyCheck);
		}else{
			// If the info key is missing, getString throws JSONException, so the caller reports
			// code 2 instead of the server's code.
			strErrMsg=jsonResult.getString("info");
			detail=null;
		}
		return detail;
	}
	@Override
	protected void onPostExecute(VerifyGroupDetailDataStruct detail) {
		// Skipped when the task was cancelled or the weakly held listener has already been garbage
		// collected.
		if(!isCancelled() && context != null&&null!=context.get()){
			context.get().notifyChange(iRetCode,strErrMsg,detail);
		}
	}
}
