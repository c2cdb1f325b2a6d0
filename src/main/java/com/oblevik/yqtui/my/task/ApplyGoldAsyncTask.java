/*
 * Submits a gold withdrawal request on a background thread. The gold amount, account id and
 * password are posted to MY_GOLD_APPLY over HTTPS or HTTP according to Constants.HTTPS_OPEN.
 * doInBackground returns the message that onPostExecute forwards, together with the result code,
 * to the weakly held listener. A success message is empty; failures carry the server's info text
 * or a local error text.
 */
package com.oblevik.yqtui.my.task;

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

/**
 * 账户金币申请
 */
public class ApplyGoldAsyncTask extends AsyncTask<Void,Void,String> {
	private WeakReference<INotifyCommon> context;

	private int iRetCode = -1;
	private float fGold;
	private int iAccountNumber;
	private String strPass;

	public ApplyGoldAsyncTask(INotifyCommon context, float type, int account, String pass){
		this.context = new WeakReference<INotifyCommon>(context);
		// The float passed as type is stored as the gold amount sent in the request.
		this.fGold = type;
		this.iAccountNumber = account;
		this.strPass = pass;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String jsonCodeRetObject = null;

		Map <String, String> mParam = new HashMap<String, String>();
		// String.valueOf on a float always keeps a decimal point, so 10 is sent as "10.0".
		mParam.put("gold_number", String.valueOf(fGold));
		mParam.put("account_id", String.valueOf(iAccountNumber));
		mParam.put("password", strPass);

		if(Constants.HTTPS_OPEN){
			jsonCodeRetObject = HttpsUtils.sendHttpsPost(Constants.MY_GOLD_APPLY, mParam);
		}else{
			jsonCodeRetObject = HttpUtils.sendPost(Constants.MY_GOLD_APPLY, mParam);
		}

		// A null or empty reply is reported as code 99 with a network-error message.
		if(jsonCodeRetObject == null || jsonCodeRetObject.equals("")){
			iRetCode = 99;
			return "网络异常";
		}

		iRetCode = 1;
		String strMsg;
		try {
			strMsg = parseData(jsonCodeRetObject);
		}catch(JSONException ex){
			// A malformed reply or a missing retcode or info key gives code 2 and a retry message.
			iRetCode = 2;
			return "申请提现异常，请重试";
		}

		return strMsg;
	}

	/**
	 * 返回数据数据
	 * @param strData
	 */
	private String parseData(String strData) throws JSONException{
		JSONObject jsonItem = new JSONObject(strData);
		iRetCode = jsonItem.getInt("retcode");
		// Returns an empty string for retcode 1; for any other code the info field must exist, or
		// a JSONException is thrown.
		return iRetCode == 1 ? "" : jsonItem.getString("info");
	}

	@Override
	protected void onPostExecute(String strResult){
		// Does nothing if the task was cancelled or the listener has been collected.
		if(isCancelled() || context == null || context.get() == null){
			return;
		}

		context.get().notifyChange(iRetCode, strResult);
	}
}
