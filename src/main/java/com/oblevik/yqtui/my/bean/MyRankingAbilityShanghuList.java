/*
 * Holds one ranking response and offers only getters. Nothing here sets the fields, so they stay
 * null unless they are filled reflectively, for example during JSON parsing.
 */
package com.oblevik.yqtui.my.bean;

import java.util.List;

/**
 * 实力排行榜：标题（start）、自己（me）、榜单（list）
 */
public class MyRankingAbilityShanghuList {
    private String start;
    private MyRankingShanghuItem me;
    private List<MyRankingShanghuItem> list;

    public String getStart() {
        return start;
    }

    public MyRankingShanghuItem getMe() {
        return me;
    }

    public List<MyRankingShanghuItem> getList() {
        return list;
    }
}
