/*
 * Requests a verification code for a phone number on a background thread. The integer type is sent
 * alongside the number, and Constants.HTTPS_OPEN picks HTTPS or HTTP. After a non-empty reply is
 * logged, parseData copies its retcode into iRetCode. onPostExecute then passes the code and
 * message to a weakly held listener on the main thread.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码操作
 * 
 * 
 */
public class SendCodeAsyncTask extends AsyncTask<Void, Void, String> {
  private WeakReference<INotifyCommon> context;
  private String strUserMobile = "";
  private int iType = -1;
  // -1 其它异常
  // 1代表获取成功
  // 2获取失败
  // 99网络异常
  private int iRetCode = -1;

  public SendCodeAsyncTask(INotifyCommon context, String strMobile, int iType) {
    this.context = new WeakReference<INotifyCommon>(context);
    this.strUserMobile = strMobile;
    this.iType = iType;
  }

  @Override
  protected String doInBackground(Void... params) {
    Map<String, String> mParam = new HashMap<String, String>();
    mParam.put("phone_number", strUserMobile);
    // The type is sent as its decimal text, e.g. 2 becomes "2".
    mParam.put("type", String.valueOf(iType));

    String jsonCodeRetObject = "";
    if (Constants.HTTPS_OPEN) {
      jsonCodeRetObject = HttpsUtils.sendHttpsPost(Constants.COMMON_SEND_CODE, mParam);
    } else {
      jsonCodeRetObject = HttpUtils.sendPost(Constants.COMMON_SEND_CODE, mParam);
    }
    // Null or empty text yields 99 and the network message without parsing.
    if (jsonCodeRetObject == null || jsonCodeRetObject.equals("")) {
      iRetCode = 99;
      return "网络异常";
    }
    LogUtil.i("获取验证API： " + jsonCodeRetObject);
    // Temporary code; parseData sets the real retcode, and a JSONException sets 2.
    iRetCode = 1;
    try {
      return parseData(jsonCodeRetObject);
    } catch (JSONException e) {
      iRetCode = 2;
      return "获取验证码异常，请重试";
    }
  }

  /**
   * Success returns a fixed success message rather than the server's text; other retcodes return
   * the server's info field.
   */
  private String parseData(String strData) throws JSONException {
    JSONObject jsonItem = new JSONObject(strData);
    iRetCode = jsonItem.getInt("retcode");
    if (iRetCode == 1) {
      return "获取成功";
    } else {
      return jsonItem.getString("info");
    }
  }

  @Override
  protected void onPostExecute(String strResult) {
    // Skips the callback after cancellation or once the listener is collected.
    if (isCancelled() || context == null || context.get() == null) {
      return;
    }
    context.get().notifyChange(iRetCode, strResult);
  }
}
