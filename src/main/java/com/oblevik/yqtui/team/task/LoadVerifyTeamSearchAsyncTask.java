/*
 * Searches teams by keyword on a background thread and reports the list, a result code and a
 * message to a listener on the main thread. doInBackground posts the keyword as the single
 * "keyword" parameter to VERIFY_TEAM_SEARCH, over HTTPS or plain HTTP as Constants.HTTPS_OPEN
 * selects, and parseData maps the reply into VerifySpreadSearchDataStruct items. Unlike the
 * history task, parsing errors reach doInBackground as a rethrown JSONException, and
 * doInBackground then sets the failure code.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadVerifyTeamSearchAsyncTask extends AsyncTask<Void, Void, List<VerifySpreadSearchDataStruct>> {

    private WeakReference<INotifySpreadSearchList> context;
    private int iRetCode = -1;
    private String strErrMsg;
    /**
     * Search text captured at construction and only read afterwards, on the background thread.
     */
    private String strKeyword;

    public LoadVerifyTeamSearchAsyncTask(INotifySpreadSearchList context, String strKeyword) {
        this.context = new WeakReference<INotifySpreadSearchList>(context);
        this.strKeyword = strKeyword;
    }

    @Override
    protected List<VerifySpreadSearchDataStruct> doInBackground(Void... params) {
        String jsonSpreadRetObject = null;
        List<VerifySpreadSearchDataStruct> lstVerifySpreadSearchDataStructs = null;
        Map<String, String> mParam = new HashMap<>();
        mParam.put("keyword", strKeyword);
        if (Constants.HTTPS_OPEN) {
            // 使用https访问
            jsonSpreadRetObject = HttpsUtils.sendHttpsPost(Constants.VERIFY_TEAM_SEARCH, mParam);
        } else {
            // 使用普通http访问
            jsonSpreadRetObject = HttpUtils.sendPost(Constants.VERIFY_TEAM_SEARCH, mParam);
        }
        LogUtil.i("搜索团队信息API :" + jsonSpreadRetObject);
        // A null or empty reply means code 99; otherwise code 1 is provisional until parseData
        // reads the server's retcode.
        if (jsonSpreadRetObject != null && !jsonSpreadRetObject.equals("")) {
            iRetCode = 1;
            try {
                lstVerifySpreadSearchDataStructs = parseData(jsonSpreadRetObject);
            } catch (JSONException e) {
                // Reached through the JSONException that parseData rethrows, for example when the
                // reply is not valid JSON or lacks retcode, data or team; the list stays null and
                // the code becomes 2.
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
     * The list is built only when retcode is 1; for any other retcode the list is null and
     * strErrMsg takes the server's info text. JSONException is rethrown so doInBackground can set
     * code 2, while any other exception returns null and leaves iRetCode at whatever value it last
     * held.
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
                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject jsonItem = jsonData.getJSONObject(i);
                    int iSpreadId = JsonUtils.getInt(jsonItem, "spread_id");
                    String strIcon = JsonUtils.getString(jsonItem, "icon_address");
                    String strName = JsonUtils.getString(jsonItem, "spread_name");
                    String strParentName = JsonUtils.getString(jsonItem, "nick_name");
                    // nick_name is read twice: the same value goes to the constructor as the
                    // parent name and to setOwner as the team owner.
                    String strTeamOwner = JsonUtils.getString(jsonItem, "nick_name");
                    String strTeamNumber = JsonUtils.getString(jsonItem, "team_number");
                    int iScale = JsonUtils.getInt(jsonItem, "team_scale");
                    int iStatus = JsonUtils.getInt(jsonItem, "spread_status");
                    int iJoinStatus = JsonUtils.getInt(jsonItem, "join_status");
                    int iByCode = JsonUtils.getInt(jsonItem, "bycode");
                    int iCreditType = JsonUtils.getInt(jsonItem, "credit_type");
                    VerifySpreadSearchDataStruct vItem = new VerifySpreadSearchDataStruct(
                            0,
                            iSpreadId, strIcon, strName, strParentName,
                            strTeamNumber, iScale, iStatus, iByCode,
                            iCreditType);
                    vItem.setJoinStatus(iJoinStatus);
                    vItem.setOwner(strTeamOwner);
                    lstRetDatas.add(vItem);
                }

            } else {
                strErrMsg = jsonResult.getString("info");
            }
            return lstRetDatas;
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            return null;
        }
    }



    @Override
    protected void onPostExecute(List<VerifySpreadSearchDataStruct> lResult) {
        // Runs on the main thread; a cancelled task or a collected listener gets no callback.
        if (!isCancelled()) {
            if (context != null && context.get() != null) {
                context.get().notifyChange(iRetCode, strErrMsg, lResult);
            }
        }
    }

}
