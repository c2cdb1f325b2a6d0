/*
 * When the app is opened from a push-notification click, this activity forwards the user onward.
 * It sends them to the message list if yqtuiApplication.bMain shows the main screen is up, and to
 * the splash screen otherwise; in both cases the activity then closes itself.
 */
package com.oblevik.yqtui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.my.activity.MyMessageDateActivity;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

public class XgProxyActivity extends BaseActivity {
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the activity itself so the private start helpers can build explicit intents from
        // it.
        mContext = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        //信鸽推送内容
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        // A null result leaves this activity open with nothing to do; only a non-null click result
        // leads to a redirect.
        if (click != null){
            if ( yqtuiApplication.bMain ){
                startMessageActivity();
            }else {
                startSplashActivity();
                finish();
            }
        }
    }

    private void startMessageActivity(){
        Intent i = new Intent();
        // With CLEAR_TOP, an existing MyMessageDateActivity in the task is brought forward and the
        // activities above it are closed, instead of a second copy being stacked.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setClass(mContext,MyMessageDateActivity.class);
        startActivity(i);
        finish();
    }

    private void startSplashActivity() {
        Intent i = new Intent();
        i.setClass(mContext,SplashActivity.class);
        startActivity(i);
        finish();
    }

    private void sendClearMessageBroadcast(){
        Intent i = new Intent();
        i.setAction("com.dstore.clear.message");
        sendBroadcast(i);
    }

}
