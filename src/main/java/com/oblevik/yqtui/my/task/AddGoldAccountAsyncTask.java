/*
 * Registers a withdrawal account with the server on a background thread and returns a local
 * account item for it. The pay type, account and name are posted to MY_ACCOUNT_ADD over HTTPS or
 * HTTP according to Constants.HTTPS_OPEN. parseData reads retcode. On success it builds the item
 * from the server-assigned id and the constructor's own values; otherwise it stores the server's
 * info text. onPostExecute passes code, message and item to the weakly held listener, and the item
 * is null on any failure.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.my.bean.MyAccountItemDataStruct;
import com.oblevik.yqtui.my.interfaces.INotifyAccountAdd;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加提现账户
 */
public class AddGoldAccountAsyncTask extends AsyncTask<Void,Void,MyAccountItemDataStruct> {
	private WeakReference<INotifyAccountAdd> context;

	private int iRetCode = -1;
	private String strErrMsg;
	private int iType;
	private String strAccount;
	private String strName;

	public AddGoldAccountAsyncTask(INotifyAccountAdd context, String strAccount, String strName, int iType){
		this.context = new WeakReference<INotifyAccountAdd>(context);
		this.strAccount = strAccount;
		this.strName = strName;
		this.iType = iType;
	}

	@Override
	protected MyAccountItemDataStruct doInBackground(Void... arg0) {
		MyAccountItemDataStruct account = null;
		String jsonCodeRetObject = null;

		Map <String, String> mParam = new HashMap<String, String>();
		// The int type is sent as its decimal string, for example 2 becomes "2".
		mParam.put("pay_type", String.valueOf(iType));
		mParam.put("account", strAccount);
		mParam.put("goodField", strName);

		if(Constants.HTTPS_OPEN){
			jsonCodeRetObject = HttpsUtils.sendHttpsPost(Constants.MY_ACCOUNT_ADD, mParam);
		}else{
			jsonCodeRetObject = HttpUtils.sendPost(Constants.MY_ACCOUNT_ADD, mParam);
		}

		// An empty or null reply is reported as code 99 and returns no account.
		if(jsonCodeRetObject == null || jsonCodeRetObject.equals("")){
			iRetCode = 99;
			strErrMsg = "网络异常";
			return null;
		}

		iRetCode = 1;

		try {
			account = parseData(jsonCodeRetObject);
		}catch(JSONException ex){
			// A JSON error keeps account null and reports code 2, so the listener sees a null item
			// with this message.
			iRetCode = 2;
			strErrMsg = "添加账号信息异常，请重试";
		}

		return account;
	}

	/**
	 * 获取提现账户的信息
	 * @param strData
	 */
	private MyAccountItemDataStruct parseData(String strData) throws JSONException{
		List<MyAccountItemDataStruct> listItem = new ArrayList<MyAccountItemDataStruct>();

		JSONObject jsonItem = new JSONObject(strData);
		// Overwrites the provisional code 1 with the server's value, so any non-1 retcode reaches
		// the listener unchanged.
		iRetCode = jsonItem.getInt("retcode");
		if(iRetCode == 1) {
			// Only the id comes from the server; a success reply without data.id throws and is
			// reported as code 2.
			int iId = jsonItem.getJSONObject("data").getInt("id");
			MyAccountItemDataStruct account = new MyAccountItemDataStruct(iId, iType, strAccount, strName);
			return account;
		}else{
			// On failure strErrMsg is set from info and null is returned; on success strErrMsg
			// stays null.
			strErrMsg = jsonItem.getString("info");
		}

		return null;
	}

	@Override
	protected void onPostExecute(MyAccountItemDataStruct account){
		// Drops the result if the task was cancelled or the listener was collected.
		if(isCancelled() || context == null || context.get() == null){
			return;
		}

		context.get().notifyChange(iRetCode, strErrMsg, account);
	}
}
