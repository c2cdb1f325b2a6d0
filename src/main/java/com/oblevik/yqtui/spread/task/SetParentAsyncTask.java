/*
 * Submits a code to bind a parent for a user within a promotion and reports back to an
 * INotifySetParentEvent listener on the main thread. doInBackground posts spread_id, user_id and
 * code. On retcode 1, parseData builds a VerifySetParentStruct from the returned data and the
 * message is empty. Otherwise the message is the server's info text or a fixed local text.
 * onPostExecute passes the code, the message and the struct together.
 */
package com.oblevik.yqtui.spread.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.spread.interfaces.INotifySetParentEvent;
import com.oblevik.yqtui.team.bean.VerifySetParentStruct;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定父级Task请求类
 */
public class SetParentAsyncTask extends AsyncTask<Void, Void, String> {
    private int iRetCode = -1;//状态代码
    private WeakReference<INotifySetParentEvent> context;
    private int iSpreadId;
    private int iUserId;
    private String strCode;
    private VerifySetParentStruct verifySetParentStruct = null;//用于确认申请的是否正确
    private String teamNumber;

    public SetParentAsyncTask(INotifySetParentEvent context, int iSpreadId, int iUserId, String strCode) {
        this.context = new WeakReference<>(context);
        this.strCode = strCode;
        this.iSpreadId = iSpreadId;
        this.iUserId = iUserId;
    }

    @Override
    protected String doInBackground(Void... params) {
        Map<String, String> mParam = new HashMap<>();
        mParam.put("spread_id", String.valueOf(iSpreadId));
        mParam.put("user_id", String.valueOf(iUserId));
        // strCode is put in as given, while the other two values are ints turned into strings.
        mParam.put("code", strCode);
        String jsonAppEventObject;
        if (Constants.HTTPS_OPEN) {
            jsonAppEventObject = HttpsUtils.sendHttpsPost(Constants.SPREAD_SET_PARENT, mParam);
        } else {
            jsonAppEventObject = HttpUtils.sendPost(Constants.SPREAD_SET_PARENT, mParam);
        }
        String result;
        // A null or empty reply gives code 99 and a fixed network-error message, and the struct
        // stays null.
        if (jsonAppEventObject == null || jsonAppEventObject.equals("")) {
            iRetCode = 99;
            result = "网络异常";
        } else {
            iRetCode = 1;
            try {
                result = parseData(jsonAppEventObject);
            } catch (JSONException e) {
                iRetCode = 2;
                result = "申请失败，请重试！";
            }
        }
        return result;
    }

    private String parseData(String strData) throws JSONException {
        String result;
        JSONObject jsonItem = new JSONObject(strData);
        iRetCode = jsonItem.getInt("retcode");//状态代码 1为成功（成功的情况下才有data）
        if (iRetCode == 1) {
            // Every data field uses the strict org.json getters, so a single missing key throws
            // JSONException and doInBackground reports code 2. The struct is not created in that
            // case because it is built only after all reads succeed.
            JSONObject data = jsonItem.getJSONObject("data");
            int iSpreadId = data.getInt("spread_id");
            int iTeamUserId = data.getInt("team_user_id");
            int iCreditType = data.getInt("credit_type");
            int iSex = data.getInt("sex");//绑定的人的性别
            String strNickName = data.getString("nick_name");
            String strPhone = data.getString("phone_number");
            String strUserHeadUrl = data.getString("head_address");
            // Constructor order differs from read order: spread id, credit type, sex, team user
            // id, phone, nick name, head address. Keep the two aligned when editing.
            verifySetParentStruct = new VerifySetParentStruct(iSpreadId, iCreditType, iSex, iTeamUserId, strPhone, strNickName, strUserHeadUrl);
            result = "";
        } else {
            result = jsonItem.getString("info");
        }
        return result;
    }

    @Override
    protected void onPostExecute(String strMessage) {
        // Delivered only when the task was not cancelled and the listener is still reachable; the
        // struct is null for any outcome other than retcode 1.
        if (!isCancelled() && context != null && context.get() != null) {
            context.get().notifyChange(iRetCode, strMessage, verifySetParentStruct);
        }
    }
}
