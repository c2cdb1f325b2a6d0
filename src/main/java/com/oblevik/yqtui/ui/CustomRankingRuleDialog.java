/*
 * Shows ranking rules as HTML-formatted text in a dialog six sevenths as wide as the screen. Its
 * only button, the close icon, calls the listener's onSuccess when a listener was given and then
 * dismisses.
 */
package com.oblevik.yqtui.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.yqtuiApplication;

/**
 * 排行榜规则对话框
 */
public class CustomRankingRuleDialog extends Dialog {

    public interface OnCustomVerifyQuitDialogListener {
        void onSuccess();
    }

    private Context mContext;
    private OnCustomVerifyQuitDialogListener customDialogListener;
    private String strContent;

    public CustomRankingRuleDialog(Context context, String strContent, OnCustomVerifyQuitDialogListener customDialogListener) {
        super(context);
        mContext = context;
        this.customDialogListener = customDialogListener;
        this.strContent = strContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Multiplying before dividing keeps integer precision: 1080 * 6 / 7 gives 925 pixels after
        // truncation.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(yqtuiApplication.SCREEN_WIDTH * 6 / 7, LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = View.inflate(mContext, R.layout.custom_ranking_rule_dialog, null);
        // The layout is inflated by hand so these layout params can be applied as it becomes the
        // content view.
        setContentView(view, lp);

        ImageView btnQuit = (ImageView) findViewById(R.id.btn_quit);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        // strContent is parsed as HTML, so any tags in it become styling rather than literal text.
        tvContent.setText(Html.fromHtml(strContent));
        btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (customDialogListener != null) {
                    customDialogListener.onSuccess();
                }
                dismiss();
            }
        });
    }
}
