/*
 * Sends a new nickname to the edit-nick endpoint on a background thread and reports the outcome to
 * a weakly held listener. Constants.HTTPS_OPEN chooses between HTTPS and HTTP. doInBackground
 * posts the nickname, parseData reads the retcode into iRetCode, and onPostExecute passes that
 * code and the message to notifyChange on the main thread.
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
 * 修改昵称操作
 *
 *
 */
public class ModifyNickAsyncTask extends AsyncTask<Void, Void, String> {
    private WeakReference<INotifyCommon> context;
    private String strUserNick = "";
    // -1 其它异常
    // 1代表获取成功
    // 2获取失败
    // 99网络异常
    private int iRetCode = -1;

    public ModifyNickAsyncTask(INotifyCommon context, String strNick) {
	this.context = new WeakReference<INotifyCommon>(context);
	this.strUserNick = strNick;
    }

    @Override
    protected String doInBackground(Void... params) {
	Map<String, String> mParam = new HashMap<String, String>();
	mParam.put("nick_name", strUserNick);

	String jsonCodeRetObject = "";
	if (Constants.HTTPS_OPEN) {
	    jsonCodeRetObject = HttpsUtils.sendHttpsPost(Constants.MY_EDIT_NICK, mParam);
	} else {
	    jsonCodeRetObject = HttpUtils.sendPost(Constants.MY_EDIT_NICK, mParam);
	}
	// Null or empty text means no usable reply: code 99, no parsing.
	if (jsonCodeRetObject == null || jsonCodeRetObject.equals("")) {
	    iRetCode = 99;
	    return "网络异常";
	}
	// Placeholder replaced by the reply's retcode; a JSONException sets 2 instead.
	iRetCode = 1;
	try {
	    return parseData(jsonCodeRetObject);
	} catch (JSONException e) {
	    iRetCode = 2;
	    return "修改用户昵称异常，请重试";
	}
    }

    /**
     * On retcode 1 the submitted nickname is echoed back; otherwise the server's info message is
     * returned.
     */
    private String parseData(String strData) throws JSONException {
	JSONObject jsonItem = new JSONObject(strData);
	iRetCode = jsonItem.getInt("retcode");
	if (iRetCode == 1) {
	    return strUserNick;
	} else {
	    return jsonItem.getString("info");
	}
    }

    @Override
    protected void onPostExecute(String strResult) {
	// Drops the result when cancelled or when the listener is gone.
	if (isCancelled() || context == null || context.get() == null) {
	    return;
	}
	context.get().notifyChange(iRetCode, strResult);
    }
}
