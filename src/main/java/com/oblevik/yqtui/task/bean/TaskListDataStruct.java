/*
 * Models a list made of module rows followed by task rows, parsed from two JSON arrays by from()
 * and then merged or extended through setData and addData. Positions run across both lists with
 * modules first, so getSize and getAppItem treat them as one sequence. getTaskSort reads the sort
 * value of the last task.
 */
package com.oblevik.yqtui.task.bean;

import com.oblevik.yqtui.global.bean.GlobalListModuleDataStruct;
import com.oblevik.yqtui.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskListDataStruct {
    public List<GlobalListModuleDataStruct> lModules = new ArrayList<>();
    public List<TaskListTaskItemDataStruct> lTaskItems = new ArrayList<>();

    public Boolean isNull(){
        if(lModules.size() == 0 && lTaskItems.size() == 0){
            return true;
        }else{
            return false;
        }
    }

    public int getSize(){
        return lModules.size()+lTaskItems.size();
    }

    /**
     * Maps a position across the whole list to a task. Positions below the module count give null,
     * and any other position is shifted down by that count. With 2 modules, position 3 gives
     * lTaskItems.get(1), and a position at or past getSize() throws IndexOutOfBoundsException.
     */
    public TaskListTaskItemDataStruct getAppItem(int position){
        if(position < lModules.size()){
            return null;
        }else{
            return lTaskItems.get(position-lModules.size());
        }
    }
    /**
     * Gives the sort value of the last task in list order, or 0 when there are no tasks.
     */
    public int getTaskSort(){
        if(lTaskItems == null || lTaskItems.size() == 0){
            return 0;
        }else{
            return lTaskItems.get(lTaskItems.size()-1).iSortIndex;
        }
    }

    public void clear(){
        if(lModules != null){
            lModules.clear();
        }

        if(lTaskItems != null){
            lTaskItems.clear();
        }
    }

    /**
     * Appends both lists from the other struct without clearing first, so calling clear()
     * beforehand is what turns this into a replace.
     */
    public void setData(TaskListDataStruct appData){

        if(appData.lModules != null && appData.lModules.size() > 0){
            lModules.addAll(appData.lModules);
        }

        if(appData.lTaskItems != null && appData.lTaskItems.size() > 0){
            lTaskItems.addAll(appData.lTaskItems);
        }
    }
    /**
     * Appends tasks only; modules from the other struct are ignored.
     */
    public void addData(TaskListDataStruct taskData){
        if(taskData.lTaskItems != null && taskData.lTaskItems.size() > 0){
            lTaskItems.addAll(taskData.lTaskItems);
        }
    }

    /**
     * Scans the list linearly by item type; from() uses it so that only the first module of each
     * type is kept.
     */
    private static Boolean checkTypeExist(List<GlobalListModuleDataStruct> lAppModules,int iType){
        for(int i=0;i<lAppModules.size();i++){
            GlobalListModuleDataStruct item = lAppModules.get(i);
            if(item.iItemType == iType){
                return true;
            }
        }
        return false;
    }

    public static TaskListDataStruct from(JSONArray jsonModules,JSONArray jsonApps)
    {

        TaskListDataStruct appList = new TaskListDataStruct();

        // One try wraps the whole module loop. A failing entry, such as one without an integer
        // type or a detail array, ends module parsing but keeps the modules already added, and the
        // task loop still runs.
        try{

            for (int i =0 ;i< jsonModules.length();i++){
                JSONObject jsonItem = jsonModules.getJSONObject(i);
                int iType = jsonItem.getInt("type");
                if(checkTypeExist(appList.lModules,iType)){
                    continue;
                }

                JSONArray jsonModuleItem = jsonItem.getJSONArray("detail");
                GlobalListModuleDataStruct moduleItem = new GlobalListModuleDataStruct(iType,jsonModuleItem);
                appList.lModules.add(moduleItem);
            }
        }catch (Exception e){

        }

        // Tasks have their own try, so bad task data cannot drop modules, though a failure here
        // also stops the loop at that entry.
        try{

            for (int i =0 ;i< jsonApps.length();i++){
                JSONObject jsonItem = jsonApps.getJSONObject(i);

                int iTaskId = JsonUtils.getInt(jsonItem,"task_id");
                int iSortId = JsonUtils.getInt(jsonItem,"sort");
                int iTaskType =  JsonUtils.getInt(jsonItem,"type");
                String strTaskName = JsonUtils.getString(jsonItem,"task_name");
                String strAppName = JsonUtils.getString(jsonItem,"goodField");
                String strTaskIcon = JsonUtils.getString(jsonItem,"icon_address");
                long lExpireTime = JsonUtils.getLong(jsonItem,"expires_time");

                int iAwardGold = JsonUtils.getInt(jsonItem,"award_gold");
                int iRewardStatus = JsonUtils.getInt(jsonItem,"award_status");

                TaskListTaskItemDataStruct appItem = new TaskListTaskItemDataStruct(iTaskId,iSortId,strTaskName,iTaskType,strTaskIcon,strAppName,lExpireTime,iAwardGold,iRewardStatus);
                appList.lTaskItems.add(appItem);

            }
        }catch (Exception e){

        }

        return appList;
    }



}
