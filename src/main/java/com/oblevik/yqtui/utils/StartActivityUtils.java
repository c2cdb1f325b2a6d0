/*
 * Turns a list item's booth type into a screen launch: startSubActivity switches on iBoothType,
 * and for types 4, 5 and 6 parses strBoothDetail as an int ID, for type 3 treats it as a URL, for
 * type 2 switches again on iTopicType to pick a topic list, and for type 7 opens the task main
 * screen. Every path ends in a private helper that builds an explicit Intent with its extras and
 * calls startActivity on the given Context.
 */
package com.oblevik.yqtui.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.oblevik.yqtui.app.activity.AppDetailActivity;
import com.oblevik.yqtui.app.activity.AppListActivity;
import com.oblevik.yqtui.global.activity.WebContentActivity;
import com.oblevik.yqtui.global.bean.GlobalListModuleItemDataStruct;
import com.oblevik.yqtui.spread.activity.SpreadActivity;
import com.oblevik.yqtui.spread.activity.SpreadListActivity;
import com.oblevik.yqtui.task.activity.TaskDetailActivity;
import com.oblevik.yqtui.task.activity.TaskListActivity;
import com.oblevik.yqtui.task.activity.TaskMainActivity;

/**
 * 通过业务信息，显示不同的Activity
 */
public class StartActivityUtils {

    /**
     * Item types with no case here, for example 1 or 8, fall through the switch and nothing is
     * launched or shown.
     */
    public static void startSubActivity(Context mContext, GlobalListModuleItemDataStruct subItem) {
        switch (subItem.iBoothType){
            case 4:
                //如果是应用，跳转应用详情
                try {
                    // strBoothDetail "123" gives app_id 123; "abc" or null makes parseInt throw,
                    // and the catch shows a short toast instead of launching. The catch also takes
                    // any exception thrown while starting the activity.
                    int subAppId = Integer.parseInt(subItem.strBoothDetail);
                    startAppDetailActivity(mContext,subAppId);
                }catch (Exception e){
                    Toast.makeText(mContext,"应用类型有误",Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                //如果是任务，跳转任务详情
                try {
                    int subTaskId = Integer.parseInt(subItem.strBoothDetail);
                    startTaskDetailActivity(mContext,subTaskId);
                }catch (Exception e){
                    Toast.makeText(mContext,"任务类型有误",Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:
                try {
                    // Same parse-or-toast pattern as the app and task cases, with the ID keyed as
                    // spread_id.
                    int spreadId = Integer.parseInt(subItem.strBoothDetail);
                    startSpreadDetailActivity(mContext,spreadId);
                }catch (Exception e){
                    Toast.makeText(mContext,"推广类型有误",Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                //如果是网页，跳转网页的Activity
                String subTitle = subItem.strBoothName;
                // For web items the detail string is the URL itself and the booth name becomes the
                // page title; neither is checked here.
                String subUrl = subItem.strBoothDetail;
                startHtmlPage(mContext,subTitle,subUrl);
                break;
            case 2:
                //如果是专题，跳转专题的Activity
                startTopicActivity(mContext,subItem);
                break;
            case 7:
                //如果是积分，跳转积分的详情
                startTaskMainActivity(mContext);
                break;
        }
    }



    /**
     * 启动专题的Activity
     * @param mContext
     * @param subItem
     */
    private static void startTopicActivity(Context mContext, GlobalListModuleItemDataStruct subItem) {
        // Topic types other than 1, 2 and 3 launch nothing.
        switch (subItem.iTopicType){
            case 1:
                //应用专题
                startAppTopicActivity(mContext,subItem);
                break;
            case 2:
                //每日任务专题
                startTaskTopicActivity(mContext,subItem);
                break;
            case 3:
                //话术专题
                startSpreadTopicActivity(mContext,subItem);
                break;
        }
    }





    /**
     * 启动应用详细信息
     * @param mContext
     * @param subAppId
     */
    private static void startAppDetailActivity(Context mContext, int subAppId) {
        // The extra keys used by these helpers (app_id, task_id, spread_id, topic, title, url) are
        // the only link to the target screens, which must read the same names.
        Intent intent = new Intent();
        intent.setClass(mContext, AppDetailActivity.class);
        intent.putExtra("app_id",subAppId);
        mContext.startActivity(intent);
    }
    /**
     * 启动任务详细信息
     * @param mContext
     * @param subTaskId
     */
    private static void startTaskDetailActivity(Context mContext, int subTaskId) {
        Intent intent = new Intent();
        intent.setClass(mContext, TaskDetailActivity.class);
        intent.putExtra("task_id",subTaskId);
        mContext.startActivity(intent);
    }
    /**
     * 启动推广详细信息
     * @param mContext
     * @param spreadId
     */
    private static void startSpreadDetailActivity(Context mContext, int spreadId) {
        Intent intent = new Intent();
        intent.setClass(mContext, SpreadActivity.class);
        intent.putExtra("spread_id",spreadId);
        mContext.startActivity(intent);
    }


    /**
     * 启动应用专题Activity列表
     * @param mContext
     * @param subItem
     */
    private static void startAppTopicActivity(Context mContext, GlobalListModuleItemDataStruct subItem) {
        Intent intent = new Intent();
        intent.setClass(mContext, AppListActivity.class);
        // The item object itself goes in as the topic extra, so its type must be storable in an
        // Intent.
        intent.putExtra("topic", subItem);
        mContext.startActivity(intent);
    }
    /**
     * 启动每日任务专题Activity列表
     * @param mContext
     * @param subItem
     */
    private static void startTaskTopicActivity(Context mContext, GlobalListModuleItemDataStruct subItem) {
        Intent intent = new Intent();
        intent.setClass(mContext, TaskListActivity.class);
        intent.putExtra("topic", subItem);
        mContext.startActivity(intent);
    }

    /**
     * 启动话术专题Activity列表
     * @param mContext
     * @param subItem
     */
    private static void startSpreadTopicActivity(Context mContext, GlobalListModuleItemDataStruct subItem) {
        Intent intent = new Intent();
        intent.setClass(mContext, SpreadListActivity.class);
        intent.putExtra("topic", subItem);
        mContext.startActivity(intent);
    }

    /**
     * 启动网页的Activity
     * @param mContext
     * @param subTitle
     * @param subUrl
     */
    private static void startHtmlPage(Context mContext, String subTitle, String subUrl) {
        Intent intent = new Intent();
        intent.setClass(mContext, WebContentActivity.class);
        // title and url are stored as given, including null when the item lacks them.
        intent.putExtra("title", subTitle);
        intent.putExtra("url", subUrl);
        mContext.startActivity(intent);
    }

    /**
     * 启动任务积分Activity
     * @param mContext
     */
    private static void startTaskMainActivity(Context mContext) {
        Intent intent = new Intent();
        // Unlike the other helpers, this launch carries no extras.
        intent.setClass(mContext,TaskMainActivity.class);
        mContext.startActivity(intent);
    }
}
