/*
 * Fetches the user's payout account list in the background and passes it to a listener, along with
 * a default account and a historical gold figure. doInBackground posts to the account-list
 * endpoint and hands the reply to parseData. Both methods record the outcome in the iRetCode and
 * strErrMsg fields instead of returning it. onPostExecute then delivers those fields, the list,
 * defaultAccount and iHistory in one call. The code is 99 for an empty reply, 2 for a parse error,
 * and otherwise the server's retcode.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.my.bean.MyAccountItemDataStruct;
import com.oblevik.yqtui.my.interfaces.INotifyAccountInfo;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取金币账号列表
 */
public class LoadGoldAccountAsyncTask extends AsyncTask<Void,Void,List<MyAccountItemDataStruct>>
{
    public LoadGoldAccountAsyncTask(INotifyAccountInfo context)
    {
        // Held weakly so that a pending request does not keep the listener alive; onPostExecute
        // checks whether it still exists.
        this.context = new WeakReference<INotifyAccountInfo>(context);
    }

    @Override
    protected List<MyAccountItemDataStruct> doInBackground(Void... voids)
    {
        String jsonCodeRetObject;
        // Both branches post an empty body; the flag only chooses between the HTTPS helper and the
        // HTTP helper.
        if(Constants.HTTPS_OPEN)
            jsonCodeRetObject = HttpsUtils.sendHttpsPost(Constants.MY_ACCOUNT_LIST, "");
        else
            jsonCodeRetObject = HttpUtils.sendPost(Constants.MY_ACCOUNT_LIST,"");
        // A null or empty reply is reported as code 99, and parsing is skipped.
        if(jsonCodeRetObject == null || jsonCodeRetObject.equals(""))
        {
            iRetCode = 99;
            strErrMsg = "网络异常";
            return null;
        }
        // Provisional value; parseData overwrites it with the server's retcode as soon as the JSON
        // is read.
        iRetCode = 1;
        List<MyAccountItemDataStruct> lData = null;
        try
        {
            lData = parseData(jsonCodeRetObject);
        }
        catch (JSONException e)
        {
            // On a parse error lData stays null, but defaultAccount may already have been set
            // before the failing step.
            iRetCode = 2;
            strErrMsg = "获取账号信息异常，请重试";
        }
        return lData;
    }

    private List<MyAccountItemDataStruct> parseData(String strData) throws JSONException
    {
        List<MyAccountItemDataStruct> lData = new ArrayList<MyAccountItemDataStruct>();
        JSONObject jsonItem = new JSONObject(strData);
        iRetCode = jsonItem.getInt("retcode");
        MyAccountItemDataStruct item;
        if(iRetCode == 1)
        {
            // These getters are strict: if one entry lacks a field, it throws, and the whole
            // result becomes code 2 with no list.
            JSONArray jsonAccountArray = jsonItem.getJSONObject("data").getJSONArray("ways");
            for(int i = 0;i<jsonAccountArray.length();i++) {
                JSONObject jsonAccount = jsonAccountArray.getJSONObject(i);
                int iId = jsonAccount.getInt("user_pay_account_id");
                int iType = jsonAccount.getInt("pay_id");
                String strAccount = jsonAccount.getString("account");
                String strName = jsonAccount.getString("goodField");
                item = new MyAccountItemDataStruct(iId, iType, strAccount, strName);
                lData.add(item);
            }
            //解析默认账户信息
            JSONObject jsonDefaultAccount = jsonItem.getJSONObject("data").getJSONObject("default_account");
            if(jsonDefaultAccount != null) {
                int iId = JsonUtils.getInt(jsonDefaultAccount, "user_pay_account_id");
                int iType = JsonUtils.getInt(jsonDefaultAccount, "pay_id");
                String strAccount = JsonUtils.getString(jsonDefaultAccount, "account");
                String strName = JsonUtils.getString(jsonDefaultAccount, "goodField");
                item = new MyAccountItemDataStruct(iId, iType, strAccount, strName);
                defaultAccount = item;
            }
            //解析历史提现金币数
            iHistory = jsonItem.getJSONObject("data").getInt("user_charged_gold");
        }
        else
        {
            // A reply with retcode 0, for example, yields a null list and the server's info text;
            // if info is absent, the result falls through to code 2.
            strErrMsg = jsonItem.getString("info");
            lData = null;
        }
        return lData;
    }

    @Override
    protected void onPostExecute(List<MyAccountItemDataStruct> lData)
    {
        // Runs on the main thread after doInBackground; if the task is cancelled or the listener
        // has been collected, the result is dropped silently.
        if(!isCancelled() && context != null && context.get() != null)
        {
            context.get().notifyChange(iRetCode,strErrMsg,lData,defaultAccount,iHistory);
        }
    }

    //begin::数据
    private int iRetCode = -1;
    private String strErrMsg;
    private MyAccountItemDataStruct defaultAccount = null;
    /**
     * Stays 0 unless the success branch reads user_charged_gold.
     */
    private int iHistory = 0;
    //end::数据

    private WeakReference<INotifyAccountInfo> context;
}
