/*
 * Shows an add-friend dialog with a note field, a close icon and a confirm button, and hands the
 * note text to the caller's listener on confirm.
 */
package com.oblevik.yqtui.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.yqtuiApplication;

public class CustomAddFriendDialog extends Dialog {

    private Context mContext;
    private OnCustomAddFriendDialogListener customDialogListener;

    public CustomAddFriendDialog(Context context, OnCustomAddFriendDialogListener customDialogListener) {
        super(context);
        this.mContext = context;
        this.customDialogListener = customDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_add_friend_dialog);

        final TextView tvAddMark = (TextView) findViewById(R.id.custom_add_friend_mark);

        ImageView imgClose = (ImageView) findViewById(R.id.custom_add_friend_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon only dismisses the dialog; no listener method is called.
                dismiss();
            }
        });

        TextView tvOk = (TextView) findViewById(R.id.custom_add_friend_btn);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 添加好友
                String strJoinMark = tvAddMark.getText().toString();
                // The dialog stays open after onSuccess, so the listener decides whether to
                // dismiss it; with a null listener the click does nothing.
                if (customDialogListener != null)
                    customDialogListener.onSuccess(strJoinMark);
            }
        });

        //设置按钮长度
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(yqtuiApplication.SCREEN_WIDTH - 30, yqtuiApplication.dip2px(45));
        // Button width is the screen width minus 30 pixels, and its height is
        // yqtuiApplication.dip2px(45).
        tvOk.setLayoutParams(lp);
    }

    /**
     * onSuccess receives the note text untrimmed, as it appears in the field.
     */
    public interface OnCustomAddFriendDialogListener {
        void onSuccess(String strJoinMark);

        void onCancel();
    }
}
