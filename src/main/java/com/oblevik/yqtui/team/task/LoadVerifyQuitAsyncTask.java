/*
 * Asks the server to quit the spread with the given id and reports the result code and a message
 * to an INotifyCommon listener. The HTTPS or HTTP transport is chosen by Constants.HTTPS_OPEN. The
 * message passes from doInBackground to onPostExecute as the task result, while the code is shared
 * through the iRetCode field.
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

public class LoadVerifyQuitAsyncTask extends AsyncTask<Void, Void, String> {
	private int iRetCode=-1;
	private int iSpreadId;
	private WeakReference<INotifyCommon> context;
	public LoadVerifyQuitAsyncTask(INotifyCommon context,int iSpreadId) {
		this.context = new WeakReference<>(context);
		this.iSpreadId=iSpreadId;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String strErrMsg;
		String jsonSpreadRetObject;
		Map<String, String> mParam = new HashMap<>();
		// The spread id is the only parameter sent.
		mParam.put("spread_id", String.valueOf(iSpreadId));
		if (Constants.HTTPS_OPEN) {
			jsonSpreadRetObject = HttpsUtils.sendHttpsPost(Constants.VERIFY_QUIT, mParam);
		}
		else{
			jsonSpreadRetObject = HttpUtils.sendPost(Constants.VERIFY_QUIT, mParam);
		}

		if (jsonSpreadRetObject!=null&&!jsonSpreadRetObject.equals("")) {
			iRetCode = 1;
			try {
				strErrMsg = parseData(jsonSpreadRetObject);
			} catch (JSONException e) {
				iRetCode=2;
				strErrMsg="退出失败";
			}
		} else {
			iRetCode=99;
			strErrMsg="服务器连接失败";
		} 
		// Either empty on success, the server's info, or a fixed failure text; 99 marks no reply
		// and 2 a parse failure.
		return strErrMsg;
	}
	private String parseData(String strData) throws JSONException {
		String strErrMsg;
		JSONObject jsonResult = new JSONObject(strData);
		iRetCode=jsonResult.getInt("retcode");
		// Any retcode other than 1 takes the server's info as the message; if info is missing,
		// getString throws and the code becomes 2.
		if(iRetCode==1){
			strErrMsg="";
		}else{
			strErrMsg=jsonResult.getString("info");
		}
		return strErrMsg;
	}
	@Override
	protected void onPostExecute(String strErrMsg) {
		// Skipped when cancelled or when the listener has been garbage collected.
		if(!isCancelled() && context != null&&null!=context.get()){
			context.get().notifyChange(iRetCode,strErrMsg);
		}
	}
}
