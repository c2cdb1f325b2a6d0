/*
 * Dialog built from a custom style and layout. Its message is filled once at construction, and
 * touches outside it do not close it.
 */
package com.oblevik.yqtui.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.oblevik.yqtui.R;

/**
 * 等待对话框：转圈加一行提示文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String strMessage) {
		super(context, R.style.CustomProgressDialog);
		// The layout must be set before findViewById, which searches only the dialog's own
		// content.
		setContentView(R.layout.custom_progress_dialog);
		TextView tvMessage = (TextView) findViewById(R.id.custom_progress_dialog_message);
		tvMessage.setText(strMessage);
		setCanceledOnTouchOutside(false);
	}
}
