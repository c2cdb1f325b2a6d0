/*
 * Shows a popup with the result of checking a verification code. The constructor only stores the
 * title, code, date, user name and success flag. onCreate, which runs when the dialog is first
 * shown, inflates the layout and copies those values into it. A failed check recolours the panel
 * red and swaps its state text and icon before the fields are filled, and the close label
 * dismisses the dialog.
 */
package com.oblevik.yqtui.ui.sortlistview;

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
 * 自定义验证码详情Dialog
 */
public class CustomVerifyCodeInfoDialog extends Dialog {

	@SuppressWarnings("unused")
	private int theme;

	private Context mContext;
	private boolean verifySuccess;

	// 用户名
	private String strUserName;
	//日期
	private String strDate;
	//用户号码
	private String strCode;
	//标题名
	private String strSpreadTitle;


	/**
	 * Values are only held here because the views do not exist until onCreate, so changing them
	 * after the dialog has been shown does not update the display.
	 */
	public CustomVerifyCodeInfoDialog(Context context, String strSpreadTitle, String strCode, String strDate , String strUserName , boolean verifySuccess) {
		super(context);
		mContext = context;

		this.strSpreadTitle = strSpreadTitle;
		this.strCode = strCode;
		this.strDate = strDate;
		this.strUserName = strUserName;
		this.verifySuccess = verifySuccess;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title must be removed before setContentView, because window features cannot be
		// requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The width is six sevenths of the stored screen width, multiplied before dividing so
		// integer division loses little: a width of 1080 gives 6480 / 7 = 925 pixels.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				yqtuiApplication.SCREEN_WIDTH * 6/7,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 定义一个view然后inflaterlayout
		View view = View.inflate(mContext,
				R.layout.custom_verify_code_info_dialog, null);
		setContentView(view, lp);

		if (!verifySuccess) {
			((LinearLayout)findViewById(R.id.custom_verify_ll)).setBackgroundResource(R.color.verify_immediately_red_tv);
			((TextView)findViewById(R.id.custom_verify_check_code_state_title)).setText("验证码已被使用");
			((ImageView)findViewById(R.id.custom_verify_check_code_state_img)).setImageResource(R.mipmap.team_cancel);
		}

		TextView tvCustomVerifyTitle = (TextView) findViewById(R.id.custom_verify_check_title);
		tvCustomVerifyTitle.setText(strSpreadTitle);
		TextView tvCustomClose = (TextView) findViewById(R.id.custom_verify_check_close);
		tvCustomClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消dialog
				CustomVerifyCodeInfoDialog.this.dismiss();
			}
		});

		TextView tvCustomVerifyPersonValue = (TextView) findViewById(R.id.custom_verify_check_person_value);
		tvCustomVerifyPersonValue.setText(strUserName);
		TextView tvCustomVerifyCodeValue = (TextView) findViewById(R.id.custom_verify_check_code_value);
		tvCustomVerifyCodeValue.setText(strCode);
		TextView tvCustomVerifyDateValue = (TextView) findViewById(R.id.custom_verify_check_date_value);
		tvCustomVerifyDateValue.setText(strDate);

	}


}
