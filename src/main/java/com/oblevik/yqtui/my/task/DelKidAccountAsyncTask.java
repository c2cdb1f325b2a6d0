/*
 * Posts a request to remove a child account, identified by the user's phone, a verification code
 * and the child's phone. Constants.HTTPS_OPEN decides whether it goes over HTTPS or HTTP. The
 * server's retcode and info text go to a weakly held listener on the UI thread.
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

public class DelKidAccountAsyncTask extends AsyncTask<Void, Void, String> {

    private WeakReference<INotifyCommon> context;
    private int iRetCode = -1;

    private String strUserMobile;
    private String iVerifyCode = "";
    private String strKidPhone;

    /**
     * The constructor takes the child phone before the code, while the fields and request keys
     * list the code second.
     */
    public DelKidAccountAsyncTask(INotifyCommon context, String strUserMobile, String strKidPhone, String iVerifyCode){
        super();
        this.context = new WeakReference<>(context);
        this.strUserMobile = strUserMobile;
        this.iVerifyCode = iVerifyCode;
        this.strKidPhone = strKidPhone;
    }

    @Override
    protected String doInBackground(Void... params) {

        String strResult = "";
        Map<String, String> mParam = new HashMap<>();
        mParam.put("phone_number", strUserMobile);
        mParam.put("verify_code", iVerifyCode);
        mParam.put("child_phone_number", strKidPhone);

        // HTTPS_OPEN picks the transport, and both helpers take the same URL and parameter map.
        if(Constants.HTTPS_OPEN) {
            strResult = HttpsUtils.sendHttpsPost(Constants.USER_DEL_KID_ACCOUNT, mParam);
        }
        else {
            strResult = HttpUtils.sendPost(Constants.USER_DEL_KID_ACCOUNT, mParam);
        }

        // iRetCode is set to 1 first, and then parseData replaces it with the server's retcode. If
        // parsing fails, the code becomes 2 with a fixed error text. An empty or null reply
        // becomes 99.
        if(strResult != null && ! strResult.equals("")){
            LogUtil.i("删除子帐号API： " + strResult);
            iRetCode = 1;
            try {
                strResult = parseData(strResult);
            }catch (JSONException e){
                iRetCode = 2;
                strResult = "获取验证码异常，请重试";
            }
        }else{
            iRetCode = 99;
            strResult = "网络异常";
        }
        return strResult;
    }

    /**
     * Both branches return "info", so the listener gets the server's text for success and failure
     * alike; a missing "retcode" or "info" throws.
     */
    private String parseData(String strData) throws JSONException{
        String strResult = "";
        JSONObject jsonItem = new JSONObject(strData);
        iRetCode = jsonItem.getInt("retcode");
        if(iRetCode == 1){
            strResult = jsonItem.getString("info");
        }else{
            strResult = jsonItem.getString("info");
        }
        return strResult;
    }

    /**
     * Skipped if the task was cancelled or the listener is gone.
     */
    protected void onPostExecute(String result) {
        if (!isCancelled() && context != null && context.get() != null) {
            context.get().notifyChange(iRetCode, result);
        }
    }
}
