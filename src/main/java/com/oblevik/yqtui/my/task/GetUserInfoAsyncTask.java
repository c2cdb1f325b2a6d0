/*
 * Fetches the logged-in user's profile and copies it into the shared UserInfoDataStruct singleton,
 * then tells the listener a return code and a message. All side effects happen in parseData: it
 * marks the singleton logged in, fills the user and parent fields, and sets the application-wide
 * account type. The listener receives only the code and message, so callers read the profile from
 * the singleton after the callback. Because every field is read before any setter runs, a reply
 * missing a key throws before the singleton is touched.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.LogUtil;
import com.oblevik.yqtui.yqtuiApplication;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoAsyncTask extends AsyncTask<Void, Void, String> {

    private WeakReference<INotifyCommon> context;

    private int iRetCode = -1;

    public GetUserInfoAsyncTask(INotifyCommon context) {
        this.context = new WeakReference<>(context);
    }

    @Override
    protected String doInBackground(Void... params) {
        String strResult = "";
        String jsonLoginRetObject;
        if (Constants.HTTPS_OPEN) {
            // The request is sent with an empty string body, so it carries no form fields of its
            // own.
            jsonLoginRetObject = HttpsUtils.sendHttpsPost(Constants.MY_INFO, "");
        }else{
            jsonLoginRetObject = HttpUtils.sendPost(Constants.MY_INFO, "");
        }
        // A null or empty reply is code 99 and leaves the singleton unchanged.
        if (jsonLoginRetObject != null && !jsonLoginRetObject.equals("")) {
            LogUtil.i("获取用户信息API列表: " + jsonLoginRetObject);
            LogUtil.i(jsonLoginRetObject);
            iRetCode = 1;
            try {
                strResult = parseData(jsonLoginRetObject);
            } catch (JSONException e) {
                // Any missing or mistyped field in the reply lands here as code 2.
                iRetCode = 2;
                strResult = "用户登录异常";
            }
        } else {
            iRetCode = 99;
            strResult = "网络异常";
        }
        return strResult;
    }

    private String parseData(String strData) throws JSONException {
        String strResult;
        JSONObject jsonItem = new JSONObject(strData);
        iRetCode = jsonItem.getInt("retcode");
        if (iRetCode == 1) {
            // Each get call throws if its key is absent, so all thirteen fields must be present
            // for a retcode of 1 to succeed.
            JSONObject jsonData = jsonItem.getJSONObject("data");
            int iUserId = jsonData.getInt("user_id");
            String strUserHead = jsonData.getString("head_address");
            String strUserMobile = jsonData.getString("phone_number");
            String strUserName = jsonData.getString("nick_name");
            int iUserSex = jsonData.getInt("sex");
            String strUserRequestCode = jsonData.getString("code");
            int iGold = jsonData.getInt("gold_balance");
            int iCredit = jsonData.getInt("is_credit");
            double dBalance = jsonData.getDouble("charge_money");

            int iParentUserId = jsonData.getInt("parent_user_id");
            String strParentUserName = jsonData.getString("parent_user_name");
            String strParentPhone = jsonData.getString("parent_phone_number");
            String strParentHeadAddress = jsonData.getString("parent_user_head");

            // login() and the setters run only after every field parsed, so the singleton is never
            // left half-filled by a bad reply.
            UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
            userInfo.login();
            userInfo.setUserId(iUserId);
            userInfo.setUserHead(strUserHead);
            userInfo.setUserPhone(strUserMobile);
            userInfo.setUserNick(strUserName);
            userInfo.setUserSex(iUserSex);
            userInfo.setUserCode(strUserRequestCode);
            userInfo.setUserGold(iGold);
            userInfo.setdBalance(dBalance);
            userInfo.setUserCreditState(iCredit);

            userInfo.setiParentUserId(iParentUserId);
            userInfo.setStrParentUserName(strParentUserName);
            userInfo.setStrParentPhone(strParentPhone);
            userInfo.setStrParentHeadAddress(strParentHeadAddress);

            // Account type is 1 when there is a parent (parent_user_id 57 gives 1); 0 when there
            // is none and is_credit is 3; -1 otherwise, e.g. parent 0 with is_credit 1. The parent
            // check in the second branch always holds, since the first took every positive id.
            if (userInfo.getiParentUserId() > 0) {
                yqtuiApplication.setAccountType(1);
            } else if (userInfo.getiParentUserId() <= 0 && userInfo.getUserCreditState() == 3) {
                yqtuiApplication.setAccountType(0);
            }else {
                yqtuiApplication.setAccountType(-1);
            }
            strResult = "登录成功";
        } else {
            // A non-1 retcode leaves the singleton and account type untouched and returns the
            // server's "info" text.
            strResult = jsonItem.getString("info");
        }
        return strResult;
    }

    @Override
    protected void onPostExecute(String strResult) {
        // Skips the callback after cancellation or once the listener has been collected.
        if (!isCancelled() && this.context != null) {
            INotifyCommon context = this.context.get();
            if (context != null) {
                context.notifyChange(iRetCode, strResult);
            }
        }
    }
}
