/*
 * Holds activity verification statistics. Header values are passed in directly, and the records
 * come from a JSON array. Each record becomes a VerifyGroupDataListItemDataStruct with sort order,
 * user id, user name, code and use time. from() refreshes an existing instance with newer data
 * while keeping its own list object.
 */
package com.oblevik.yqtui.team.bean;

import com.oblevik.yqtui.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//活动验证统计
public class VerifyGroupDataListDataStruct {
    public String strTeamThumb;//团队缩略图
    public String strTeamOwner;//团队所有者
    public int iTeamScale;//0-不能进行招募 >0-虚拟团队可招募人数
    public int iTotalNum;//统计总人数
    public int iTodayNum;//今日验证
    public int iYesterdayNum;//昨日验证

    public List<VerifyGroupDataListItemDataStruct> lData;

    public VerifyGroupDataListDataStruct(String strTeamThumb, String strTeamOwner, int iTeamScale, int iTotalNum, int iTodayNum, int iYesterdayNum, JSONArray jsonTeam) throws JSONException {
        this.strTeamThumb = strTeamThumb;
        this.strTeamOwner = strTeamOwner;
        this.iTeamScale = iTeamScale;
        this.iTotalNum = iTotalNum;
        this.iTodayNum = iTodayNum;
        this.iYesterdayNum = iYesterdayNum;
        lData = new ArrayList<>();
        // Any failure while reading records, such as a null array or an element that is not an
        // object, stops the loop. Records read before it remain, and no exception leaves the
        // constructor.
        try {
            for (int i = 0; i < jsonTeam.length(); i++) {
                JSONObject jsonTeamData = jsonTeam.getJSONObject(i);
                int iSort = JsonUtils.getInt(jsonTeamData, "sort");
                int iUserId = JsonUtils.getInt(jsonTeamData, "user_id");
                String strUserName = JsonUtils.getString(jsonTeamData, "user_name");
                String strCode = JsonUtils.getString(jsonTeamData, "code");
                String strUseTime = JsonUtils.getString(jsonTeamData, "use_time");
                VerifyGroupDataListItemDataStruct struct = new VerifyGroupDataListItemDataStruct(iSort, iUserId, strUserName, strCode, strUseTime);
                lData.add(struct);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Copies only the three counters and the records, so thumb, owner and team scale keep their
     * current values. The list is cleared and refilled rather than replaced, so any reference
     * already held to lData sees the new rows.
     */
    public void from(VerifyGroupDataListDataStruct data) {
        this.iTotalNum = data.iTotalNum;
        this.iTodayNum = data.iTodayNum;
        this.iYesterdayNum = data.iYesterdayNum;
        this.lData.clear();
        this.lData.addAll(data.lData);
    }
}
