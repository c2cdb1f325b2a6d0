/*
 * Mutable holder for one spread's details and the current user's link to it, filled through
 * setters and read through getters. Most accessors pass values straight through. The name and icon
 * getters trim, and the time getters turn stored longs into text through TimeUtils with the
 * pattern yyyy.MM.dd. getSpreadTime joins the start and end dates with "至", and
 * getSpreadExpireTime formats the expiry alone.
 */
package com.oblevik.yqtui.spread.bean;

import com.oblevik.yqtui.utils.TimeUtils;

import java.util.List;

/**
 * Name and icon start as empty strings, iByCode and iReClick as 1, and counts and status as 0.
 * Fields without an initializer start as null or 0.
 */
public class SpreadDetailDataStruct {
    //推广Id
    private int iSpreadId = 0;

    //该用户的推广id
    private int iSpreadAuthId;

    //是否根据邀请码显示申请按钮
    private int iByCode = 1;

    //推广名称
    private String strSpreadName = "";

    //推广Icon
    private String strSpreadIcon = "";

    //奖励金币数
    private int iAwardGoldCount = 0;

    //起始时间
    private long lStartTime;

    //截止时间
    private long lEndTime;

    //过期时间
    public long lExpireTime;

    //申请人数
    private int iApplyCount = 0;

    //推广地点
    private String strSpreadLoc;

    //推广周期
    private String strSpreadCostCircle;

    //推广描述
    private String strSpreadDesc;

    //推广状态
    private int iSpreadStatus = 0;

    //是否重新申请
    private int iReClick = 1;

    //我的今日数据
    private int iMyTodayData = 0;

    /**
     * One-letter String field with an empty default, reached only through getD and setD, and the
     * one field left out of toString.
     */
    private String d = "";

    //摘要
    private String strSummary;

    //团队编号
    private String strTeamNumber;

    //推广操作流程
    private String strSpreadOpUrl;

    //推广下载地址
    private String strSpreadDownloadUrl;

    //应用Id
    private int iAppId;

    /**
     * Stays null until setHotList is called, so getHotList can return null.
     */
    private List<SpreadApplyItemDataStruct> hotList = null;

    public List<SpreadApplyItemDataStruct> getHotList() {
        return hotList;
    }

    public void setHotList(List<SpreadApplyItemDataStruct> hotList) {
        this.hotList = hotList;
    }

    public int getiMyTodayData() {
        return iMyTodayData;
    }

    public void setiMyTodayData(int iMyTodayData) {
        this.iMyTodayData = iMyTodayData;
    }

    public SpreadDetailDataStruct() {
    }

    public void setSpreadId(int iId) {
        this.iSpreadId = iId;
    }

    public int getSpreadId() {
        return this.iSpreadId;
    }

    public void setSpreadAuthId(int iId) {
        this.iSpreadAuthId = iId;
    }

    public int getSpreadAuthId() {
        return this.iSpreadAuthId;
    }

    /**
     * iReClick defaults to 1 and is overwritten from the "re_click" key when SpreadAuthDataStruct
     * parses a detail.
     */
    public void setReClick(int iClick) {
        this.iReClick = iClick;
    }

    public int getReClick() {
        return iReClick;
    }

    public void setSpreadName(String strName) {
        this.strSpreadName = strName;
    }

    /**
     * Trims on each read, so "  Ad  " comes back as "Ad". After setSpreadName(null) this getter
     * throws NullPointerException, and getSpreadIcon behaves the same way.
     */
    public String getSpreadName() {
        return this.strSpreadName.trim();
    }

    public void setSpreadIcon(String strIcon) {
        this.strSpreadIcon = strIcon;
    }

    public String getSpreadIcon() {
        return this.strSpreadIcon.trim();
    }

    public void setSpreadGoldCount(int iCount) {
        this.iAwardGoldCount = iCount;
    }

    public int getSpreadGoldCount() {
        return this.iAwardGoldCount;
    }

    public void setSpreadStartTime(long lStartTime) {
        this.lStartTime = lStartTime;
    }

    public long getSpreadStartTime() {
        return lStartTime;
    }

    public void setSpreadEndTime(long lEndTime) {
        this.lEndTime = lEndTime;
    }

