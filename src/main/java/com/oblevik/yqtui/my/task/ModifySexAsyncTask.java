/*
 * Submits the user's sex code to the edit-sex endpoint on a background thread and reports the
 * result to a weakly held listener. The request goes over HTTPS or HTTP according to
 * Constants.HTTPS_OPEN. parseData sets iRetCode from the reply, and onPostExecute delivers the
 * code and message on the main thread.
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
 * 修改性别
 *
 *
 */
public class ModifySexAsyncTask extends AsyncTask<Void, Void, String> {
    private WeakReference<INotifyCommon> context;
    private int iSex = -1;
    // -1 其它异常
    // 1代表获取成功
    // 2获取失败
    // 99网络异常
    private int iRetCode = -1;

    public ModifySexAsyncTask(INotifyCommon context, int iSex) {
	this.context = new WeakReference<INotifyCommon>(context);
	this.iSex = iSex;
    }

    @Override
    protected String doInBackground(Void... params) {
	Map<String, String> mParam = new HashMap<String, String>();
	// Sent as a decimal string, e.g. 1 becomes "1".
	mParam.put("sex", String.valueOf(iSex));

	String jsonCodeRetObject = "";
	if (Constants.HTTPS_OPEN) {
	    jsonCodeRetObject = HttpsUtils.sendHttpsPost(Constants.MY_EDIT_SEX, mParam);
	} else {
	    jsonCodeRetObject = HttpUtils.sendPost(Constants.MY_EDIT_SEX, mParam);
	}
	// An empty or null reply is reported as 99 without parsing.
	if (jsonCodeRetObject == null || jsonCodeRetObject.equals("")) {
	    iRetCode = 99;
	    return "网络异常";
	}
	// Overwritten by parseData's retcode, or by 2 if the JSON cannot be read.
	iRetCode = 1;
	try {
	    return parseData(jsonCodeRetObject);
	} catch (JSONException e) {
	    iRetCode = 2;
	    return "修改用户性别异常，请重试";
	}
    }

    /**
     * Success returns the submitted code as a string; failure returns the server's info text.
     */
    private String parseData(String strData) throws JSONException {
	JSONObject jsonItem = new JSONObject(strData);
	iRetCode = jsonItem.getInt("retcode");
	if (iRetCode == 1) {
	    return String.valueOf(iSex);
	} else {
	    return jsonItem.getString("info");
	}
    }

    @Override
    protected void onPostExecute(String strResult) {
	// Only delivers while the task is live and the listener still exists.
	if (isCancelled() || context == null || context.get() == null) {
	    return;
	}
	context.get().notifyChange(iRetCode, strResult);
    }
}
