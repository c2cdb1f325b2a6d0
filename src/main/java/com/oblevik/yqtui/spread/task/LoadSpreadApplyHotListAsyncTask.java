/*
 * Posts the requested spread id to Constants.SPREAD_APPLY_HOT_LIST in the background and logs the
 * raw response. It turns each element of the response's data array into a
 * SpreadApplyItemDataStruct and hands the list to a weakly held INotifySpreadApplyList.
 * doInBackground and parseData record the outcome in iRetCode and strErrMsg, which onPostExecute
 * reads on the main thread along with the returned list. On success strErrMsg is never assigned,
 * so the listener receives a null message.
 */
package com.oblevik.yqtui.spread.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.spread.bean.SpreadApplyItemDataStruct;
import com.oblevik.yqtui.spread.interfaces.INotifySpreadApplyList;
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

public class LoadSpreadApplyHotListAsyncTask extends AsyncTask<Void, Void, List<SpreadApplyItemDataStruct>> {

    private WeakReference<INotifySpreadApplyList> context;
    private String strErrMsg;
    private int iRetCode = -1;
    /**
     * Defaults to -1 and is overwritten by the constructor. It is the only request parameter.
     */
    private int iSpreadId = -1;

    public LoadSpreadApplyHotListAsyncTask(INotifySpreadApplyList cxt, int id) {
        this.context = new WeakReference<INotifySpreadApplyList>(cxt);
        this.iSpreadId = id;
    }

    @Override
    protected List<SpreadApplyItemDataStruct> doInBackground(Void... arg0) {
        List<SpreadApplyItemDataStruct> data = null;
        Map<String, String> mParam = new HashMap<String, String>();
        mParam.put("spread_id", String.valueOf(iSpreadId));
        String jsonSpreadRetObject = "";
        if (Constants.HTTPS_OPEN) {
            jsonSpreadRetObject = HttpsUtils.sendHttpsPost(Constants.SPREAD_APPLY_HOT_LIST, mParam);
        } else {
            jsonSpreadRetObject = HttpUtils.sendPost(Constants.SPREAD_APPLY_HOT_LIST, mParam);
        }

        LogUtil.i("推广任务热门商户列表API : " + jsonSpreadRetObject + strErrMsg);
        // Code 99 means no body came back, and code 2 means the body or a required key could not
        // be parsed. Otherwise parseData stores the server's retcode in place of this provisional
        // 1.
        if (jsonSpreadRetObject != null && !jsonSpreadRetObject.equals("")) {
            iRetCode = 1;
            try {
                data = parseData(jsonSpreadRetObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strErrMsg = "获取推广数据失败";
            }
        } else {
            iRetCode = 99;
            strErrMsg = "网络异常";
        }

        return data;

    }

    /**
     * Returns null when the retcode is not 1 and takes the server's info text as the error message
     * instead.
     */
    private List<SpreadApplyItemDataStruct> parseData(String strData) throws JSONException {
        List<SpreadApplyItemDataStruct> applyList = null;
        JSONObject jsonRetObject = new JSONObject(strData);
        iRetCode = jsonRetObject.getInt("retcode");
        if (iRetCode == 1) {
            JSONArray jsonAppArray = JsonUtils.getJSONArray(jsonRetObject, "data");
            applyList = new ArrayList<SpreadApplyItemDataStruct>();
            // Any exception in the loop ends the loop and is caught here, for example
            // getJSONObject failing on an element that is not an object. The task still reports
            // code 1 with the items built so far. If the third of five elements fails, two items
            // are returned.
            try {
                for (int i = 0; i < jsonAppArray.length(); i++) {
                    SpreadApplyItemDataStruct spreadItem = new SpreadApplyItemDataStruct();
                    JSONObject jsonItem = jsonAppArray.getJSONObject(i);
                    String strHeadAddress = JsonUtils.getString(jsonItem, "head_address");
                    String strNickName = JsonUtils.getString(jsonItem, "nick_name");
                    String strCoName = JsonUtils.getString(jsonItem, "co_name");
                    String strPhoneNumber = JsonUtils.getString(jsonItem, "connect_phone");
                    String strGoodField = JsonUtils.getString(jsonItem, "good_field");
                    String strSpreadPlace = JsonUtils.getString(jsonItem, "spread_place");
                    String strTeamNumber = JsonUtils.getString(jsonItem, "team_number");
                    Integer iUserId = JsonUtils.getInt(jsonItem, "user_id");
                    // This local shadows the field. It holds each item's own spread_id from the
                    // server, not the id that was requested.
                    Integer iSpreadId = JsonUtils.getInt(jsonItem, "spread_id");

                    spreadItem.setHeadIcon(strHeadAddress);
                    spreadItem.setNickName(strNickName);
                    spreadItem.setCoName(strCoName);
                    spreadItem.setPhoneNumber(strPhoneNumber);
                    spreadItem.setGoodField(strGoodField);
                    spreadItem.setSpreadPlace(strSpreadPlace);

					/*
                     * 设置协同编号
					 */
                    spreadItem.setStrTeamNumber(strTeamNumber);

                    spreadItem.setiUserId(iUserId);
                    spreadItem.setiSpreadId(iSpreadId);
                    applyList.add(spreadItem);
                }
            } catch (Exception e) {
            }

        } else {
            strErrMsg = jsonRetObject.getString("info");
        }
        return applyList;
    }

    @Override
    protected void onPostExecute(List<SpreadApplyItemDataStruct> appList) {
        if (isCancelled()) {
            return;
        }

        if (context != null && context.get() != null) {
            // appList is null after a network failure, a parse failure or a retcode other than 1.
            context.get().notifyChange(iRetCode, strErrMsg, appList);
        }
    }

}
