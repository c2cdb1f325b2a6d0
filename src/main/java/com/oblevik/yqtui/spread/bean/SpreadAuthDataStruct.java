/*
 * Parses a spread's detail object and its array of review messages as soon as it is built, and
 * leaves the results in two public fields. parseTaskDetail copies fourteen keys of the detail JSON
 * through JsonUtils into a new SpreadDetailDataStruct. parseTaskMessage turns each array element
 * into a MyAuthResultItemDataStruct built from its time, info and title.
 */
package com.oblevik.yqtui.spread.bean;

import com.oblevik.yqtui.my.bean.MyAuthResultItemDataStruct;
import com.oblevik.yqtui.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpreadAuthDataStruct {
    //推广详情
    public SpreadDetailDataStruct spreadDetail;
    //审核结果
    public List<MyAuthResultItemDataStruct> lMessage;

    /**
     * Both arguments are parsed here, so both fields are filled once construction returns.
     */
    public SpreadAuthDataStruct(JSONObject jsonDetail, JSONArray jsonMessage) {
        spreadDetail = parseTaskDetail(jsonDetail);

        lMessage = parseTaskMessage(jsonMessage);
    }

    /**
     * 解析推广详细信息
     */
    private SpreadDetailDataStruct parseTaskDetail(JSONObject jsonDetailData) {
        //推广Id
        int iSpreadId = JsonUtils.getInt(jsonDetailData, "spread_id");

        //该用户的推广Id
        int iAuthId = JsonUtils.getInt(jsonDetailData, "id");

        //推广icon
        String strSpreadIcon = JsonUtils.getString(jsonDetailData, "icon_address");

        //推广name
        String strSpreadName = JsonUtils.getString(jsonDetailData, "spread_name");

        //申请人数
        int iApplyCount = JsonUtils.getInt(jsonDetailData, "apply_time");

        //起始时间
        long lStartTime = JsonUtils.getLong(jsonDetailData, "start_time");

        //截止时间
        long lEndTime = JsonUtils.getLong(jsonDetailData, "end_time");

        //过期时间
        long lExpireTime = JsonUtils.getLong(jsonDetailData, "expires_time");

        //推广地点
        String strLoc = JsonUtils.getString(jsonDetailData, "extension_place");

        //奖励
        int iAwardCount = JsonUtils.getInt(jsonDetailData, "reward_money");

        //描述
        String strDesc = JsonUtils.getString(jsonDetailData, "description");

        //周期
        String strCircle = JsonUtils.getString(jsonDetailData, "cycle_time");

        //推广状态
        int iStatus = JsonUtils.getInt(jsonDetailData, "process_status");

        //是否重新点击
        int iReClick = JsonUtils.getInt(jsonDetailData, "re_click");

        // Key names differ from some setters: "id" becomes the auth id, "apply_time" the apply
        // count, "reward_money" the gold count and "cycle_time" the circle time. Fields with no
        // key here, such as iByCode and the URLs, keep their defaults.
        SpreadDetailDataStruct spreadDetail = new SpreadDetailDataStruct();
        spreadDetail.setSpreadId(iSpreadId);
        spreadDetail.setSpreadAuthId(iAuthId);
        spreadDetail.setReClick(iReClick);
        spreadDetail.setSpreadIcon(strSpreadIcon);
        spreadDetail.setSpreadName(strSpreadName);
        spreadDetail.setSpreadApplyCount(iApplyCount);
        spreadDetail.setSpreadStartTime(lStartTime);
        spreadDetail.setSpreadEndTime(lEndTime);
        spreadDetail.setSpreadExpireTime(lExpireTime);
        spreadDetail.setSpreadLoc(strLoc);
        spreadDetail.setSpreadGoldCount(iAwardCount);
        spreadDetail.setSpreadDesc(strDesc);
        spreadDetail.setSpreadCircleTime(strCircle);
        spreadDetail.setSpreadStatus(iStatus);

        return spreadDetail;
    }

    /**
     * 解析审核消息，跳过解析失败的条目
     */
    private List<MyAuthResultItemDataStruct> parseTaskMessage(JSONArray jsonTaskArr) {
        // A new list is built on each call, and an empty array gives an empty list.
        List<MyAuthResultItemDataStruct> lAuth = new ArrayList<>();

        for (int i = 0; i < jsonTaskArr.length(); i++) {
            // An exception on one element drops only that element, so the list can be shorter than
            // the array. With three elements where the second is not an object, two messages come
            // back in array order.
            try {
                JSONObject jsonAuthItem = jsonTaskArr.getJSONObject(i);

                long lTime = JsonUtils.getLong(jsonAuthItem, "time");
                String strInfo = JsonUtils.getString(jsonAuthItem, "info");
                String strTitle = JsonUtils.getString(jsonAuthItem, "title");

                MyAuthResultItemDataStruct taskItem = new MyAuthResultItemDataStruct(lTime, strInfo, strTitle);
                lAuth.add(taskItem);
            } catch (Exception e) {

            }
        }
        return lAuth;
    }
}
