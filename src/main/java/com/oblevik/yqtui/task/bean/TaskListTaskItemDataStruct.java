/*
 * Holds one task row of the list, with the expiry label formatted once in the constructor.
 */
package com.oblevik.yqtui.task.bean;

import com.oblevik.yqtui.utils.TimeUtils;

public class TaskListTaskItemDataStruct {
    public int iTaskId;
    public int iSortIndex;
    public String strTaskName;
    public int iTaskType;
    public String strTaskSubTitle;
    public String strTaskIcon;
    public long lExpireTime;
    public String strExpireTime;
    public int iAwardGold;
    public int iRewardStatus;

    /**
     * Arguments come in a different order from the fields: iIndex fills iSortIndex, and the icon
     * comes before the subtitle. strExpireTime is computed only here, so changing lExpireTime
     * later leaves the label stale.
     */
    public TaskListTaskItemDataStruct(int iTaskId,int iIndex,String strTaskName,int iTaskType,String strTaskIcon,String strTaskSubTitle,long lExpireTime,int iAwardGold,int iRewardStatus){
        this.iTaskId = iTaskId;
        this.iSortIndex = iIndex;
        this.strTaskName = strTaskName;
        this.iTaskType = iTaskType;
        this.strTaskSubTitle = strTaskSubTitle;
        this.strTaskIcon = strTaskIcon;
        this.lExpireTime = lExpireTime;
        this.strExpireTime = TimeUtils.convertDateToString(this.lExpireTime,"有效期至yyyy.MM.dd");
        this.iAwardGold = iAwardGold;
        this.iRewardStatus = iRewardStatus;
    }

}
