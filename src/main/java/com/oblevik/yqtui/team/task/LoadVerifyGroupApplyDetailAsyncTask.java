/*
 * Fetches one team applicant's merchant details for a team number and hands them to a weakly held
 * listener. doInBackground posts team_number over HTTPS or HTTP, as Constants.HTTPS_OPEN selects,
 * and parseData turns the JSON reply into a SpreadApplyItemDataStruct. Both steps record a status
 * in iRetCode and a message in strErrMsg. onPostExecute passes these to the listener on the main
 * thread, together with the result.
 */
package com.oblevik.yqtui.team.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.spread.bean.SpreadApplyItemDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifyApplyDetail;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtils;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团队请求的商户信息任务(异步)
 *
 */
public class LoadVerifyGroupApplyDetailAsyncTask extends AsyncTask<Void, Void, SpreadApplyItemDataStruct> {

    /**
     * Starts at -1, but every path through doInBackground overwrites it. The final value is 99 for
     * a null or empty reply, 2 for a parse failure, or otherwise the server's retcode.
     */
    private int iRetCode = -1;
    private String strErrMsg;
    /**
     * Held weakly so a pending request does not keep the listener alive; the callback is dropped
     * once the listener has been collected.
     */
    private WeakReference<INotifyApplyDetail> context;
    public String strTeamNumber;
    public LoadVerifyGroupApplyDetailAsyncTask(INotifyApplyDetail context, String strTeamNumber) {
        this.context = new WeakReference<INotifyApplyDetail>(context);
        this.strTeamNumber = strTeamNumber;

    }


    protected SpreadApplyItemDataStruct doInBackground(Void... params) {

        SpreadApplyItemDataStruct dataStruct = null;

        Map<String, String> mParam = new HashMap<String, String>();
        mParam.put("team_number", strTeamNumber);
        String jsonGroupDetailRetObject;
        if(Constants.HTTPS_OPEN){
            jsonGroupDetailRetObject = HttpsUtils.sendHttpsPost(Constants.SPREAD_APPLY_SHANGHU_INFO, mParam);
        }else {
            jsonGroupDetailRetObject = HttpUtils.sendPost(Constants.SPREAD_APPLY_SHANGHU_INFO, mParam);
        }
        LogUtil.i("团队请求商户信息API "+jsonGroupDetailRetObject);
        // Set to 1 first so parseData can replace it with the server's retcode. A JSONException at
        // any point of parsing, even after retcode was read, resets it to 2 and leaves the result
        // null.
        if (jsonGroupDetailRetObject != null && !jsonGroupDetailRetObject.equals("")) {
            iRetCode = 1;
            try {
                dataStruct = parseData(jsonGroupDetailRetObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strErrMsg = "获取商户请求失败";
            }
        } else {
            iRetCode = 99;
            strErrMsg = "网络异常";
        }

        return dataStruct;
    }

    private SpreadApplyItemDataStruct parseData(String strData) throws JSONException {
        SpreadApplyItemDataStruct dataStruct;

        JSONObject jsonResult = new JSONObject(strData);

        // Example: {"retcode":0,"info":"x"} leaves iRetCode 0, strErrMsg "x" and a null result.
        // Only retcode 1 reads the data object, and a missing data object throws.
        iRetCode = jsonResult.getInt("retcode");
        if (iRetCode == 1) {
            JSONObject jsonItem = jsonResult.getJSONObject("data");

            String strHeadAddress = JsonUtils.getString(jsonItem, "head_address");
            String strNickName = JsonUtils.getString(jsonItem, "nick_name");
            String strCoName = JsonUtils.getString(jsonItem, "co_name");
            String strPhoneNumber = JsonUtils.getString(jsonItem, "connect_phone");
            String strGoodField = JsonUtils.getString(jsonItem, "good_field");
            String strSpreadPlace = JsonUtils.getString(jsonItem, "spread_place");
            // The team number comes from the request, not the reply, so the result carries the
            // number that was asked for.
            String strTeamNumber = this.strTeamNumber;

            dataStruct = new SpreadApplyItemDataStruct();
            dataStruct.setHeadIcon(strHeadAddress);
            dataStruct.setNickName(strNickName);
            dataStruct.setCoName(strCoName);
            dataStruct.setPhoneNumber(strPhoneNumber);
            dataStruct.setGoodField(strGoodField);
            dataStruct.setSpreadPlace(strSpreadPlace);
            dataStruct.setStrTeamNumber(strTeamNumber);

        } else {
            strErrMsg = jsonResult.getString("info");
            dataStruct = null;
        }

        return dataStruct;
    }


    @Override
    protected void onPostExecute(SpreadApplyItemDataStruct lResult) {
        // A cancelled task delivers nothing to the listener, not even the status code.
        if (isCancelled()) {
            return;
        }
        if (context != null && context.get() != null) {
            context.get().notifyChange(iRetCode, strErrMsg, lResult);
        }
    }
}
