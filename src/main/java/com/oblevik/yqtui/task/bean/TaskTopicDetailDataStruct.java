/*
 * Groups a topic's thumbnail, description and task rows. The constructor keeps the given list
 * itself, so later changes to that list show here.
 */
package com.oblevik.yqtui.task.bean;

import java.util.List;

public class TaskTopicDetailDataStruct {
    public String strTopicThumb;
    public String strTopicDesc;
    public List<TaskListTaskItemDataStruct> taskList;

    public  TaskTopicDetailDataStruct(String strThumb,String strDesc,List<TaskListTaskItemDataStruct> lData){
        strTopicThumb = strThumb;
        strTopicDesc = strDesc;
        taskList = lData;
    }
}
