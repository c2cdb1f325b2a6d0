/*
 * Shows the result of a top-up: the account number, the gold count and the money amount, with an
 * OK button. The constructor turns the amount passed in into the shown figure by dividing it by
 * the system rate, so the rate setting must be loaded before the dialog is built. OK notifies the
 * listener when one was given and then always dismisses.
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
import com.oblevik.yqtui.global.bean.SystemSettingDataStruct;
import com.oblevik.yqtui.yqtuiApplication;

/**
 * 充值结果
 */
public class CustomPayResultDialog extends Dialog {

    public interface OnCustomPayResultDialogListener {
        void onSuccess();

        void onCancel();
    }

    private String strAccount;
    private int iAccount;
    private float fAmount;
    private Context mContext;
    private OnCustomPayResultDialogListener customDialogListener;

    public CustomPayResultDialog(Context context,String strAccount, int iGoldCount, float fAmount, OnCustomPayResultDialogListener customDialogListener) {
        super(context);
        mContext = context;
        this.strAccount = strAccount;
        this.iAccount = iGoldCount;
        SystemSettingDataStruct settingData= SystemSettingDataStruct.getInstance();
        // Float division: 100 with a rate of 10 shows "10.0", and a rate of 0 gives Infinity or
        // NaN instead of throwing.
        this.fAmount = fAmount/settingData.getRate() ;
        this.customDialogListener = customDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_pay_result_dialog);

        ImageView ivPayResultType = (ImageView) findViewById(R.id.custom_pay_result_account_type);
        // Forces the account-type icon to be visible whatever the layout's default is.
        ivPayResultType.setVisibility(View.VISIBLE);

        TextView tvAccount = (TextView) findViewById(R.id.custom_pay_result_account_number);
        tvAccount.setText(strAccount);

        TextView tvGoldAccount = (TextView) findViewById(R.id.custom_pay_result_gold_count);
        tvGoldAccount.setText(String.valueOf(iAccount));

        TextView tvMoneyAmount = (TextView) findViewById(R.id.custom_pay_result_money_count);
        tvMoneyAmount.setText(String.valueOf(fAmount));

        TextView tvOk = (TextView) findViewById(R.id.custom_pay_result_dialog_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (customDialogListener != null) {
                    customDialogListener.onSuccess();
                }
                dismiss();
            }
        });

        // Gives the width-wrapper view the screen width less 30 pixels and a height of half a dp,
        // converted to pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(yqtuiApplication.SCREEN_WIDTH-30, yqtuiApplication.dip2px(0.5f));
        View view = findViewById(R.id.custom_pay_result_width_wrapper);
        view.setLayoutParams(lp);
    }
}
