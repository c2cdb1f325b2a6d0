/*
 * Loads team applications for a spread and returns them as a list to a weakly held listener.
 * doInBackground posts type, sort, spread_id and a fixed length of 10, over HTTPS or HTTP as
 * Constants.HTTPS_OPEN selects. parseData builds one VerifySpreadApplyDataStruct per element of
 * data.team. The outcome travels in iRetCode and strErrMsg, which onPostExecute hands to the
 * listener with the list on the main thread.
 */
package com.oblevik.yqtui.team.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.team.bean.VerifySpreadApplyDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifyGroupApplyList;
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

/**
 * 团队商家申请列表任务(异步)
 *
 */
public class LoadVerifyGroupApplyListAsyncTask extends AsyncTask<Void, Void, List<VerifySpreadApplyDataStruct>> {

    /**
     * Ends as 99 for a null or empty reply, 2 for a parse failure, or otherwise the server's
     * retcode. strErrMsg is filled for every outcome except retcode 1.
     */
    private int iRetCode = -1;
    private String strErrMsg;
    /**
     * Weak so the pending request does not keep the listener alive; once the listener is
     * collected, the result is dropped.
     */
    private WeakReference<INotifyGroupApplyList> context;
    private int iType;
    private int iSort;
    private int iSpreadId;

    /**
     * The spread id comes before sort in this argument list, so callers must not pass them in the
     * order the request parameters are written.
     */
    public LoadVerifyGroupApplyListAsyncTask(INotifyGroupApplyList context, int iType, int iSpreadId , int iSort) {
        this.context = new WeakReference<INotifyGroupApplyList>(context);
        this.iType = iType;
        this.iSort = iSort;
        this.iSpreadId = iSpreadId;

    }


    protected List<VerifySpreadApplyDataStruct> doInBackground(Void... params) {

        List<VerifySpreadApplyDataStruct> verifySpreadApplyList = null;

        Map<String, String> mParam = new HashMap<String, String>();
        mParam.put("type", String.valueOf(iType));
        mParam.put("sort", String.valueOf(iSort));
        mParam.put("spread_id", String.valueOf(iSpreadId));
        // The page size is fixed here at 10 rather than taken from the caller.
        mParam.put("length", String.valueOf(10));
        String jsonSpreadRetObject;
        if(Constants.HTTPS_OPEN){
            jsonSpreadRetObject = HttpsUtils.sendHttpsPost(Constants.VERIFY_TEAM_APPLY_LIST, mParam);
        }else {
            jsonSpreadRetObject = HttpUtils.sendPost(Constants.VERIFY_TEAM_APPLY_LIST, mParam);
        }
        LogUtil.i("团队请求列表API = "+jsonSpreadRetObject);
        // Set to 1 so parseData can overwrite it with the server's retcode. A JSONException
        // anywhere in parsing turns it into 2 and leaves the list null.
        if (jsonSpreadRetObject != null && !jsonSpreadRetObject.equals("")) {
            iRetCode = 1;
            try {
                verifySpreadApplyList = parseData(jsonSpreadRetObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strErrMsg = "获取团队请求列表失败";
            }
        } else {
            iRetCode = 99;
            strErrMsg = "网络异常";
        }

        return verifySpreadApplyList;
    }

    private List<VerifySpreadApplyDataStruct> parseData(String strData) throws JSONException {
        List<VerifySpreadApplyDataStruct> verifySpreadApplyList;

        JSONObject jsonResult = new JSONObject(strData);

        iRetCode = jsonResult.getInt("retcode");
        if (iRetCode == 1) {
            verifySpreadApplyList = new ArrayList<VerifySpreadApplyDataStruct>();

            // data is read as a string first only to test it for emptiness. A missing key throws
            // and gives code 2. An empty string gives a null list while iRetCode stays 1. A
            // non-empty value must then parse as an object holding a team array.
            String data = jsonResult.getString("data");
            if (data != null && data.length() > 0) {
                JSONObject jsonDatas = jsonResult.getJSONObject("data");

                JSONArray jsonData = jsonDatas.getJSONArray("team");
                // Items keep the server's array order. An empty team array gives an empty,
                // non-null list, which differs from the null returned for an empty data value.
                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject jsonItem = jsonData.getJSONObject(i);
                    int iSort = JsonUtils.getInt(jsonItem, "sort");
                    int iSpreadId = JsonUtils.getInt(jsonItem, "spread_id");
                    String strIcon = JsonUtils.getString(jsonItem, "head_address");
                    String strTitle = JsonUtils.getString(jsonItem, "spread_name");
                    String strNick = JsonUtils.getString(jsonItem, "nick_name");
                    String teamNumber = JsonUtils.getString(jsonItem, "team_number");
                    String strRemark = JsonUtils.getString(jsonItem, "apply_text");
                    int iStatus = JsonUtils.getInt(jsonItem, "status");
                    int iCreditType = JsonUtils.getInt(jsonItem, "credit_type");
                    // The constructor takes the title (from spread_name) before the icon (from
                    // head_address), although the icon is read first.
                    VerifySpreadApplyDataStruct agencyItem = new VerifySpreadApplyDataStruct(iSort, iSpreadId, strTitle, strIcon, strNick, strRemark,teamNumber,iStatus,iCreditType);
                    verifySpreadApplyList.add(agencyItem);
                }
            } else {
                verifySpreadApplyList = null;
            }
        } else {
            strErrMsg = jsonResult.getString("info");
            verifySpreadApplyList = null;
        }

        return verifySpreadApplyList;
    }


    @Override
    protected void onPostExecute(List<VerifySpreadApplyDataStruct> lResult) {
        // A cancelled task reports nothing.
        if (isCancelled()) {
            return;
        }
        if (context != null && context.get() != null) {
            context.get().notifyChange(iRetCode, strErrMsg, lResult);
        }
    }
}