    public long getSpreadEndTime() {
        return lEndTime;
    }
    /**
     * Formats both ends with one pattern and puts "至" between them; the stored longs are left
     * unchanged.
     */
    public String getSpreadTime(){

        return TimeUtils.convertDateToString(lStartTime,"yyyy.MM.dd")+"至"+TimeUtils.convertDateToString(lEndTime,"yyyy.MM.dd");
    }
    /**
     * Takes a long, while its getter returns formatted text. The raw value stays readable through
     * the public lExpireTime field.
     */
    public void setSpreadExpireTime(long lExpireTime)
    {
        this.lExpireTime = lExpireTime;
    }
    public String getSpreadExpireTime()
    {
        return TimeUtils.convertDateToString(lExpireTime,"yyyy.MM.dd");
    }

    public void setSpreadApplyCount(int iCount) {
        this.iApplyCount = iCount;
    }

    public int getSpreadApplyCount() {
        return this.iApplyCount;
    }

    public void setSpreadLoc(String strLoc) {
        this.strSpreadLoc = strLoc;
    }

    public String getSpreadLoc() {
        return this.strSpreadLoc;
    }

    public void setSpreadCircleTime(String strCircle) {
        strSpreadCostCircle = strCircle;
    }

    public String getSpreadCostCircle() {
        return strSpreadCostCircle;
    }

    public void setSpreadDesc(String strDesc) {
        strSpreadDesc = strDesc;
    }

    public String getSpreadDesc() {
        return strSpreadDesc;
    }

    public void setSpreadStatus(int iStatus) {
        iSpreadStatus = iStatus;
    }

    public int getSpreadStatus() {
        return iSpreadStatus;
    }


    public void setSpreadDownloadUrl(String strUrl) {
        strSpreadDownloadUrl = strUrl;
    }

    public String getSpreadDownloadUrl() {
        return strSpreadDownloadUrl;
    }

    public void setSpreadOpUrl(String strUrl) {
        strSpreadOpUrl = strUrl;
    }

    public String getSpreadOpUrl() {
        return strSpreadOpUrl;
    }

    public void setAppId(int iAppId) { this.iAppId = iAppId; }

    public int getAppId() {return iAppId; }

    /**
     * Defaults to 1. SpreadAuthDataStruct never sets it, so parsed details keep 1 unless a caller
     * sets it.
     */
    public int getiByCode() {
        return iByCode;
    }

    public void setiByCode(int iByCode) {
        this.iByCode = iByCode;
    }

    public String getStrSummary() {
        return strSummary;
    }

    public void setStrSummary(String strSummary) {
        this.strSummary = strSummary;
    }

    public String getStrTeamNumber() {
        return strTeamNumber;
    }

    public void setStrTeamNumber(String strTeamNumber) {
        this.strTeamNumber = strTeamNumber;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    /**
     * hotList is printed through the list's own toString, and as null when it was never set.
     */
    @Override
    public String toString() {
        return "SpreadDetailDataStruct{" +
                "iSpreadId=" + iSpreadId +
                ", iSpreadAuthId=" + iSpreadAuthId +
                ", iByCode=" + iByCode +
                ", strSpreadName='" + strSpreadName + '\'' +
                ", strSpreadIcon='" + strSpreadIcon + '\'' +
                ", iAwardGoldCount=" + iAwardGoldCount +
                ", lStartTime=" + lStartTime +
                ", lEndTime=" + lEndTime +
                ", lExpireTime=" + lExpireTime +
                ", iApplyCount=" + iApplyCount +
                ", strSpreadLoc='" + strSpreadLoc + '\'' +
                ", strSpreadCostCircle='" + strSpreadCostCircle + '\'' +
                ", strSpreadDesc='" + strSpreadDesc + '\'' +
                ", iSpreadStatus=" + iSpreadStatus +
                ", iReClick=" + iReClick +
                ", iMyTodayData=" + iMyTodayData +
                ", strSummary='" + strSummary + '\'' +
                ", strTeamNumber='" + strTeamNumber + '\'' +
                ", strSpreadOpUrl='" + strSpreadOpUrl + '\'' +
                ", strSpreadDownloadUrl='" + strSpreadDownloadUrl + '\'' +
                ", iAppId=" + iAppId +
                ", hotList=" + hotList +
                '}';
    }
}
