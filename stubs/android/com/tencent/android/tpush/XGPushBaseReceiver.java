/*
 * Stand-in for XG push's XGPushBaseReceiver (not served by any registry): a BroadcastReceiver
 * that turns the push service's broadcast into result objects and calls the app's methods.
 *
 * The broadcast (action com.tencent.android.tpush.action.PUSH_MESSAGE for pushes,
 * com.tencent.android.tpush.action.FEEDBACK for answers to operations; both are handled alike)
 * carries these extras:
 *   "type"           String, one of
 *                      "notification" -> onNotifactionShowedResult (a notification was shown)
 *                      "message"      -> onTextMessage
 *                      "clicked"      -> onNotifactionClickedResult
 *                      "register"     -> onRegisterResult
 *                      "unregister"   -> onUnregisterResult
 *                      "set_tag"      -> onSetTagResult
 *                      "delete_tag"   -> onDeleteTagResult
 *                    any other value is ignored;
 *   "custom_content" String, for "notification": the text XGPushShowedResult.getCustomContent()
 *                    returns;
 *   "error_code"     int, for "register"/"unregister"/"set_tag"/"delete_tag" (default 0 = success);
 *   "tag_name"       String, for "set_tag"/"delete_tag".
 * Written from the app's receiver (services.MessageReceiver); only the members it uses.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    static final String EXTRA_TYPE = "type";
    static final String TYPE_CLICKED = "clicked";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String strType = intent.getStringExtra(EXTRA_TYPE);
        if (strType == null) {
            return;
        }
        int iErrorCode = intent.getIntExtra("error_code", 0);
        switch (strType) {
            case "notification":
                onNotifactionShowedResult(context, new XGPushShowedResult(intent.getStringExtra("custom_content")));
                break;
            case "message":
                onTextMessage(context, new XGPushTextMessage());
                break;
            case TYPE_CLICKED:
                onNotifactionClickedResult(context, new XGPushClickedResult());
                break;
            case "register":
                onRegisterResult(context, iErrorCode, new XGPushRegisterResult());
                break;
            case "unregister":
                onUnregisterResult(context, iErrorCode);
                break;
            case "set_tag":
                onSetTagResult(context, iErrorCode, intent.getStringExtra("tag_name"));
                break;
            case "delete_tag":
                onDeleteTagResult(context, iErrorCode, intent.getStringExtra("tag_name"));
                break;
            default:
                break;
        }
    }

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);

    public abstract void onRegisterResult(Context context, int iErrorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int iErrorCode);

    public abstract void onSetTagResult(Context context, int iErrorCode, String strTagName);

    public abstract void onDeleteTagResult(Context context, int iErrorCode, String strTagName);
}
