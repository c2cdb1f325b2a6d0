/*
 * Fetches the team history list on a background thread and hands it, with a result code and
 * message, to a listener on the main thread. doInBackground posts an empty body to
 * VERIFY_TEAM_HISTORY, over HTTPS or plain HTTP as Constants.HTTPS_OPEN selects, and parseData
 * turns the reply into VerifySpreadSearchDataStruct items. The fields iRetCode and strErrMsg are
 * written during the background work and read in onPostExecute, so an instance carries the state
 * of a single run.
 */
package com.oblevik.yqtui.team.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.team.bean.VerifySpreadSearchDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifySpreadSearchList;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtils;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadVerifyTeamHistoryAsyncTask extends AsyncTask<Void, Void, List<VerifySpreadSearchDataStruct>> {

    /**
     * Held weakly so a pending request does not keep the listener alive; onPostExecute drops the
     * result if the listener was collected.
     */
    private WeakReference<INotifySpreadSearchList> context;
    /**
     * Code handed to the listener: 99 when no reply arrived, 2 when parsing failed, otherwise the
     * retcode the server sent.
     */
    private int iRetCode = -1;
    private String strErrMsg;

    public LoadVerifyTeamHistoryAsyncTask(INotifySpreadSearchList context) {
        this.context = new WeakReference<INotifySpreadSearchList>(context);
    }

    @Override
    protected List<VerifySpreadSearchDataStruct> doInBackground(Void... params) {
        String jsonSpreadRetObject = null;
        List<VerifySpreadSearchDataStruct> lstVerifySpreadSearchDataStructs = null;
        if (Constants.HTTPS_OPEN) {
            // 使用https访问
            jsonSpreadRetObject = HttpsUtils.sendHttpsPost(Constants.VERIFY_TEAM_HISTORY, "");
        } else {
            // 使用普通http访问
            jsonSpreadRetObject = HttpUtils.sendPost(Constants.VERIFY_TEAM_HISTORY, "");
        }
        LogUtil.i("搜索团队历史列表 :" + jsonSpreadRetObject);
        // A null or empty reply counts as a network failure with code 99; any other text goes to
        // parseData, which replaces the provisional code 1 with the server's own.
        if (jsonSpreadRetObject != null && !jsonSpreadRetObject.equals("")) {
            iRetCode = 1;
            try {
                lstVerifySpreadSearchDataStructs = parseData(jsonSpreadRetObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strErrMsg = "获取推广数据失败";
            }
        } else {
            iRetCode = 99;
            strErrMsg = "网络异常";
        }

        return lstVerifySpreadSearchDataStructs;
    }

    /**
     * Expects an object shaped like {"retcode":1,"data":{"team":[...]}}. A retcode other than 1
     * returns null and copies the server's info text into strErrMsg. Any exception, such as a
     * reply that is not JSON or lacks retcode, data or team, sets code 2 with the generic message
     * and returns null, so a null list is never paired with code 1.
     */
    private List<VerifySpreadSearchDataStruct> parseData(String strData) throws JSONException {
        try {
            List<VerifySpreadSearchDataStruct> lstRetDatas = null;
            JSONObject jsonResult = new JSONObject(strData);
            iRetCode = jsonResult.getInt("retcode");
            if (iRetCode == 1) {
                // 请求成功
                lstRetDatas = new ArrayList<>();
                JSONArray jsonData = jsonResult.getJSONObject("data").getJSONArray("team");
                // Builds one item per array entry in server order; an empty team array yields an
                // empty but non-null list.
                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject jsonItem = jsonData.getJSONObject(i);
                    int iSpreadId = JsonUtils.getInt(jsonItem, "spread_id");
                    String strIcon = JsonUtils.getString(jsonItem, "icon_address");
                    String strName = JsonUtils.getString(jsonItem, "spread_name");
                    String strParentName = JsonUtils.getString(jsonItem, "nick_name");
                    int iScale = JsonUtils.getInt(jsonItem, "team_scale");
                    int iStatus = JsonUtils.getInt(jsonItem, "spread_status");
                    int iJoinStatus = JsonUtils.getInt(jsonItem, "join_status");
                    int iByCode = JsonUtils.getInt(jsonItem, "bycode");
                    String strTeamNumber = JsonUtils.getString(jsonItem, "team_number");
                    int iCreditType = JsonUtils.getInt(jsonItem, "credit_type");
                    VerifySpreadSearchDataStruct vItem = new VerifySpreadSearchDataStruct(
                            0,
                            iSpreadId, strIcon, strName, strParentName,
                            strTeamNumber, iScale, iStatus, iByCode,
                            iCreditType);
                    vItem.setJoinStatus(iJoinStatus);
                    lstRetDatas.add(vItem);
                }

            } else {
                strErrMsg = jsonResult.getString("info");
            }
            return lstRetDatas;
        } catch (Exception e) {
            iRetCode = 2;
            strErrMsg = "获取推广数据失败";
            return null;
        }
    }



    @Override
    protected void onPostExecute(List<VerifySpreadSearchDataStruct> lResult) {
        // Runs on the main thread; nothing is reported when the task was cancelled or the listener
        // is gone.
        if (!isCancelled()) {
            if (context != null && context.get() != null) {
                context.get().notifyChange(iRetCode, strErrMsg, lResult);
            }
        }
    }

}
