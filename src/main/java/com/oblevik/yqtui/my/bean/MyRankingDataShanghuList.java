/*
 * Holds one ranking page, made up of a start marker, the current user's own entry and the list of
 * ranked entries, all filled through setters.
 */
package com.oblevik.yqtui.my.bean;

import java.util.List;

public class MyRankingDataShanghuList {
    private String start;
    private MyRankingShanghuItem me;
    private List<MyRankingShanghuItem> list;

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public MyRankingShanghuItem getMe() {
        return me;
    }

    public void setMe(MyRankingShanghuItem me) {
        this.me = me;
    }

    public List<MyRankingShanghuItem> getList() {
        return list;
    }

    public void setList(List<MyRankingShanghuItem> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // Relies on MyRankingShanghuItem.toString and List.toString for the nested parts, and null
        // fields print as null.
        return "MyRankingDataShanghuList{" +
                "start='" + start + '\'' +
                ", me=" + me +
                ", list=" + list +
                '}';
    }
}
