/*
 * Asks the server whether the team feature is switched on for one spread id and which teams it
 * has, then returns both to a weakly held listener. doInBackground posts spread_id to
 * Constants.VERIFY_CREATE over HTTPS or HTTP, as Constants.HTTPS_OPEN selects. parseData wraps the
 * reply in a VerifyGroupCreateDataStruct. onPostExecute passes iRetCode, strErrMsg and that result
 * to the listener on the main thread.
 */
package com.oblevik.yqtui.team.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.team.bean.VerifyGroupCreateDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifyGroupCreate;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团队开启状态与团队列表(异步)
 *
 */
public class LoadVerifyGroupCreateAsyncTask extends AsyncTask<Void, Void, VerifyGroupCreateDataStruct> {

    /**
     * Final values are 99 for a null or empty reply, 2 for JSON that cannot be parsed, and
     * otherwise the server's retcode.
     */
    private int iRetCode = -1;
    private String strErrMsg;
    private WeakReference<INotifyGroupCreate> context;
    private int iSpreadId;
    public LoadVerifyGroupCreateAsyncTask(INotifyGroupCreate context, int iSpreadId) {
        this.context = new WeakReference<INotifyGroupCreate>(context);
        this.iSpreadId = iSpreadId;
    }


    protected VerifyGroupCreateDataStruct doInBackground(Void... params) {

        VerifyGroupCreateDataStruct verifyDetail = null;

        Map<String, String> mParam = new HashMap<String, String>();
        mParam.put("spread_id", String.valueOf(iSpreadId));
        String jsonVerifyDetailRetObject;
        if(Constants.HTTPS_OPEN){
            jsonVerifyDetailRetObject = HttpsUtils.sendHttpsPost(Constants.VERIFY_CREATE, mParam);
        }else {
            jsonVerifyDetailRetObject = HttpUtils.sendPost(Constants.VERIFY_CREATE, mParam);
        }

        // Set to 1 so parseData can overwrite it. A JSONException from any later read turns it
        // into 2, with a null result.
        if (jsonVerifyDetailRetObject != null && !jsonVerifyDetailRetObject.equals("")) {
            iRetCode = 1;
            try {
                verifyDetail = parseData(jsonVerifyDetailRetObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strErrMsg = "获取详情失败";
            }
        } else {
            iRetCode = 99;
            strErrMsg = "网络异常";
        }
        return verifyDetail;
    }

    private VerifyGroupCreateDataStruct parseData(String strData) throws JSONException {
        VerifyGroupCreateDataStruct dataStruct;

        JSONObject jsonResult = new JSONObject(strData);

        iRetCode = jsonResult.getInt("retcode");
        if (iRetCode == 1) {
            new ArrayList<>();

            JSONObject jsonData = jsonResult.getJSONObject("data");
            // Only the value 1 means on; any other value, including the 2 that the set-check task
            // sends to switch the feature off, gives false.
            int bIsCheck = JsonUtils.getInt(jsonData, "is_check");

            // The team array is handed over as raw JSON; this task builds no item objects from it.
            JSONArray jsonArray = JsonUtils.getJSONArray(jsonData, "team");

            dataStruct = new VerifyGroupCreateDataStruct(bIsCheck==1,jsonArray);

        } else {
            // When retcode is not 1, the info key is required; if it is missing, the JSONException
            // reports code 2 instead.
            strErrMsg = jsonResult.getString("info");
            dataStruct = null;
        }

        return dataStruct;
    }

    @Override
    protected void onPostExecute(VerifyGroupCreateDataStruct lResult) {
        if (isCancelled()) {
            return;
        }
        if (context != null && context.get() != null) {
            context.get().notifyChange(iRetCode, strErrMsg, lResult);
        }
    }
}
