/*
 * Loads a topic's detail, meaning its thumbnail, its description and the promotions it contains,
 * and hands it to an INotifySpreadTopicList listener on the main thread. doInBackground posts
 * topic_id, sort, type and a fixed length of 10, and parseData builds a
 * SpreadTopicDetailDataStruct. The outcome code and message reach onPostExecute through instance
 * fields. The code is 99 for an empty reply, 2 for a JSON failure and otherwise the server's
 * retcode.
 */
package com.oblevik.yqtui.spread.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.spread.bean.SpreadListItemDataStruct;
import com.oblevik.yqtui.spread.bean.SpreadTopicDetailDataStruct;
import com.oblevik.yqtui.spread.interfaces.INotifySpreadTopicList;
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
 * 获取专题详情Api
 */
public class LoadSpreadTopicDetailAsyncTask extends AsyncTask<Void, Void, SpreadTopicDetailDataStruct> {

    private int iRetCode = -1;//状态代码
    private String strErrMsg;//错误消息
    private WeakReference<INotifySpreadTopicList> context;//接口引用
    private int iTopicId;//专题ID
    private int iAppId;//作为sort参数传递
    private int iType;

    public LoadSpreadTopicDetailAsyncTask(INotifySpreadTopicList context, int iTopicId, int iAppId, int iType) {
        this.context = new WeakReference<>(context);
        this.iAppId = iAppId;
        this.iTopicId = iTopicId;
        this.iType = iType;
    }

    @Override
    protected SpreadTopicDetailDataStruct doInBackground(Void... params) {
        SpreadTopicDetailDataStruct struct = null;
        Map<String, String> mParam = new HashMap<>();
        mParam.put("topic_id", String.valueOf(iTopicId));
        mParam.put("sort", String.valueOf(iAppId));
        mParam.put("type", String.valueOf(iType));
        // Fixed request length of 10.
        mParam.put("length", String.valueOf(10));
        String jsonTopicDetailbject;
        if (Constants.HTTPS_OPEN) {
            jsonTopicDetailbject = HttpsUtils.sendHttpsPost(Constants.SPREAD_TOPIC, mParam);
        } else {
            jsonTopicDetailbject = HttpUtils.sendPost(Constants.SPREAD_TOPIC, mParam);
        }
        // A null or empty reply is treated as a network error with code 99, and nothing is parsed.
        if (jsonTopicDetailbject == null || jsonTopicDetailbject.equals("")) {
            iRetCode = 99;
            strErrMsg = "网络异常";
        } else {
            // Provisional value that parseData replaces with the server's retcode.
            iRetCode = 1;
            try {
                struct = parseData(jsonTopicDetailbject);
            } catch (JSONException e) {
                iRetCode = 2;
                strErrMsg = "获取专题详情失败，请重试";
            }
        }
        return struct;
    }

    /**
     * The topic-level keys spread, topicInfo, topicPic and topicDetail are read with the strict
     * org.json getters. If any of them is missing, the whole call fails with JSONException and
     * doInBackground reports code 2. The per-item keys go through JsonUtils instead.
     */
    private SpreadTopicDetailDataStruct parseData(String strData) throws JSONException {
        JSONObject jsonObject = new JSONObject(strData);
        iRetCode = jsonObject.getInt("retcode");//状态代码 1为成功
        SpreadTopicDetailDataStruct struct;
        if (iRetCode == 1) {
            List<SpreadListItemDataStruct> spreadList = new ArrayList<>();

            JSONObject jsonData = jsonObject.getJSONObject("data");
            JSONObject jsonAppDetail = jsonData.getJSONObject("spread");

            JSONArray jsonApps = jsonAppDetail.getJSONArray("topicInfo");//专题包含应用信息
            String strThumb = jsonAppDetail.getString("topicPic");//专题缩略图
            String strDesc = jsonAppDetail.getString("topicDetail");//专题说明

            // Items are added in array order, one SpreadListItemDataStruct per entry; an empty
            // topicInfo yields a topic with an empty list.
            for (int i = 0; i < jsonApps.length(); i++) {
                JSONObject jsonItem = jsonApps.getJSONObject(i);
                int iSpreadId = JsonUtils.getInt(jsonItem, "spread_id");
                int iSortId = JsonUtils.getInt(jsonItem, "sort");
                String strSpreadIcon = JsonUtils.getString(jsonItem, "icon_address");
                String strSpreadName = JsonUtils.getString(jsonItem, "spread_name");
                long lStartTime = JsonUtils.getLong(jsonItem, "start_time");
                long lEndTime = JsonUtils.getLong(jsonItem, "end_time");
                String strAddress = JsonUtils.getString(jsonItem, "extension_place");
                String strCircle = JsonUtils.getString(jsonItem, "cycle_time");
                int iAwardGold = JsonUtils.getInt(jsonItem, "reward_money");
                int iState = JsonUtils.getInt(jsonItem, "status");
                int iBycode = JsonUtils.getInt(jsonItem, "bycode");

                // The final constructor argument is 0 for every item. bycode is not a constructor
                // parameter, so it is assigned to the public field afterwards.
                SpreadListItemDataStruct spreadItem = new SpreadListItemDataStruct(iSpreadId, iSortId, strSpreadIcon, strSpreadName, lStartTime, lEndTime, strAddress, strCircle, iAwardGold, iState, 0);
                spreadItem.iBycode = iBycode;
                spreadList.add(spreadItem);
            }
            struct = new SpreadTopicDetailDataStruct(strThumb, strDesc, spreadList);
        } else {
            // For a retcode other than 1, the info text becomes the message and no struct is
            // returned.
            strErrMsg = jsonObject.getString("info");
            struct = null;
        }
        return struct;
    }

    @Override
    protected void onPostExecute(SpreadTopicDetailDataStruct topicData) {
        // Skipped after cancellation or once the weakly held listener is gone.
        if (!isCancelled() && context != null && context.get() != null) {
            context.get().notifyChange(iRetCode, strErrMsg, topicData);
        }
    }
}
