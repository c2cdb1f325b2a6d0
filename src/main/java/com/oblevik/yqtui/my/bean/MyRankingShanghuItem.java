/*
 * One ranking row that Gson maps from JSON, with each SerializedName tying a field to its
 * snake_case key. A missing key leaves its string field null, and missing total or rank stays 0.
 */
package com.oblevik.yqtui.my.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 排行榜单项：昵称、数量、名次（0 表示未上榜）、头像
 */
public class MyRankingShanghuItem {
    @SerializedName("nick_name")
    private String nickName;
    @SerializedName("total")
    private int total;
    @SerializedName("rank")
    private int rank;
    @SerializedName("head_address")
    private String headAddress;

    public String getNickName() {
        return nickName;
    }

    public int getTotal() {
        return total;
    }

    public int getRank() {
        return rank;
    }

    public String getHeadAddress() {
        return headAddress;
    }
}
