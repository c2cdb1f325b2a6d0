/*
 * Lets the user type a custom market area or type, chosen by the type extra, and returns it to the
 * caller as the "select" extra with RESULT_OK. A trimmed value already in the passed-in list is
 * returned at once. A new value is first added on the server, and only a successful add returns,
 * with the callback's message as the value. Blank input does nothing.
 */
package com.oblevik.yqtui.my.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.my.task.AddCustomMarketDataAsyncTask;
import com.oblevik.yqtui.utils.Constants;

import java.util.List;

public class MyDetailInfoMarketCustomActivity extends BaseActivity {
	
	private Context mContext = null;
	
	private EditText edContent;
	
	private int iType = 0;
	/**
	 * Entries from the previous screen, used only to decide whether the typed value is new; null
	 * if the extra was absent.
	 */
	private List<String> lData;
	
	private INotifyCommon addListener = new INotifyCommon() {
		@Override
		public void notifyChange(int resultCode, String strMessage) {
			// On success, the callback's message string is what goes back as the selection.
			if(resultCode == 1) {
				// 添加成功
				finish(strMessage);
			} else {
				Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_detail_info_market_custom_activity);
		mContext = this;
		iType = getIntent().getIntExtra("type", 0);
		lData = getIntent().getStringArrayListExtra("data");
		initView();
	}
	
	private void initView() {
		switch(iType) {
		case 0:
			// 市场区域
			setTitle("市场区域");
			break;
		case 1:
			// 市场类型
			setTitle("市场类型");
			break;
		}
		
		TextView tvRight = (TextView) findViewById(R.id.app_title_right);
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strData = edContent.getText().toString();
				newCustomData(strData);
			}
		});
		tvRight.setText("完成");
		
		// Looked up after the listener is set, which works because the listener reads it only on
		// click.
		edContent = (EditText) findViewById(R.id.my_detail_info_market_custom_edit);
	}

	private void newCustomData(String strData) {
		// Rejects null, empty and whitespace-only input without feedback.
		if(strData == null || strData.length() == 0 || strData.trim().length() == 0) {
			return;
		}
		
		strData = strData.trim();
		// When lData is null no server add happens and the value is returned directly.
		if(lData != null && !lData.contains(strData)) {
			addNewTask(strData);
		} else {
			finish(strData);
		}
	}
	
	/**
	 * Overload that hands the value back under "select" before calling the ordinary finish.
	 */
	private void finish(String strData) {
		Intent intent = new Intent();
		intent.putExtra("select", strData);
		setResult(Activity.RESULT_OK, intent);
		MyDetailInfoMarketCustomActivity.this.finish();
	}
	
	private void addNewTask(String strData) {
		switch(iType) {
		case 0:
			// 市场区域
			AddCustomMarketDataAsyncTask addTask = new AddCustomMarketDataAsyncTask(addListener, Constants.MY_DETAIL_MARKET_ADD_AREA, "area_name", strData);
			addTask.execute();
			break;
		case 1:
			// 市场类型
			AddCustomMarketDataAsyncTask addTask1 = new AddCustomMarketDataAsyncTask(addListener, Constants.MY_DETAIL_MARKET_ADD_TYPE, "type_name", strData);
			addTask1.execute();
			break;
		}
	}
	
}
