/*
 * Shows a dialog for tagging a contact with a remark name and phone, where each field is edited in
 * a separate VerifyFriendRemarkActivity rather than inline. Tapping a field launches that activity
 * through the host Activity with request code 0 for the name or 1 for the phone, so the edited
 * value goes back to the host, which can write it into the dialog with setRemarkName or
 * setRemarkPhone. The confirm button passes both current texts to the listener without closing the
 * dialog, and the close icon only dismisses it.
 */
package com.oblevik.yqtui.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.team.activity.VerifyFriendRemarkActivity;
import com.oblevik.yqtui.yqtuiApplication;

/**
 * 自定义通讯录标记好友对话框
 */
public class CustomAddFriendRemarkDialog extends Dialog {

    public interface OnCustomAddFriendRemarkDialogListener {
        void onSuccess(String strName, String strPhone);

        void onCancel();
    }

    /**
     * Used to launch the editing activity and cast to Activity there, so the dialog must be built
     * with an Activity context.
     */
    private Context mContext;
    private OnCustomAddFriendRemarkDialogListener customDialogListener;
    private String strPhone;
    private TextView tvRemarkName;
    private TextView tvRemarkPhone;

    /**
     * The listener may be null, in which case the confirm button does nothing; strPhone fills the
     * phone field once onCreate runs.
     */
    public CustomAddFriendRemarkDialog(Context context, OnCustomAddFriendRemarkDialogListener customDialogListener, String strPhone) {
        super(context);
        mContext = context;
        this.customDialogListener = customDialogListener;
        this.strPhone = strPhone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_add_friend_remark_dialog);

        ImageView imgClose = (ImageView) findViewById(R.id.custom_add_friend_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvRemarkName = (TextView) findViewById(R.id.custom_add_friend_remark_name);
        tvRemarkName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, VerifyFriendRemarkActivity.class);
                // The "type" extra, 0 for the name, matches the request code below so the host can
                // tell which field a result belongs to; the current text goes along as the
                // starting value.
                intent.putExtra("type", 0);
                intent.putExtra("value", tvRemarkName.getText().toString());
                (((Activity) mContext)).startActivityForResult(intent, 0);
            }
        });

        tvRemarkPhone = (TextView) findViewById(R.id.custom_add_friend_remark_phone);
        tvRemarkPhone.setText(strPhone);
        tvRemarkPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, VerifyFriendRemarkActivity.class);
                // Type 1 and request code 1 mark this as the phone field.
                intent.putExtra("type", 1);
                intent.putExtra("value", tvRemarkPhone.getText().toString());
                (((Activity) mContext)).startActivityForResult(intent, 1);
            }
        });

        TextView tvOk = (TextView) findViewById(R.id.custom_add_friend_remark_btn);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strName = tvRemarkName.getText().toString();
                String strPhone = tvRemarkPhone.getText().toString();
                if (customDialogListener != null) {
                    customDialogListener.onSuccess(strName, strPhone);
                }
            }
        });

        // Sizes the confirm button to the screen width less 30 pixels and a height of 45 dp
        // converted to pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(yqtuiApplication.SCREEN_WIDTH - 30, yqtuiApplication.dip2px(45));
        tvOk.setLayoutParams(lp);
    }

    /**
     * Only valid after onCreate has run; before that the view field is still null.
     */
    public void setRemarkName(String strValue) {
        tvRemarkName.setText(strValue);
    }

    public void setRemarkPhone(String strValue) {
        tvRemarkPhone.setText(strValue);
    }
}
