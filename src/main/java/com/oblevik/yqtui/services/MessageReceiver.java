/*
 * Receives push callbacks and acts only when a pushed notification has been shown. The JSON custom
 * content is parsed there, a per-phone unread-message counter is raised in BasicCache, and the
 * content is stored through an async task. A numeric type then updates the user's credit state or
 * posts the matching EventBus event. A broadcast tells listeners of a new message after every
 * callback. The other callbacks have empty bodies, and the notification builder and its
 * PendingIntent helper are not called from within this receiver.
 */
package com.oblevik.yqtui.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.oblevik.yqtui.MainActivity;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.event.AuthSucceed;
import com.oblevik.yqtui.global.event.DataUpdatePushEvent;
import com.oblevik.yqtui.global.event.NewMessageEvent;
import com.oblevik.yqtui.global.event.SpreadVerifyPassPushEvent;
import com.oblevik.yqtui.my.event.DelKidEvent;
import com.oblevik.yqtui.my.event.IncomeExpensesEvent;
import com.oblevik.yqtui.my.event.RelieveKidEvent;
import com.oblevik.yqtui.my.task.AddNewMessageAsyncTask;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.utils.LogUtil;
import com.oblevik.yqtui.yqtuiApplication;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {

    public static final String LogTag = "TPushReceiver";
    public static String NOTIF_TITLE = "1qtui";

    private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
    /**
     * Both fields are set when the receiver is created, so yqtuiApplication.mContext must already
     * be set by then; otherwise the getSystemService call below fails on null.
     */
    private Context mContext = yqtuiApplication.mContext;
    private NotificationManager mNotifMan = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

    private void show(Context context, String text) {
    }


    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
    }


    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
    }


    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult notifiShowedRlt) {
        if(notifiShowedRlt != null){
            try {
                // The custom content is expected to be a JSON string with a "custom_content"
                // object holding "type" and "phone_number"; if either is missing, the
                // JSONException skips all later handling but not the broadcast at the end.
                JSONObject jsonObject = new JSONObject(notifiShowedRlt.getCustomContent());
                JSONObject js = jsonObject.getJSONObject("custom_content");
                int iType = js.getInt("type");

                String strContent = js.toString();
                String strPhoneNum = js.getString("phone_number");
                BasicCache basicCache = BasicCache.getInstance(mContext);
                // The counter key ends with the phone number, so each account keeps its own count;
                // a stored 2 becomes 3.
                int unreadMsgNum = basicCache.ReadSharedPreferences("CACHE_USER_UNREAD_MESSAGE_NUM"+strPhoneNum, 0);
                unreadMsgNum++;
                basicCache.WriteSharedPreferences("CACHE_USER_UNREAD_MESSAGE_NUM" + strPhoneNum, unreadMsgNum);
                EventBus.getDefault().post(new NewMessageEvent());

                if(strContent!=null && strContent.length()>0) {
                    // type 12 only increases the notice count and is not stored as a message
                    if(iType != 12) {
                        // The whole custom_content object, serialized, is what gets stored
                        // together with its type.
                        AddNewMessageAsyncTask addNewMessageTask = new AddNewMessageAsyncTask(mContext, iType, strContent);
                        addNewMessageTask.execute();
                    }

                }

                if (iType == 3) { // 初始化认证成功
                    // Type 3 sets credit type 1, credit state 3 and account type 0, and posts
                    // AuthSucceed(1); type 4 below sets 0, 2 and -1, and posts AuthSucceed(0).
                    UserInfoDataStruct.getInstance().setiUserCreditType(1);
                    UserInfoDataStruct.getInstance().setUserCreditState(3);
                    yqtuiApplication.setAccountType(0);
                    EventBus.getDefault().post(new AuthSucceed(1));
                } else if (iType == 4) { // 初始化认证失败
                    UserInfoDataStruct.getInstance().setiUserCreditType(0);
                    UserInfoDataStruct.getInstance().setUserCreditState(2);
                    yqtuiApplication.setAccountType(-1);
                    EventBus.getDefault().post(new AuthSucceed(0));
                } else if (iType == 5 || iType ==10) { // 推广已审核通过
                    // optInt returns 0 when "spread_id" is absent, so the event is still posted
                    // with id 0.
                    int iSpreadId = js.optInt("spread_id");
                    EventBus.getDefault().post(new SpreadVerifyPassPushEvent(iSpreadId, true));
                } else if (iType == 6 || iType == 11) { // 推广已审核失败
                    int iSpreadId = js.optInt("spread_id");
                    EventBus.getDefault().post(new SpreadVerifyPassPushEvent(iSpreadId, false));
                } else if (iType == 9) { // 更新数据
                    int iSpreadId = js.optInt("spread_id");
                    EventBus.getDefault().post(new DataUpdatePushEvent(iSpreadId));
                } else if (iType == 12) { // 增加通知计数
                    yqtuiApplication.addNoticeCount();
                } else if (iType == 14) {
                    // optDouble returns NaN when "money" is absent; the 2 passed with it is fixed
                    // for this push type.
                    double dMoney = js.optDouble("money");
                    EventBus.getDefault().post(new IncomeExpensesEvent(2, dMoney));
                }else if(16 == iType){//被主账号删除
                    EventBus.getDefault().post(new DelKidEvent());
                }else if(17 == iType || 18 == iType){//取消绑定
                    EventBus.getDefault().post(new RelieveKidEvent());
                }

                LogUtil.i(notifiShowedRlt.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Sent whether or not parsing succeeded, and even when the result is null, so listeners
        // refresh after every shown notification.
        if(mContext != null){
            Intent intent = new Intent();
            intent.setAction("com.dstore.new.message");
            mContext.sendBroadcast(intent);
        }
    }

    private void onShowNotification(int iType, String strTitle, String text){
        // 通知消息
        Notification n = new Notification();
        // A random id from 1 to 65536 serves as both the notification id and the PendingIntent
        // request code, so separate notifications normally neither replace each other nor share
        // one intent.
        int iRandId = (int) (Math.random( ) * 65536 + 1);
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.icon = R.mipmap.ic_launcher;
        n.when = System.currentTimeMillis();
        n.sound = null;
        n.vibrate = null;
        PendingIntent pi =  null;
        pi = getActivityService(mContext,iRandId,iType);
        // Without a PendingIntent nothing is posted.
        if(pi != null){
            // Set the info for the views that show in the notification panel.
            n.setLatestEventInfo(mContext, strTitle, text, pi);
            mNotifMan.notify(iRandId, n);
        }
    }

    public static PendingIntent getActivityService(Context context,
                                                   int id, int type) {
        Intent i;
        PendingIntent pi = null;

        i = new Intent(context, MainActivity.class);
        i.putExtra("type", type);
        // NEW_TASK is needed because the activity is started from a non-activity context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code keeps PendingIntents apart even when only their "type" extra differs;
        // with flags 0, a matching existing PendingIntent is returned unchanged.
        pi = PendingIntent.getActivity(context, id, i, 0);
        return pi;
    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode,
                                  String tagName) {
    }
}
