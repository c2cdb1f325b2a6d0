/*
 * Resets a password with a phone number, new password and SMS verify code on a background thread.
 * On retcode 1 it stores the returned profile in the UserInfoDataStruct singleton, so the user
 * ends up signed in, and sets the account type. It then reports a code and message to a weakly
 * held INotifyCommon on the UI thread. The outcome code passes from doInBackground to
 * onPostExecute through the iRetCode field.
 */
package com.oblevik.yqtui.auth.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.yqtuiApplication;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassAsyncTask extends AsyncTask<Void, Void, String> {
    private String strUserMobile;
    private String strUserPass;
    private String strUserCode;

	/**
	 * Weak so the task never prolongs the listener's lifetime; a collected listener gets no
	 * callback.
	 */
	private WeakReference<INotifyCommon> context;
    /**
     * -1 before the request runs. Afterwards it is the server retcode, 2 on a JSON parse failure,
     * or 99 when the reply is null or empty.
     */
    private int iRetCode = -1;

	public ResetPassAsyncTask(INotifyCommon context, String strUserMobile, String strUserPass, String strUserCode) {
        this.context = new WeakReference<>(context);
        this.strUserMobile = strUserMobile;
        this.strUserPass = strUserPass;
        this.strUserCode = strUserCode;
    }

	@Override
	protected String doInBackground(Void... params) {
        Map<String, String> mParam = new HashMap<>();
        mParam.put("phone_number", strUserMobile);
        mParam.put("new_password", strUserPass);
        // The new password travels under "new_password", and the SMS code under "verify_code".
        mParam.put("verify_code", strUserCode);
        
        String jsonLoginRetObject;
        if(Constants.HTTPS_OPEN) {
            jsonLoginRetObject = HttpsUtils.sendHttpsPost(Constants.USER_RESET_PASS, mParam, 1);
        } else {
            jsonLoginRetObject = HttpUtils.sendPost(Constants.USER_RESET_PASS, mParam, 1);
        }
        String strMessage;
        if (jsonLoginRetObject != null && !jsonLoginRetObject.equals("")) {
            // Placeholder success code; parseData overwrites it with the server retcode, and a
            // JSONException changes it to 2.
            iRetCode = 1;
            try {
                strMessage = parseData(jsonLoginRetObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strMessage = "用户登录异常";
            }
        } else {
            iRetCode = 99;
            strMessage = "网络异常";
        }
        return strMessage;
	}

    private String parseData(String strData) throws JSONException {
        JSONObject jsonItem = new JSONObject(strData);
        String strMessage;
        iRetCode = jsonItem.getInt("retcode");
        if (iRetCode == 1) {
            // Every field is read before userInfo.login(), so malformed data throws without
            // altering the stored profile.
            JSONObject jsonData = jsonItem.getJSONObject("data");
            int iUserId = jsonData.getInt("user_id");
            String strUserMobile = jsonData.getString("phone_number");
            String strUserName = jsonData.getString("nick_name");
            int iUserSex = jsonData.getInt("sex");
            String strUserRequestCode = jsonData.getString("code");
            int iGold = jsonData.getInt("gold_balance");
            int iParentUserId = jsonData.getInt("parent_user_id");
            int iCredit = jsonData.getInt("is_credit");
            String strParentUserName = jsonData.getString("parent_user_name");
            String strParentPhone = jsonData.getString("parent_phone_number");
            String strParentHeadAddress = jsonData.getString("parent_user_head");
            UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
            
            // Only a subset of the profile is written. Balance, head image, rules and market
            // fields keep their earlier values.
            userInfo.login();
            userInfo.setUserId(iUserId);
            userInfo.setUserPhone(strUserMobile);
            userInfo.setUserNick(strUserName);
            userInfo.setUserSex(iUserSex);
            userInfo.setUserCode(strUserRequestCode);
            userInfo.setUserGold(iGold);
            userInfo.setiParentUserId(iParentUserId);
            userInfo.setStrParentUserName(strParentUserName);
            // The credit state is stored here, before the account-type check that reads it.
            userInfo.setUserCreditState(iCredit);
            userInfo.setStrParentPhone(strParentPhone);
            userInfo.setStrParentHeadAddress(strParentHeadAddress);
            
            // A parent user id above 0 gives type 1. With no parent, is_credit 3 gives 0, and any
            // other value gives -1. For example, parent_user_id 0 with is_credit 1 gives -1.
            if (userInfo.getiParentUserId() > 0)
                yqtuiApplication.setAccountType(1);
            else if (userInfo.getiParentUserId() <= 0 && userInfo.getUserCreditState() == 3)
                    yqtuiApplication.setAccountType(0);
            else
                yqtuiApplication.setAccountType(-1);

            strMessage = "登录成功";
        } else {
            // On a non-1 retcode, nothing is stored and the server's "info" text is returned.
            strMessage = jsonItem.getString("info");
        }
        return strMessage;
    }

	@Override
	protected void onPostExecute(String strResult) {
        // Nothing is delivered after cancellation or once the listener has been collected.
        if (isCancelled()) return;
        if ((context == null) || context.get() == null) return;
        context.get().notifyChange(iRetCode, strResult);
	}
}
