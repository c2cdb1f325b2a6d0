/*
 * Stand-in for XG push's XGPushManager (not served by any registry). There is no push service
 * here: registration succeeds locally and answers at once, on the calling thread, through the
 * callback with a device token (one random token per process).
 *
 * onActivityStarted tells whether the activity was opened by tapping a push notification: the
 * push service starts it with the String extra "type" = "clicked"; any other intent gives null.
 * Written from the app's callers; only the members they use.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {

    private static final String strToken = UUID.randomUUID().toString().replace("-", "");

    /**
     * strAccount is ignored; the real registerPush binds the token to that account and answers
     * after reaching the push service.
     */
    public static void registerPush(Context context, String strAccount, XGIOperateCallback callback) {
        callback.onSuccess(strToken, 0);
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent != null && XGPushBaseReceiver.TYPE_CLICKED.equals(intent.getStringExtra(XGPushBaseReceiver.EXTRA_TYPE))) {
            return new XGPushClickedResult();
        }
        return null;
    }
}
