/*
 * Loads the spreads the user can choose as default and passes them to an
 * INotifyDefaultSpreadSwitchList, together with a result code and the server's info text.
 * doInBackground requests the list over HTTPS or HTTP, depending on Constants.HTTPS_OPEN, and
 * parseData builds defaultListData only when retcode is 1. onPostExecute delivers the code, the
 * message and the list on the UI thread. The list and the code are fields shared between the
 * phases, so the list stays null on a missing reply, an unparseable reply or any retcode other
 * than 1.
 */
package com.oblevik.yqtui.team.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.team.bean.VerifyDefaultSpreadSwitchStruct;
import com.oblevik.yqtui.team.interfaces.INotifyDefaultSpreadSwitchList;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认推广切换页数据获取异步加载数据
 *
 */
public class LoadDefaultSpreadSwitchAsyncTask extends AsyncTask<Void, Void, String> {

    /**
     * Held weakly so a pending task does not keep the listener alive. If the listener has been
     * collected, the loaded list is discarded.
     */
    private WeakReference<INotifyDefaultSpreadSwitchList> context;
    private List<VerifyDefaultSpreadSwitchStruct> defaultListData;
    private int iRetCode = -1;

    public LoadDefaultSpreadSwitchAsyncTask(INotifyDefaultSpreadSwitchList context) {
        this.context = new WeakReference<>(context);
    }

    @Override
    protected String doInBackground(Void... arg0) {

        String jsonSpreadRetObject;
        // 获取推广数据
        if (Constants.HTTPS_OPEN) {
            jsonSpreadRetObject = HttpsUtils.sendHttpsPost(Constants.VERIFY_DEFAULT_LIST, "");
        }else {
            jsonSpreadRetObject = HttpUtils.sendPost(Constants.VERIFY_DEFAULT_LIST, "");
        }
        LogUtil.i("获取默认推广切换列表API :" + jsonSpreadRetObject);
        // 解析结果
        String strInfo;
        if (jsonSpreadRetObject == null || jsonSpreadRetObject.equals("")) {
            iRetCode = 99;
            strInfo = "网络异常";
        } else {
            // Preset to 1; a body that is not JSON is reported as code 2 by the catch, with null
            // data.
            iRetCode = 1;
            try {
                strInfo = parseData(jsonSpreadRetObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strInfo = "获取推广数据失败";
            }
        }
        return strInfo;
    }

    private String parseData(String strData) throws JSONException {
        JSONObject jsonResult = new JSONObject(strData);
        // getInt throws if retcode is absent or not numeric, and the caller turns that into code 2
        // with the failure message.
        iRetCode = jsonResult.getInt("retcode");
        if (iRetCode == 1){
            defaultListData = new ArrayList<>();
            // Each element needs all five keys. A missing key throws out of the loop, so the call
            // reports code 2, yet the list already holds the earlier items; for example, a bad
            // third element leaves two items delivered with code 2.
            JSONArray jsonData = jsonResult.getJSONArray("data");
            LogUtil.i("team list size is " + jsonData.length());
            for (int i = 0; i < jsonData.length(); ++i) {
                JSONObject jsonItem = jsonData.getJSONObject(i);
                int iSpreadId = jsonItem.getInt("spread_id");
                String strIcon = jsonItem.getString("icon_address");
                int iIsDefaut = jsonItem.getInt("is_default");
                String strSpreadName = jsonItem.getString("spread_name");
                int iVerifyToday = jsonItem.getInt("verify_today");
                VerifyDefaultSpreadSwitchStruct vItem = new VerifyDefaultSpreadSwitchStruct(iSpreadId, iIsDefaut, strSpreadName, strIcon, iVerifyToday);
                defaultListData.add(vItem);
            }
        }
        // The info text is returned whatever the retcode. If it is missing, the catch reports code
        // 2 and the failure message, even though the list is already filled.
        return jsonResult.getString("info");
    }

    @Override
    protected void onPostExecute(String strErrMsg) {
        if (this.isCancelled())
            return;
        if (context != null && context.get() != null) {
            // 任务完成通知
            context.get().notifyChange(iRetCode, strErrMsg, defaultListData);
        }
    }
}
