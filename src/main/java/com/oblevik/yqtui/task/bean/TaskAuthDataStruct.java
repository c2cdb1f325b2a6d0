/*
 * Turns a task's detail JSON object and its message JSON array into a TaskDetailDataStruct and a
 * list of MyAuthResultItemDataStruct, both built in the constructor. Each detail key is read
 * through JsonUtils and copied into the bean with its setters. Each message element becomes one
 * result item holding time, info and title.
 */
package com.oblevik.yqtui.task.bean;

import com.oblevik.yqtui.my.bean.MyAuthResultItemDataStruct;
import com.oblevik.yqtui.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskAuthDataStruct {
    public TaskDetailDataStruct taskDetail;
    public List<MyAuthResultItemDataStruct> lMessage;

    /**
     * The two public fields are assigned only here, detail first and messages second, and each is
     * parsed from its own input with no shared state.
     */
    public TaskAuthDataStruct(JSONObject jsonDetail, JSONArray jsonMessage){
        taskDetail = parseTaskDetail(jsonDetail);
        lMessage = parseTaskMessage(jsonMessage);
    }

    /**
     * Copies each key into a new TaskDetailDataStruct. The expiry goes through setTaskExpireTime,
     * which also builds the display label that the bean's getter returns.
     */
    private TaskDetailDataStruct parseTaskDetail(JSONObject jsonDetailData){
        int iTaskId = JsonUtils.getInt(jsonDetailData,"task_id");
        String strTaskIcon = JsonUtils.getString(jsonDetailData,"icon_address");
        String strTaskName = JsonUtils.getString(jsonDetailData,"task_name");
        String strTaskSubTitle = JsonUtils.getString(jsonDetailData,"goodField");
        int iType = JsonUtils.getInt(jsonDetailData,"type");
        String strAppType = JsonUtils.getString(jsonDetailData,"down_type");
        String strTaskData = JsonUtils.getString(jsonDetailData,"account_number");

        long lExpireTime = JsonUtils.getLong(jsonDetailData,"expires_time");
        int iAwardCount = JsonUtils.getInt(jsonDetailData,"award_gold");
        String strAwardDesc = JsonUtils.getString(jsonDetailData,"award_description");
        String strTaskDetail = JsonUtils.getString(jsonDetailData,"description");
        int iStatus = JsonUtils.getInt(jsonDetailData,"award_status");
        String strTaskDetailData = JsonUtils.getString(jsonDetailData,"down_address");
        int iAuthId = JsonUtils.getInt(jsonDetailData,"id");
        int iClick = JsonUtils.getInt(jsonDetailData,"re_click");

        TaskDetailDataStruct taskDetail = new TaskDetailDataStruct();

        taskDetail.setTaskId(iTaskId);
        taskDetail.setTaskIcon(strTaskIcon);
        taskDetail.setTaskName(strTaskName);
        taskDetail.setTaskSubTitle(strTaskSubTitle);
        taskDetail.setTaskType(iType);
        taskDetail.setTaskData(strTaskData);
        taskDetail.setAppType(strAppType);

        taskDetail.setAwardGodCount(iAwardCount);
        taskDetail.setAwardGodDesc(strAwardDesc);


        taskDetail.setTaskExpireTime(lExpireTime);
        taskDetail.setAwardGodCount(iAwardCount);
        taskDetail.setAwardGodDesc(strAwardDesc);

        taskDetail.setTaskDetail(strTaskDetail);
        taskDetail.setTaskStatus(iStatus);
        taskDetail.setTaskData(strTaskDetailData);

        // The record's own id key is stored as the auth id, kept apart from task_id.
        taskDetail.setTaskAuthId(iAuthId);
        taskDetail.setReClick(iClick);

        return taskDetail;
    }

    /**
     * Builds the message list in array order. Each element is read inside its own try, so an
     * element that is not an object or fails to parse is dropped, and the loop goes on with the
     * next one. An empty array gives an empty list, but the array itself must not be null, because
     * length() is called outside the try.
     */
    private List<MyAuthResultItemDataStruct> parseTaskMessage(JSONArray jsonTaskArr){
        List<MyAuthResultItemDataStruct> lAuth = new ArrayList<>();

        for(int i=0;i < jsonTaskArr.length();i++){
            try{
                JSONObject jsonAuthItem = jsonTaskArr.getJSONObject(i);
                long lTime = JsonUtils.getLong(jsonAuthItem,"time");
                String strInfo = JsonUtils.getString(jsonAuthItem,"info");
                String strTitle = JsonUtils.getString(jsonAuthItem,"title");

                MyAuthResultItemDataStruct taskItem = new MyAuthResultItemDataStruct(lTime,strInfo,strTitle);
                lAuth.add(taskItem);
            }catch (Exception e){

            }
        }
        return lAuth;
    }
}
