/*
 * Fetches the detail of one promotion by its id on a background thread and hands the parsed result
 * to an INotifySpreadDetail listener on the main thread. doInBackground posts spread_id, then
 * parseData turns the raw reply into a SpreadDetailDataStruct. An outcome code and message are
 * kept in instance fields, and onPostExecute later passes them to the listener together with the
 * struct. The code is 99 when the reply is null or empty, 2 when parsing throws JSONException, and
 * otherwise the server's retcode. An AsyncTask instance can be executed only once, so a new task
 * is needed for each request.
 */
package com.oblevik.yqtui.spread.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.spread.bean.SpreadApplyItemDataStruct;
import com.oblevik.yqtui.spread.bean.SpreadDetailDataStruct;
import com.oblevik.yqtui.spread.interfaces.INotifySpreadDetail;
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
 * 获取推广详情Api
 */
public class LoadSpreadDetailAsyncTask extends AsyncTask<Void, Void, SpreadDetailDataStruct> {

    /**
     * Outcome code handed to the listener: -1 until doInBackground runs, then 99, 2 or the
     * server's retcode.
     */
    private int iRetCode = -1;//状态代码
    /**
     * Filled only on a JSON failure or a retcode other than 1, and stays null on success.
     */
    private String strErrMsg;//错误消息
    /**
     * Held weakly so a pending request does not keep the listener alive; onPostExecute drops the
     * result once it has been cleared.
     */
    private WeakReference<INotifySpreadDetail> context;//接口引用
    private int iSpreadId;//推广ID

    public LoadSpreadDetailAsyncTask(INotifySpreadDetail context, int iSpreadId) {
        this.context = new WeakReference<>(context);
        this.iSpreadId = iSpreadId;
    }

