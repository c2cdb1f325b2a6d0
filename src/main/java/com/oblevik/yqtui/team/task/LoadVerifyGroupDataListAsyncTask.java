/*
 * Loads a team's verification summary and list for a team number, with type and sort options, and
 * delivers a VerifyGroupDataListDataStruct to a weakly held listener. It posts to the same
 * Constants.VERIFY_TEAM_LIST endpoint as the paged team-data task, but sends type, sort and a
 * fixed length of 10 instead of a page. parseData reads the summary counts and passes the
 * verify_list array on as raw JSON. iRetCode and strErrMsg reach the listener through
 * onPostExecute on the main thread.
 */
package com.oblevik.yqtui.team.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.team.bean.VerifyGroupDataListDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifyGroupDataListList;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团队数据(异步)
 *
 */
public class LoadVerifyGroupDataListAsyncTask extends AsyncTask<Void, Void, VerifyGroupDataListDataStruct> {

    /**
     * Ends as 99 for a null or empty reply, 2 for a parse failure, or otherwise the server's
     * retcode; strErrMsg is left unset only for retcode 1.
     */
    private int iRetCode = -1;
    private String strErrMsg;
    private WeakReference<INotifyGroupDataListList> context;
    private String strTeamNumber;
    private int iType;
    private int iSort;

    public LoadVerifyGroupDataListAsyncTask(INotifyGroupDataListList context, String strTeamNumber, int iType, int iSort) {
        this.context = new WeakReference<INotifyGroupDataListList>(context);
        this.strTeamNumber = strTeamNumber;
        this.iType = iType;
        this.iSort = iSort;
    }


    protected VerifyGroupDataListDataStruct doInBackground(Void... params) {

        VerifyGroupDataListDataStruct verifyGroupListDataStruct = null;

        Map<String, String> mParam = new HashMap<String, String>();
        mParam.put("team_number", strTeamNumber);
        mParam.put("type", String.valueOf(iType));
        mParam.put("sort", String.valueOf(iSort));
        // The list length is fixed at 10 here rather than taken from the caller.
        mParam.put("length", String.valueOf(10));
        String jsonSpreadRetObject;
        if(Constants.HTTPS_OPEN){
            jsonSpreadRetObject = HttpsUtils.sendHttpsPost(Constants.VERIFY_TEAM_LIST, mParam);
        }else {
            jsonSpreadRetObject = HttpUtils.sendPost(Constants.VERIFY_TEAM_LIST, mParam);
        }
        // Set to 1 so parseData can overwrite it. A JSONException from any read, including a
        // missing data object, resets it to 2 with a null result.
        if (jsonSpreadRetObject != null && !jsonSpreadRetObject.equals("")) {
            iRetCode = 1;
            try {
                verifyGroupListDataStruct = parseData(jsonSpreadRetObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strErrMsg = "获取团队核销数据失败";
            }
        } else {
            iRetCode = 99;
            strErrMsg = "网络异常";
        }

        return verifyGroupListDataStruct;
    }

    private VerifyGroupDataListDataStruct parseData(String strData) throws JSONException {
        VerifyGroupDataListDataStruct verifyGroupDataListDataStruct;

        JSONObject jsonResult = new JSONObject(strData);

        iRetCode = jsonResult.getInt("retcode");
        if (iRetCode == 1) {
            JSONObject jsonDatas = jsonResult.getJSONObject("data");
            String strThumbAddress = JsonUtils.getString(jsonDatas, "head_address");
            String strOwnerName = JsonUtils.getString(jsonDatas, "team_user_name");
            int iTeamScale = JsonUtils.getInt(jsonDatas, "team_scale");
            // After team scale, the count arguments run: verify_total, then verify_today, then the
            // key spelled verify_yestoday.
            int iTotalVerifyCount = JsonUtils.getInt(jsonDatas, "verify_total");
            int iMonthVerifyCount = JsonUtils.getInt(jsonDatas, "verify_today");
            int iYesterdayVerifyCount = JsonUtils.getInt(jsonDatas, "verify_yestoday");

            // The verify_list array is passed through as raw JSON; this task builds no item
            // objects from it.
            JSONArray jsonData = JsonUtils.getJSONArray(jsonDatas, "verify_list");

            verifyGroupDataListDataStruct = new VerifyGroupDataListDataStruct(strThumbAddress, strOwnerName, iTeamScale,
                    iTotalVerifyCount, iMonthVerifyCount, iYesterdayVerifyCount, jsonData);
        } else {
            // A non-1 retcode needs an info key; if it is missing, the outcome becomes code 2.
            strErrMsg = jsonResult.getString("info");
            verifyGroupDataListDataStruct = null;
        }

        return verifyGroupDataListDataStruct;
    }


    @Override
    protected void onPostExecute(VerifyGroupDataListDataStruct lResult) {
        // A cancelled task delivers nothing to the listener.
        if (isCancelled()) {
            return;
        }
        if (context != null && context.get() != null) {
            context.get().notifyChange(iRetCode, strErrMsg, lResult);
        }
    }
}
