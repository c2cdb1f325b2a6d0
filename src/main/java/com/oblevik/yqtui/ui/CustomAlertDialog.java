/*
 * Shows a title-and-message dialog with cancel and confirm buttons and reports which way it
 * closed. The confirm listener calls onClick, sets bOK and dismisses. The dismiss listener then
 * calls onCancel only if bOK is unset, so the cancel button, the back key or any other dismissal
 * counts as cancelling. bOK is reset after every dismissal, so a dialog shown again starts
 * unconfirmed.
 */
package com.oblevik.yqtui.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.yqtuiApplication;

/**
 * 自定义对话框
 */
public class CustomAlertDialog extends Dialog {

    public interface OnCustomDialogListener {
        void onClick();

        void onCancel();
    }

    private String strTitle;
    private String strValue;
    private OnCustomDialogListener customDialogListener;
    //是否通过确定按钮关闭，关闭时据此决定是否回调onCancel
    private Boolean bOK = false;

    /**
     * The listener must be non-null, because both the confirm path and the dismiss handler call it
     * without a check.
     */
    public CustomAlertDialog(Context context, String strTitle, String strValue, OnCustomDialogListener customDialogListener) {
        super(context);
        this.strTitle = strTitle;
        this.strValue = strValue;
        this.customDialogListener = customDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_alert_dialog);
        TextView tvTitle = (TextView) findViewById(R.id.custom_alert_dialog_title);
        tvTitle.setText(strTitle);

        TextView tvValue = (TextView) findViewById(R.id.custom_alert_dialog_value);
        tvValue.setText(strValue);

        TextView tvCancel = (TextView) findViewById(R.id.custom_alert_dialog_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        TextView tvOk = (TextView) findViewById(R.id.custom_alert_dialog_ok);
        tvOk.setOnClickListener(clickListener);

        LinearLayout linearContent = (LinearLayout) findViewById(R.id.custom_alert_dialog_content);
        // Fixes the content area to the screen width less 30 pixels and lets its height wrap the
        // text.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(yqtuiApplication.SCREEN_WIDTH - 30, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearContent.setLayoutParams(lp);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(!bOK){
                    customDialogListener.onCancel();
                }
                bOK = false;
            }
        });
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            customDialogListener.onClick();
            // Must be set before dismiss, because dismissing runs the dismiss listener, which
            // reads this flag to skip onCancel.
            bOK = true;
            dismiss();
        }
    };
}
