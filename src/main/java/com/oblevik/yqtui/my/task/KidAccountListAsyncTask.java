/*
 * Fetches the current user's list of sub-accounts and hands it to INotifyMyKidAccountList with a
 * return code and an error message. The request has no form fields; parseData maps the "data"
 * member to a list of MyKidAccountItem through JsonUtil and a Gson TypeToken. The list is null on
 * every failure path, and an empty reply (code 99) leaves strErrMsg null, so the listener must
 * cope with both.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.oblevik.yqtui.my.bean.MyKidAccountItem;
import com.oblevik.yqtui.my.interfaces.INotifyMyKidAccountList;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtil;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KidAccountListAsyncTask extends AsyncTask<Void, Void, List<MyKidAccountItem>> {

    private WeakReference<INotifyMyKidAccountList> context;

    private int iRetCode = -1;
    /**
     * Null unless parsing fails or the server sends a non-1 retcode with its "info" text.
     */
    private String strErrMsg;

    public KidAccountListAsyncTask(INotifyMyKidAccountList context) {
        this.context = new WeakReference<>(context);
    }

    @Override
    protected List<MyKidAccountItem> doInBackground(Void... params) {
        List<MyKidAccountItem> dataList = null;
        // An empty map means the request carries no form fields.
        Map<String, String> mParam = new HashMap<>();
        String jsonSpreadDetailObject;
        if (Constants.HTTPS_OPEN) {
            jsonSpreadDetailObject = HttpsUtils.sendHttpsPost(Constants.USER_KID_ACCOUNT_LIST, mParam);
        }else{
            jsonSpreadDetailObject = HttpUtils.sendPost(Constants.USER_KID_ACCOUNT_LIST, mParam);
        }
        // Logged before the null check, so a failed request logs the text "null".
        LogUtil.i("我的子账户列表页面json数据: " + jsonSpreadDetailObject);
        if (jsonSpreadDetailObject != null && !jsonSpreadDetailObject.equals("")) {
            iRetCode = 1;
            try {
                dataList = parseData(jsonSpreadDetailObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strErrMsg = "获取子账户列表失败，请重试";
            }
        } else {
            // strErrMsg stays null on this path.
            iRetCode = 99;
        }
        return dataList;
    }

    private List<MyKidAccountItem> parseData(String strData) throws JSONException {
        List<MyKidAccountItem> dataList = null;
        JSONObject jsonItem = new JSONObject(strData);
        iRetCode = jsonItem.getInt("retcode");
        if (iRetCode == 1) {
            // The anonymous TypeToken subclass keeps the generic list type at run time, so
            // elements are built as MyKidAccountItem rather than untyped maps.
            dataList = JsonUtil.fromJson(jsonItem.getString("data"), new TypeToken<List<MyKidAccountItem>>(){}.getType());
        } else {
            strErrMsg = jsonItem.getString("info");
        }
        return dataList;
    }

    @Override
    protected void onPostExecute(List<MyKidAccountItem> dataList) {
        // Skips the callback after cancellation or once the listener has been collected.
        if (!isCancelled() && this.context != null) {
            INotifyMyKidAccountList context = this.context.get();
            if (context != null) {
                context.notifyChange(iRetCode, strErrMsg, dataList);
            }
        }
    }

}
