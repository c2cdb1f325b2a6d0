/*
 * Registers an account by posting phone number, password, SMS verify code and invitation code on a
 * background thread. When the server returns retcode 1, it loads the returned profile into the
 * UserInfoDataStruct singleton and sets the application account type, as login does. It then
 * reports a code and message to a weakly held INotifyCommon on the UI thread. The iRetCode field
 * carries the outcome from doInBackground to onPostExecute.
 */
package com.oblevik.yqtui.auth.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.LogUtil;
import com.oblevik.yqtui.yqtuiApplication;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAsyncTask extends AsyncTask<Void, Void, String> {
    private String strUserMobile;
    private String strUserPass;
    private String strUserVerifyCode;
    private String strUserRequestCode;

	/**
	 * Weak reference, so a listener that has gone away is not kept alive and simply receives
	 * nothing.
	 */
	private WeakReference<INotifyCommon> context;
    /**
     * -1 until the request runs. Afterwards it is the server retcode, 2 for unparsable JSON, or 99
     * for a null or empty reply.
     */
    private int iRetCode = -1;

	public RegisterAsyncTask(INotifyCommon context, String strUserMobile, String strUserPass, String strUserVerifyCode, String strUserRequestCode) {
        this.context = new WeakReference<>(context);
        this.strUserMobile = strUserMobile;
        this.strUserPass = strUserPass;
        this.strUserVerifyCode = strUserVerifyCode;
        this.strUserRequestCode = strUserRequestCode;
	}

	@Override
	protected String doInBackground(Void... params) {
        Map<String, String> mParam = new HashMap<>();
        mParam.put("phone_number", strUserMobile);
        mParam.put("password", strUserPass);
        mParam.put("verify_code", strUserVerifyCode);
        // The invitation code is sent under the "invited_code" key.
        mParam.put("invited_code", strUserRequestCode);

        String jsonLoginRetObject;
        if(Constants.HTTPS_OPEN) {
            jsonLoginRetObject = HttpsUtils.sendHttpsPost(Constants.USER_REGISTER, mParam, 1);
        } else {
            jsonLoginRetObject = HttpUtils.sendPost(Constants.USER_REGISTER, mParam, 1);
        }
        String strMessage;
        if (jsonLoginRetObject != null && !jsonLoginRetObject.equals("")) {
            // Logs the raw registration reply.
            LogUtil.i("注册接口返回数据:   " + jsonLoginRetObject);
            // Provisional success code, replaced by the server retcode in parseData or by 2 if
            // parsing throws.
            iRetCode = 1;
            try {
                strMessage = parseData(jsonLoginRetObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strMessage = "注册异常，请重试！";
            }
        } else {
            iRetCode = 99;
            strMessage = "服务器无响应";
        }
        return strMessage;
	}

    private String parseData(String strData) throws JSONException {
        JSONObject jsonItem = new JSONObject(strData);
        String strMessage;
        iRetCode = jsonItem.getInt("retcode");
        if (iRetCode == 1) {
            // All getter reads below finish before userInfo.login(). A missing key therefore
            // aborts with JSONException before any profile field changes.
            JSONObject jsonData = jsonItem.getJSONObject("data");
            int iUserId = jsonData.getInt("user_id");
            String strUserMobile = jsonData.getString("phone_number");
            String strUserName = jsonData.getString("nick_name");
            double dChargeMoney = jsonData.getDouble("charge_money");
            int iUserSex = jsonData.getInt("sex");
            String strUserRequestCode = jsonData.getString("code");
            int iGold = jsonData.getInt("gold_balance");
            
            // The two ranking rules come from a nested "rule" object inside "data".
            JSONObject jsonRule = jsonData.getJSONObject("rule");
            String strAbilityRankRule = jsonRule.getString("shili_rank_rule");
            String strDataRankRule = jsonRule.getString("data_rank_rule");
            
            int iParentUserId = jsonData.getInt("parent_user_id");
            String strParentUserName = jsonData.getString("parent_user_name");
            String strParentPhone = jsonData.getString("parent_phone_number");
            String strParentHeadAddress = jsonData.getString("parent_user_head");
            
            UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
            // Copies a smaller field set than login: head image, credit state, market fields and
            // team count are not written here.
            userInfo.login();
            userInfo.setUserId(iUserId);
            userInfo.setdBalance(dChargeMoney);
            userInfo.setUserPhone(strUserMobile);
            userInfo.setUserNick(strUserName);
            userInfo.setUserSex(iUserSex);
            userInfo.setUserCode(strUserRequestCode);
            userInfo.setUserGold(iGold);
            userInfo.setStrAbilityRankRule(strAbilityRankRule);
            userInfo.setStrDataRankRule(strDataRankRule);
            userInfo.setiParentUserId(iParentUserId);
            userInfo.setStrParentUserName(strParentUserName);
            userInfo.setStrParentPhone(strParentPhone);
            userInfo.setStrParentHeadAddress(strParentHeadAddress);

            // The rule is parent id above 0 gives 1, otherwise credit state 3 gives 0, otherwise
            // -1. This reply's credit state is never copied, so the check uses whatever value the
            // singleton holds after login().
            if (userInfo.getiParentUserId() > 0)
                yqtuiApplication.setAccountType(1);
            else if (userInfo.getiParentUserId() <= 0 && userInfo.getUserCreditState() == 3)
                    yqtuiApplication.setAccountType(0);
            else
                yqtuiApplication.setAccountType(-1);

            strMessage = "注册成功";
        } else {
            // On a non-1 retcode, no profile data is stored and the server's "info" text is
            // returned.
            strMessage = jsonItem.getString("info");
        }
        return strMessage;
    }

	@Override
	protected void onPostExecute(String strData) {
        // The result is dropped when the task was cancelled or the listener has been collected.
        if (isCancelled()) return;
        if ((context == null) || context.get() == null) return;
        context.get().notifyChange(iRetCode, strData);
	}
}
