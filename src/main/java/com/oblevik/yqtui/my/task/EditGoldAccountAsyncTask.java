/*
 * Sends an edit of one payment account (id, pay type, account text and name) to the account-edit
 * endpoint on a background thread, then reports the outcome to a weakly held listener on the main
 * thread. doInBackground builds the form fields, chooses HTTPS or plain HTTP from
 * Constants.HTTPS_OPEN, and hands any non-empty reply to parseData. iRetCode and strErrMsg are
 * written on the worker thread by doInBackground and parseData, and read afterwards by
 * onPostExecute, which passes them on with the rebuilt account item. After a run the code is 2 for
 * an unparsable reply, 99 for a null or empty reply, and otherwise the server's retcode.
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

public class EditGoldAccountAsyncTask extends AsyncTask<Void, Void, MyAccountItemDataStruct> {

    /**
     * Held weakly so a listener that has gone away can be collected while the request is in
     * flight; onPostExecute then skips the callback.
     */
    private WeakReference<INotifyAccountAdd> context;

    private int iId;
    private int iType;
    private String strAccount;
    private String strName;

    /**
     * Starts at -1, but every path through doInBackground overwrites it before onPostExecute reads
     * it.
     */
    private int iRetCode = -1;
    private String strErrMsg;

    public EditGoldAccountAsyncTask(INotifyAccountAdd context, int iId, String strAccount, String strName, int iType) {
        this.context = new WeakReference<>(context);
        this.iId = iId;
        this.strAccount = strAccount;
        this.strName = strName;
        this.iType = iType;
    }

    @Override
    protected MyAccountItemDataStruct doInBackground(Void... params) {
        MyAccountItemDataStruct accountDetailDataStructs = null;
        Map<String, String> mParam = new HashMap<>();
        mParam.put("id", String.valueOf(iId));
        mParam.put("pay_type", String.valueOf(iType));
        mParam.put("account", strAccount);
        mParam.put("goodField", strName);
        String jsonCodeRetObject;
        if (Constants.HTTPS_OPEN) {
            jsonCodeRetObject = HttpsUtils.sendHttpsPost(Constants.MY_ACCOUNT_EDIT, mParam);
        }else{
            jsonCodeRetObject = HttpUtils.sendPost(Constants.MY_ACCOUNT_EDIT, mParam);
        }
        // A null or empty body counts as a network failure (code 99) and is never parsed.
        if (jsonCodeRetObject != null && !jsonCodeRetObject.equals("")) {
            // Provisional value; parseData replaces it with the server's retcode, and a
            // JSONException replaces it with 2.
            iRetCode = 1;
            try {
                accountDetailDataStructs = parseData(jsonCodeRetObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strErrMsg = "编辑账号信息异常，请重试";
            }
        } else {
            iRetCode = 99;
            strErrMsg = "网络异常";
        }
        return accountDetailDataStructs;
    }

    private MyAccountItemDataStruct parseData(String strData) throws JSONException {
        MyAccountItemDataStruct account = null;
        List<MyAccountItemDataStruct> mDataList = new ArrayList<>();
        JSONObject jsonItem = new JSONObject(strData);
        // getInt throws JSONException when "retcode" is missing or not numeric, which
        // doInBackground turns into code 2.
        iRetCode = jsonItem.getInt("retcode");
        if (iRetCode == 1) {
            JSONObject jsonData = jsonItem.getJSONObject("data");
            int iId = jsonData.getInt("id");
            // Only the new id is read from the reply; the local iId shadows the field, while type,
            // account and name are copied back from the request fields.
            account = new MyAccountItemDataStruct(iId, iType, strAccount, strName);
        } else {
            strErrMsg = jsonItem.getString("info");
        }
        return account;
    }

    @Override
    protected void onPostExecute(MyAccountItemDataStruct account) {
        // No callback when the task was cancelled or the listener has been collected.
        if (!isCancelled() && this.context != null) {
            INotifyAccountAdd context = this.context.get();
            if (context != null) {
                context.notifyChange(iRetCode, strErrMsg, account);
            }
        }
    }

}
