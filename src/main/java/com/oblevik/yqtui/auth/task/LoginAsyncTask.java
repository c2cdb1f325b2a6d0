/*
 * Posts a phone number and password to the login endpoint on a background thread. When the server
 * returns retcode 1, it copies the user profile from the reply's "data" object into the shared
 * UserInfoDataStruct singleton and sets the application's account type. The code and a message
 * then go to a weakly held INotifyCommon on the UI thread. doInBackground calls parseData, which
 * writes the iRetCode field; onPostExecute reads that field afterwards.
 */
package com.oblevik.yqtui.auth.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtils;
import com.oblevik.yqtui.utils.LogUtil;
import com.oblevik.yqtui.yqtuiApplication;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsyncTask extends AsyncTask<Void, Void, String> {
    private String strUserMobile;
    private String strUserPass;

	/**
	 * Weak so the task does not keep the listener alive; if it is gone, onPostExecute silently
	 * drops the result.
	 */
	private WeakReference<INotifyCommon> context;
    /**
     * -1 before the request. Afterwards it holds the server retcode, 2 when the JSON cannot be
     * parsed, or 99 when the reply is null or empty.
     */
    private int iRetCode = -1;

	public LoginAsyncTask(INotifyCommon context, String strUserMobile, String strUserPass) {
        this.context = new WeakReference<>(context);
        this.strUserMobile = strUserMobile;
        this.strUserPass = strUserPass;
	}

	@Override
	protected String doInBackground(Void... params) {
        Map<String, String> mParam = new HashMap<>();
        mParam.put("phone_number", strUserMobile);
        mParam.put("password", strUserPass);
        
        String jsonLoginRetObject;
        if(Constants.HTTPS_OPEN) {
            jsonLoginRetObject = HttpsUtils.sendHttpsPost(Constants.USER_LOGIN, mParam, 1);
        } else {
            jsonLoginRetObject = HttpUtils.sendPost(Constants.USER_LOGIN, mParam, 1);
        }
        String strMessage;
        if (jsonLoginRetObject != null && !jsonLoginRetObject.equals("")) {
            // Writes the whole raw login response to the log.
            LogUtil.i("登陆API"+jsonLoginRetObject);
            // Provisional value; parseData replaces it with the server's retcode, and a
            // JSONException replaces it with 2.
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

    /**
     * Returns the message to show and leaves iRetCode set to the server's retcode, or throws
     * JSONException on malformed input.
     */
    private String parseData(String strData) throws JSONException {
        JSONObject jsonItem = new JSONObject(strData);
        String strMessage;
        iRetCode = jsonItem.getInt("retcode");
        if (iRetCode == 1) {
            // Each required field is read with a JSONObject getter before the singleton is
            // touched. A missing or mistyped key therefore throws before userInfo.login() and
            // leaves the stored profile as it was, and the caller reports code 2.
            JSONObject jsonData = jsonItem.getJSONObject("data");
            int iUserId = jsonData.getInt("user_id");
            String strUserHead = jsonData.getString("head_address");
            String strUserMobile = jsonData.getString("phone_number");
            String strUserName = jsonData.getString("nick_name");
            double dChargeMoney = jsonData.getDouble("charge_money");
            int iUserSex = jsonData.getInt("sex");
            String strUserRequestCode = jsonData.getString("code");
            int iGold = jsonData.getInt("gold_balance");
            int iCredit = jsonData.getInt("is_credit");
            int iCreditType = jsonData.getInt("credit_type");
            int iAccept = jsonData.getInt("message_allow");
            int iTeamCount = jsonData.getInt("team_count");
            int iParentUserId = jsonData.getInt("parent_user_id");
            String strParentUserName = jsonData.getString("parent_user_name");
            String strParentPhone = jsonData.getString("parent_phone_number");
            String strParentHeadAddress = jsonData.getString("parent_user_head");
            // These two market fields go through JsonUtils.getString rather than the throwing
            // JSONObject getter.
            String strMarketZone = JsonUtils.getString(jsonData, "market_ereas");
            String strMarketTypes = JsonUtils.getString(jsonData, "market_types");
            // The nested "rule" object carries the two ranking-rule strings that are stored with
            // the profile.
            JSONObject jsonRule = jsonData.getJSONObject("rule");
            String strAbilityRankRule = jsonRule.getString("shili_rank_rule");
            String strDataRankRule = jsonRule.getString("data_rank_rule");
            UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();

            // login() runs first, and then every parsed field is copied in with its setter.
            userInfo.login();
            userInfo.setUserId(iUserId);
            userInfo.setUserHead(strUserHead);
            userInfo.setUserPhone(strUserMobile);
            userInfo.setUserNick(strUserName);
            userInfo.setdBalance(dChargeMoney);
            userInfo.setiAccept(iAccept);
            userInfo.setUserSex(iUserSex);
            userInfo.setUserCode(strUserRequestCode);
            userInfo.setUserGold(iGold);
            userInfo.setUserCreditState(iCredit);
            userInfo.setUserMarketZone(strMarketZone);
            userInfo.setUserMarketType(strMarketTypes);
            userInfo.setiUserCreditType(iCreditType);
            userInfo.setStrAbilityRankRule(strAbilityRankRule);
            userInfo.setStrDataRankRule(strDataRankRule);
            userInfo.setiTeamCount(iTeamCount);
            userInfo.setiParentUserId(iParentUserId);
            userInfo.setStrParentUserName(strParentUserName);
            userInfo.setStrParentPhone(strParentPhone);
            userInfo.setStrParentHeadAddress(strParentHeadAddress);

            // The account type comes from the values just stored. A parent user id above 0 gives
            // 1. Otherwise a credit state of 3 gives 0, and anything else gives -1. For example,
            // parent_user_id 12 gives 1 whatever is_credit holds, while parent 0 with is_credit 3
            // gives 0.
            if (userInfo.getiParentUserId() > 0)
                yqtuiApplication.setAccountType(1);
            else if (userInfo.getiParentUserId() <= 0 && userInfo.getUserCreditState() == 3)
                yqtuiApplication.setAccountType(0);
            else
                yqtuiApplication.setAccountType(-1);

            LogUtil.i("==========" + iUserId + " 身份登录成功");
            strMessage = "登录成功";
        } else {
            // On a non-1 retcode the singleton is not touched, and the server's "info" text
            // becomes the message.
            strMessage = jsonItem.getString("info");
        }
        return strMessage;
    }

	@Override
	protected void onPostExecute(String strResult) {
        // Skipped after cancellation or once the listener has been collected.
        if (isCancelled()) return;
        if ((context == null) || context.get() == null) return;
        context.get().notifyChange(iRetCode, strResult);
	}
}
