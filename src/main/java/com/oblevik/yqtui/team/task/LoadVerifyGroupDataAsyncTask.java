/*
 * Loads one page of a team's verification data for a team number and delivers it to a weakly held
 * listener as a VerifyGroupDataDataStruct. doInBackground posts team_number and page to
 * Constants.VERIFY_TEAM_LIST over HTTPS or HTTP, as Constants.HTTPS_OPEN selects. parseData reads
 * the owner's counts, a nested spreadInfo object and a datalist array of members. iRetCode and
 * strErrMsg carry the outcome to onPostExecute, which passes them with the result on the main
 * thread.
 */
package com.oblevik.yqtui.team.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.team.bean.VerifyGroupDataDataStruct;
import com.oblevik.yqtui.team.bean.VerifyGroupDataItemDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifyGroupDataList;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团队数据(异步)
 *
 */
public class LoadVerifyGroupDataAsyncTask extends AsyncTask<Void, Void, VerifyGroupDataDataStruct> {

    /**
     * Becomes 99 for a null or empty reply, 2 for a parse failure, or otherwise the server's
     * retcode, so the initial -1 never reaches the listener.
     */
    private int iRetCode = -1;
    private String strErrMsg;
    /**
     * Weakly held, so a listener that is gone by the time the request ends receives nothing.
     */
    private WeakReference<INotifyGroupDataList> context;
    private String strTeamNumber;
    /**
     * Sent unchanged as the page parameter; this task adds no page size.
     */
    private int iPage;

    public LoadVerifyGroupDataAsyncTask(INotifyGroupDataList context, String strTeamNumber, int iPage) {
        this.context = new WeakReference<INotifyGroupDataList>(context);
        this.strTeamNumber = strTeamNumber;
        this.iPage = iPage;
    }


    protected VerifyGroupDataDataStruct doInBackground(Void... params) {

        VerifyGroupDataDataStruct teamVerifyData = null;

        Map<String, String> mParam = new HashMap<String, String>();
        mParam.put("team_number", strTeamNumber);
        mParam.put("page", String.valueOf(iPage));
        String jsonSpreadRetObject;
        if(Constants.HTTPS_OPEN){
            jsonSpreadRetObject = HttpsUtils.sendHttpsPost(Constants.VERIFY_TEAM_LIST, mParam);
        }else {
            jsonSpreadRetObject = HttpUtils.sendPost(Constants.VERIFY_TEAM_LIST, mParam);
        }
        // Set to 1 so parseData can overwrite it with the server's retcode. A JSONException
        // anywhere in parsing resets it to 2 and returns no result.
        if (jsonSpreadRetObject != null && !jsonSpreadRetObject.equals("")) {
            iRetCode = 1;
            try {
                teamVerifyData = parseData(jsonSpreadRetObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strErrMsg = "获取团队核销数据失败";
            }
        } else {
            iRetCode = 99;
            strErrMsg = "网络异常";
        }

        return teamVerifyData;
    }

    private VerifyGroupDataDataStruct parseData(String strData) throws JSONException {
        VerifyGroupDataDataStruct verifyGroupListDataStruct;

        JSONObject jsonResult = new JSONObject(strData);

        iRetCode = jsonResult.getInt("retcode");
        if (iRetCode == 1) {
            List<VerifyGroupDataItemDataStruct> verifyGroupDataList = new ArrayList<VerifyGroupDataItemDataStruct>();


            // data, spreadInfo and datalist are read with getJSONObject or getJSONArray, so if any
            // is missing the whole reply is reported as code 2, with no partial result.
            JSONObject jsonData = jsonResult.getJSONObject("data");
            String strOwnerName = JsonUtils.getString(jsonData, "nick_name");
            JsonUtils.getInt(jsonData, "team_scale");
            // verify_today fills the first count argument of the result and verify_total the
            // second, the same order used for each member below.
            int iTotalVerifyCount = JsonUtils.getInt(jsonData, "verify_today");
            int iMonthVerifyCount = JsonUtils.getInt(jsonData, "verify_total");
            JsonUtils.getInt(jsonData, "user_id");
            int iSubCount = JsonUtils.getInt(jsonData, "childcount");


            // The spread's icon, code, status, id and name come from this nested object, not from
            // the top level of data.
            JSONObject jsonSpreadInfo = jsonData.getJSONObject("spreadInfo");
            String strSpreadThumbAddress = JsonUtils.getString(jsonSpreadInfo, "icon_address");
            int iSpreadCode = JsonUtils.getInt(jsonSpreadInfo, "bycode");
            int iSpreadStatus = JsonUtils.getInt(jsonSpreadInfo, "spread_status");
            int iSpreadId = JsonUtils.getInt(jsonSpreadInfo, "spread_id");
            String strSpreadName = JsonUtils.getString(jsonSpreadInfo, "spread_name");



            JSONArray jsonDatas = jsonData.getJSONArray("datalist");

            // One item is built per datalist element, in server order; an empty array gives an
            // empty list inside a non-null result.
            for (int i = 0; i < jsonDatas.length(); i++) {
                JSONObject jsonItem = jsonDatas.getJSONObject(i);

                int iUserId = JsonUtils.getInt(jsonItem, "user_id");
                String strUserName = JsonUtils.getString(jsonItem, "user_name");
                String strUserTeamNumber = JsonUtils.getString(jsonItem, "team_number");
                int iUserTeamScale = JsonUtils.getInt(jsonItem, "team_scale");
                int iUserTotalVerifyCount = JsonUtils.getInt(jsonItem, "verify_today");
                int iUserMonthVerifyCount = JsonUtils.getInt(jsonItem, "verify_total");

                // Arguments run: user id, name, team number, team scale, then the verify_today and
                // verify_total counts.
                VerifyGroupDataItemDataStruct verifyGroupDataItemDataStruct = new VerifyGroupDataItemDataStruct(iUserId, strUserName, strUserTeamNumber, iUserTeamScale, iUserTotalVerifyCount, iUserMonthVerifyCount);
                verifyGroupDataList.add(verifyGroupDataItemDataStruct);
            }

            // Arguments run: the two counts, spread id, name, code, icon, owner name, spread
            // status, the member count from childcount, and then the member list.
            verifyGroupListDataStruct = new VerifyGroupDataDataStruct(iTotalVerifyCount, iMonthVerifyCount, iSpreadId, strSpreadName, iSpreadCode, strSpreadThumbAddress, strOwnerName, iSpreadStatus, iSubCount, verifyGroupDataList);
        } else {
            strErrMsg = jsonResult.getString("info");
            verifyGroupListDataStruct = null;
        }

        return verifyGroupListDataStruct;
    }


    @Override
    protected void onPostExecute(VerifyGroupDataDataStruct lResult) {
        // A cancelled task reports nothing.
        if (isCancelled()) {
            return;
        }
        if (context != null && context.get() != null) {
            context.get().notifyChange(iRetCode, strErrMsg, lResult);
        }
    }
}
