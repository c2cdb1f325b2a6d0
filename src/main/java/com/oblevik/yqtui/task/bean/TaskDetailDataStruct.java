/*
 * Holds one task's detail fields behind getters and setters. The expiry is kept both as a raw long
 * and as a display label, which is formatted once when the expiry is set.
 */
package com.oblevik.yqtui.task.bean;

import com.oblevik.yqtui.utils.TimeUtils;

/**
 * Most text getters trim on every read, so a text setter given null would make those getters
 * throw. Subtitle and app type are returned as stored and start as null.
 */
public class TaskDetailDataStruct {

    private int iTaskId = 0;
    private int iTaskAuthId;
    private int iReClick = 1;    //0 不可二次人工资格, 1可以

    private String strTaskIcon = "";
    private String strTaskName = "";
    private int iTaskType;
    private String strTaskSubTitle;
    private String strTaskData = "";

    private String strTaskAppType;

    private long lExpireTime;
    /**
     * This stays null until setTaskExpireTime runs, and no other path refreshes it from
     * lExpireTime.
     */
    private String strExpireTime;
    private String strTaskDetail = "";

    private int iAwardGodCount = 0;
    private String strAwardGodDesc = "";
    private int iTaskStatus;        //是否领取奖励 0未领取，1已领取


    public void setTaskId(int iId){
        iTaskId = iId;
    }
    public int getTaskId(){
        return iTaskId;
    }

    public void setTaskAuthId(int id){iTaskAuthId = id;}
    public int getTaskAuthId(){return iTaskAuthId;}
    public void setReClick(int iClick){iReClick = iClick;}
    public int getReClick(){return iReClick;}

    public void setTaskIcon(String strIcon){
        strTaskIcon = strIcon;
    }
    public String getTaskIcon(){return strTaskIcon.trim();}

    public void setTaskName(String strName){strTaskName = strName;}
    public String getTaskName(){return strTaskName.trim();}

    public void setTaskType(int iType){iTaskType = iType;}
    public int getTaskType(){return iTaskType;}

    public void setAppType(String strType){strTaskAppType = strType;}
    public String getAppType(){return strTaskAppType;}

    public void setTaskSubTitle(String strTitle){strTaskSubTitle = strTitle;}
    public String getTaskSubTitle(){return strTaskSubTitle;}

    public void setTaskData(String strData){strTaskData = strData;}
    public String getTaskData(){return strTaskData.trim();}

    /**
     * Formats through TimeUtils with a pattern whose literal prefix is the validity label followed
     * by yyyy.MM.dd. The stored text therefore reads as that prefix, then year, month and day
     * joined by dots.
     */
    public void setTaskExpireTime(long lTime){
        lExpireTime = lTime;
        strExpireTime = TimeUtils.convertDateToString(lExpireTime,"有效期至yyyy.MM.dd");
    }

    /**
     * Returns the formatted label, not the raw long; no getter exposes the long.
     */
    public String getTaskExpireTime(){
        return strExpireTime;
    }

    public void setTaskDetail(String strDetail){strTaskDetail = strDetail;}
    public String getTaskDetail(){return strTaskDetail.trim();}

    public void setAwardGodDesc(String strDesc){strAwardGodDesc = strDesc;}
    public String getAwardGodDesc(){return strAwardGodDesc.trim();}

    public void setAwardGodCount(int iCount){iAwardGodCount = iCount;}
    public int getAwardGodCount(){return iAwardGodCount;}

    public void setTaskStatus(int iStatus){iTaskStatus = iStatus;}
    public int getTaskStatus(){return iTaskStatus;}

}
