/*
 * Shows a dialog where the user enters a note for joining a team. The confirm button reads the
 * note field and passes its text to the listener's onSuccess without closing the dialog, and does
 * nothing if no listener was given. The close icon dismisses the dialog without notifying the
 * listener.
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

/**
 * 自定义加入团队对话框
 */
public class CustomJoinTeamDialog extends Dialog {

    public interface OnCustomJoinTeamDialogListener {
        void onSuccess(String strName);

        void onCancel();
    }

    private Context mContext;
    private OnCustomJoinTeamDialogListener customDialogListener;

    public CustomJoinTeamDialog(Context context, OnCustomJoinTeamDialogListener customDialogListener) {
        super(context);
        mContext = context;
        this.customDialogListener = customDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_join_team_dialog);
        // Final so the confirm click handler can read the field's text at the moment of the click.
        final TextView tvJoinMark = (TextView) findViewById(R.id.custom_join_team_mark);
        ImageView imgClose = (ImageView) findViewById(R.id.custom_join_team_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView tvOk = (TextView) findViewById(R.id.custom_join_team_btn);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strJoinMark = tvJoinMark.getText().toString();
                if (customDialogListener != null) {
                    customDialogListener.onSuccess(strJoinMark);
                }
            }
        });

        // Makes the confirm button as wide as the screen less 30 pixels and 45 dp tall.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(yqtuiApplication.SCREEN_WIDTH - 30, yqtuiApplication.dip2px(45));
        tvOk.setLayoutParams(lp);
    }
}
