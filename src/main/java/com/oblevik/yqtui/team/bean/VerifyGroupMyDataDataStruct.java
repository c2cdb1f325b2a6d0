/*
 * Holds a team summary together with a per-day list. The constructor copies the scalar values and
 * turns each element of the JSON array into a VerifyListDateItem, so callers read lData as a plain
 * list and never touch the JSON.
 */
package com.oblevik.yqtui.team.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的团队数据结构
 *
 */
public class VerifyGroupMyDataDataStruct {

    public int iTotalCount; //今日审核总数
    public int iSpreadId; //当前推广ID
    public String strSpreadIcon; //当前推广图标
    public String strSpreadName; //当前推广名称
    public int iTeamScale; //当前管理人数
    public String strOwnerNick; //负责人昵称
    public String updateTime; //更新日期

    public List<VerifyListDateItem> lData; //审核列表列表项

    public VerifyGroupMyDataDataStruct(int iTotalCount, int iSpreadId, int iTeamScale,
                                       String strSpreadIcon, String strSpreadName, String strOwnerNick,
                                       String updateTime, JSONArray lData) {
        this.iTotalCount = iTotalCount;
        this.iSpreadId = iSpreadId;
        this.strSpreadIcon = strSpreadIcon;
        this.strSpreadName = strSpreadName;
        this.strOwnerNick = strOwnerNick;
        this.updateTime = updateTime;
        this.iTeamScale = iTeamScale;
        this.lData = new ArrayList<>();
        // lData must not be null, because length() is called on it directly. Each element needs a
        // string under "d" and an int under "c". An element missing either key, or one that is not
        // an object, is skipped by the empty catch. For example, an array of 3 entries with one
        // bad entry yields 2 items.
        for (int i = 0; i < lData.length(); ++i) {
            JSONObject jsonItem;
            try {
                jsonItem = lData.getJSONObject(i);
                String strTime = jsonItem.getString("d");
                int strCode = jsonItem.getInt("c");
                // The int from "c" becomes the count and the string from "d" becomes the time,
                // matching the item's (count, time) parameter order.
                this.lData.add(new VerifyListDateItem(strCode, strTime));
            } catch (Exception e) {
            }
        }
    }
}
