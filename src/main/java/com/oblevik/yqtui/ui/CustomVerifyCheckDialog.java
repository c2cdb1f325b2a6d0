/*
 * Shows a title-less dialog with a title, a code, an owner name and the code's state, and offers a
 * confirm button only while the code is usable. When the Boolean flag is true, the state reads 可用
 * and the button stays active. When it is false, the state reads 已使用 and the button is greyed and
 * disabled. Confirming calls onSuccess on the listener if one is set and leaves the dialog open;
 * the close icon only dismisses.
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

public class CustomVerifyCheckDialog extends Dialog {

    private Context mContext;
    private OnCustomVerifyCheckDialogListener customDialogListener;
    private String strSpreadTitle;
    private String strSpreadThumb;
    private String strCode;
    /**
     * onCreate unboxes this in its if tests, so it must not be null or those tests throw
     * NullPointerException.
     */
    private Boolean bStatus;
    private String strUserName;

    public CustomVerifyCheckDialog(Context context, OnCustomVerifyCheckDialogListener listener, String spreadTitle,
                                   String spreadThumb, String code, Boolean isStatus, String userName) {
        super(context);
        mContext = context;
        customDialogListener = listener;
        strSpreadTitle = spreadTitle;
        strSpreadThumb = spreadThumb;
        strCode = code;
        bStatus = isStatus;
        strUserName = userName;
    }

    //自定义接口
    public interface OnCustomVerifyCheckDialogListener {
        void onSuccess();

        void onCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //请求Feature
        setContentView(R.layout.custom_verify_check_dialog); //设置布局

        TextView tvTitle = (TextView) findViewById(R.id.custom_verify_check_title);
        tvTitle.setText(strSpreadTitle);

        ImageView imgClose = (ImageView) findViewById(R.id.custom_verify_check_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without notifying the listener.
                dismiss();
            }
        });

        TextView tvCode = (TextView) findViewById(R.id.custom_verify_check_code_value);
        tvCode.setText(strCode);

        TextView tvOwner = (TextView) findViewById(R.id.custom_verify_check_person_value);
        tvOwner.setText(strUserName);

        TextView tvStatus = (TextView) findViewById(R.id.custom_verify_check_state_value);
        if (bStatus) {
            tvStatus.setText("可用");
        }
        else {
            tvStatus.setText("已使用");
        }

        TextView tvOk = (TextView) findViewById(R.id.custom_verify_check_btn);
        if (!bStatus) {
            // The R.color.app_title_desc tint shows the used state. Turning off both clickable and
            // enabled means the listener attached below never fires for a used code.
            tvOk.setBackgroundColor(mContext.getResources().getColor(R.color.app_title_desc));
            tvOk.setClickable(false);
            tvOk.setEnabled(false);
        }
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no dismiss here, so the dialog stays visible after onSuccess.
                if (customDialogListener != null) {
                    customDialogListener.onSuccess();
                }
            }
        });

        // The button width is the screen width minus 60 and its height is
        // yqtuiApplication.dip2px(50), e.g. 1080 gives 1020 wide.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(yqtuiApplication.SCREEN_WIDTH - 60,
                yqtuiApplication.dip2px(50));
        tvOk.setLayoutParams(lp);
    }
}
