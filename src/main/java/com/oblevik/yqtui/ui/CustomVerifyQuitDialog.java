/*
 * Shows a title-less dialog with a single confirm button that calls onSuccess on the listener,
 * when one is set, and then closes.
 */
package com.oblevik.yqtui.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.yqtuiApplication;

public class CustomVerifyQuitDialog extends Dialog {

    private Context mContext;
    private OnCustomVerifyQuitDialogListener customDialogListener;

    public CustomVerifyQuitDialog(Context context, OnCustomVerifyQuitDialogListener listener) {
        super(context);
        mContext = context;
        customDialogListener = listener;
    }

    //自定义接口
    public interface OnCustomVerifyQuitDialogListener {
        void onSuccess();

        void onCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //请求Feature
        setContentView(R.layout.custom_verify_quit_dialog); //设置布局

        TextView tvOk = (TextView) findViewById(R.id.custom_verify_quit_btn);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check allows a null listener, and the dialog dismisses either way.
                if (customDialogListener != null) {
                    customDialogListener.onSuccess();
                }
                dismiss();
            }
        });

        // The width is the screen width minus 30, e.g. 1080 gives 1050, and the height is
        // yqtuiApplication.dip2px(45).
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(yqtuiApplication.SCREEN_WIDTH - 30,
                                                                     yqtuiApplication.dip2px(45));
        tvOk.setLayoutParams(lp);
    }
}
