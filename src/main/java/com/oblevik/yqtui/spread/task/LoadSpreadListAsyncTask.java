/*
 * Loads one page of the promotion list for a category and delivers it to an INotifySpreadList
 * listener on the main thread. doInBackground posts type, page and a fixed page length, and
 * parseData converts the reply into a SpreadListDataStruct through SpreadListDataStruct.from. The
 * outcome code and message are kept in fields for onPostExecute. The code is 99 for an empty
 * reply, 2 for a JSON failure and otherwise the server's retcode.
 */
package com.oblevik.yqtui.spread.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.spread.bean.SpreadListDataStruct;
import com.oblevik.yqtui.spread.interfaces.INotifySpreadList;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtils;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广Task
 */
public class LoadSpreadListAsyncTask extends AsyncTask<Void, Void, SpreadListDataStruct> {
    private int iRetCode = -1;//状态代码
    private String strErrMsg;//错误消息
    private WeakReference<INotifySpreadList> context;//接口引用
    private int iType;//分类
    private int iSort;//作为page参数传递

    public LoadSpreadListAsyncTask(INotifySpreadList context, int iType, int iSort) {
        this.context = new WeakReference<>(context);
        this.iType = iType;
        this.iSort = iSort;
    }

    @Override
    protected SpreadListDataStruct doInBackground(Void... params) {
        SpreadListDataStruct struct = null;
        Map<String, String> mParam = new HashMap<>();
        mParam.put("type", String.valueOf(iType));
        mParam.put("page", String.valueOf(iSort));
        // Page size is fixed at 10 items per request.
        mParam.put("length", String.valueOf(10));
        String jsonSpreadRetObject;
        if (Constants.HTTPS_OPEN) {
            jsonSpreadRetObject = HttpsUtils.sendHttpsPost(Constants.SPREAD_LIST, mParam);
        } else {
            jsonSpreadRetObject = HttpUtils.sendPost(Constants.SPREAD_LIST, mParam);
        }
        LogUtil.i("推广列表API : " + jsonSpreadRetObject + strErrMsg);
        // A null or empty reply gives code 99 with a fixed network-error message and no struct.
        if (jsonSpreadRetObject == null || jsonSpreadRetObject.equals("")) {
            iRetCode = 99;
            strErrMsg = "网络异常";
        } else {
            iRetCode = 1;
            try {
                struct = parseData(jsonSpreadRetObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strErrMsg = "获取推广数据失败";
            }
        }
        return struct;
    }

    /**
     * Only retcode 1 produces a struct; any other value makes the server's info text the message
     * and returns null. The module and spread arrays are passed unchanged to
     * SpreadListDataStruct.from.
     */
    private SpreadListDataStruct parseData(String strData) throws JSONException {
        JSONObject jsonItem = new JSONObject(strData);//以下为获取json数据部分
        iRetCode = jsonItem.getInt("retcode");
        SpreadListDataStruct struct;
        if (iRetCode == 1) {
            JSONObject jsonData = jsonItem.getJSONObject("data");
            JSONArray jsonModuleArray = JsonUtils.getJSONArray(jsonData, "module");//顶部分类类型
            JSONArray jsonAppArray = JsonUtils.getJSONArray(jsonData, "spread");//推广列表数据
            struct = SpreadListDataStruct.from(jsonModuleArray, jsonAppArray);
        } else {
            strErrMsg = jsonItem.getString("info");
            struct = null;
        }
        return struct;
    }


    @Override
    protected void onPostExecute(SpreadListDataStruct appList) {
        // Delivered only if the task was not cancelled and the weakly held listener still exists.
        if (!isCancelled() && context != null && context.get() != null) {
            context.get().notifyChange(iRetCode, strErrMsg, appList);
        }
    }
}