    @Override
    protected SpreadDetailDataStruct doInBackground(Void... params) {
        SpreadDetailDataStruct struct = null;
        Map<String, String> mParam = new HashMap<>();
        mParam.put("spread_id", String.valueOf(iSpreadId));
        String jsonSpreadDetailObject;
        // Constants.HTTPS_OPEN picks the HTTPS or the plain HTTP helper; both post the same
        // parameter map to the same SPREAD_DETAIL endpoint.
        if (Constants.HTTPS_OPEN) {
            jsonSpreadDetailObject = HttpsUtils.sendHttpsPost(Constants.SPREAD_DETAIL, mParam);
        } else {
            jsonSpreadDetailObject = HttpUtils.sendPost(Constants.SPREAD_DETAIL, mParam);
        }
        LogUtil.i("推广详情页面json数据: " + jsonSpreadDetailObject);
        // A null or empty reply counts as a network failure: code 99, no parsing, and the struct
        // stays null.
        if (jsonSpreadDetailObject == null || jsonSpreadDetailObject.equals("")) {
            iRetCode = 99;
        } else {
            // Provisional value; parseData overwrites it with the server's retcode as soon as the
            // JSON is read.
            iRetCode = 1;
            try {
                struct = parseData(jsonSpreadDetailObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strErrMsg = "获取推广详情失败，请重试";
            }
        }
        return struct;
    }

    /**
     * Reads retcode first and stores it in the shared field, then builds a struct only for retcode
     * 1. For example, {"retcode":0,"info":"x"} sets strErrMsg to "x", returns null, and the
     * listener receives (0, "x", null).
     */
    private SpreadDetailDataStruct parseData(String strData) throws JSONException {
        JSONObject jsonItem = new JSONObject(strData);
        iRetCode = jsonItem.getInt("retcode");//状态代码 1为成功
        SpreadDetailDataStruct struct;
        if (iRetCode == 1) {
            JSONObject jsonDetailData = jsonItem.getJSONObject("data");

            // These fields go through the JsonUtils helpers rather than the org.json getters used
            // for retcode and data, so those helpers decide how missing keys are handled.
            int iSpreadId = JsonUtils.getInt(jsonDetailData, "spread_id");
            String strSpreadIcon = JsonUtils.getString(jsonDetailData, "icon_address");
            String strSpreadName = JsonUtils.getString(jsonDetailData, "spread_name");
            int iApplyCount = JsonUtils.getInt(jsonDetailData, "apply_people_times");
            long lStartTime = JsonUtils.getLong(jsonDetailData, "start_time");
            long lEndTime = JsonUtils.getLong(jsonDetailData, "end_time");
            long lExpireTime = JsonUtils.getLong(jsonDetailData, "expires_time");
            String strLoc = JsonUtils.getString(jsonDetailData, "extension_place");
            int iAwardCount = JsonUtils.getInt(jsonDetailData, "reward_money");
            String strDesc = JsonUtils.getString(jsonDetailData, "description_app");
            String strCircle = JsonUtils.getString(jsonDetailData, "add_time");
            int iMyTodayData = JsonUtils.getInt(jsonDetailData, "verify_today");

            int iStatus = JsonUtils.getInt(jsonDetailData, "spread_status");
            int iReClick = JsonUtils.getInt(jsonDetailData, "re_click");
            int iByCode = JsonUtils.getInt(jsonDetailData, "bycode");

            String strSummary = JsonUtils.getString(jsonDetailData, "summary");
            String strDownloadUrl = JsonUtils.getString(jsonDetailData, "download_url");
            String strOpUrl = JsonUtils.getString(jsonDetailData, "operate_url");
            String strD = JsonUtils.getString(jsonDetailData, "d");
            int iAppId = JsonUtils.getInt(jsonDetailData, "app_id");

            // Each hotlist entry becomes one SpreadApplyItemDataStruct in server order; an empty
            // array gives an empty list rather than null.
            List<SpreadApplyItemDataStruct> hotList = new ArrayList<>();
            JSONArray data = JsonUtils.getJSONArray(jsonDetailData, "hotlist");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);

                String strHeadAddress = JsonUtils.getString(item, "head_address");
                String strNickName = JsonUtils.getString(item, "nick_name");
                String strCoName = JsonUtils.getString(item, "co_name");
                String strPhoneNumber = JsonUtils.getString(item, "connect_phone");
                String strGoodField = JsonUtils.getString(item, "good_field");
                String strSpreadPlace = JsonUtils.getString(item, "spread_place");
                String strApplyTime = JsonUtils.getString(item, "apply_time");

                SpreadApplyItemDataStruct applyItem = new SpreadApplyItemDataStruct();
                applyItem.setHeadIcon(strHeadAddress);
                applyItem.setNickName(strNickName);
                applyItem.setCoName(strCoName);
                applyItem.setPhoneNumber(strPhoneNumber);
                applyItem.setGoodField(strGoodField);
                applyItem.setSpreadPlace(strSpreadPlace);
                applyItem.setStrApplyTime(strApplyTime);

                hotList.add(applyItem);
            }

            // The local iSpreadId shadows the field, so the id stored is the one the server
            // returned, not the one requested.
            struct = new SpreadDetailDataStruct();
            struct.setSpreadId(iSpreadId);

            struct.setiMyTodayData(iMyTodayData);
            struct.setSpreadIcon(strSpreadIcon);
            struct.setSpreadName(strSpreadName);
            struct.setSpreadApplyCount(iApplyCount);
            struct.setSpreadStartTime(lStartTime);
            struct.setSpreadEndTime(lEndTime);
            struct.setSpreadExpireTime(lExpireTime);
            struct.setSpreadLoc(strLoc);
            struct.setSpreadGoldCount(iAwardCount);
            struct.setSpreadDesc(strDesc);
            struct.setSpreadCircleTime(strCircle);
            struct.setSpreadStatus(iStatus);
            struct.setReClick(iReClick);
            struct.setSpreadDownloadUrl(strDownloadUrl);
            struct.setSpreadOpUrl(strOpUrl);
            struct.setAppId(iAppId);
            struct.setiByCode(iByCode);
            struct.setStrSummary(strSummary);
            struct.setHotList(hotList);
            struct.setD(strD);
        } else {
            strErrMsg = jsonItem.getString("info");
            struct = null;
        }
        return struct;
    }

    @Override
    protected void onPostExecute(SpreadDetailDataStruct appDetail) {
        // Runs on the main thread and skips the callback when the task was cancelled or the
        // listener has been collected, so a finished result can be dropped without notice.
        if (!isCancelled() && context != null && context.get() != null) {
            context.get().notifyChange(iRetCode, strErrMsg, appDetail);
        }
    }
}
