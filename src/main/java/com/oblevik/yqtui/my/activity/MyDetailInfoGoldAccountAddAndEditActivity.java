/*
 * Serves both adding and editing: an "account" extra selects edit mode and pre-fills the fields,
 * and without it saving adds a new account. Save checks both fields, starts the add or edit task,
 * shows a progress dialog and sets bAdd to block repeat submits until the listener clears it. On
 * success it broadcasts the returned account, restricted to this package, under the action the
 * list screen listens for, then closes without a transition animation.
 */
package com.oblevik.yqtui.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.my.bean.MyAccountItemDataStruct;
import com.oblevik.yqtui.my.interfaces.INotifyAccountAdd;
import com.oblevik.yqtui.my.task.AddGoldAccountAsyncTask;
import com.oblevik.yqtui.my.task.EditGoldAccountAsyncTask;
import com.oblevik.yqtui.ui.CustomProgressDialog;

public class MyDetailInfoGoldAccountAddAndEditActivity extends BaseActivity {

	private Context mContext;

	// UI控件
	private CustomProgressDialog waitDialog;
	private TextView tvAccount;
	private TextView tvName;

	/**
	 * True while a request is in flight, so further save clicks are ignored; both listeners reset
	 * it whether the request succeeded or failed.
	 */
	private Boolean bAdd = false;
	private MyAccountItemDataStruct account;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_detail_info_gold_account_add_activity);

		this.mContext = this;

		Intent intent = getIntent();
		// Null when opened from the add button; non-null means edit mode.
		this.account = (MyAccountItemDataStruct) intent.getSerializableExtra("account");

		initView();
	}

	private void initView() {
		this.tvAccount = (TextView) findViewById(R.id.my_detail_info_gold_account_add_account);
		this.tvName = (TextView) findViewById(R.id.my_detail_info_gold_account_add_name);

		// 取消
		TextView tvCancel = (TextView) findViewById(R.id.my_detail_info_gold_account_add_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The (0, 0) transition after finish turns off the exit animation; every close
				// path in this class does the same.
				overridePendingTransition(0, 0);
			}
		});

		// 保存
		TextView tvSave = (TextView) findViewById(R.id.my_detail_info_gold_account_add_save);
		tvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!bAdd) {
					sendRequest();
				}
			}
		});

		
		if (this.account != null) {
			this.tvAccount.setText(account.getAccount());
			this.tvName.setText(this.account.getName());
		}
	}

	// 校验输入后提交
	private void sendRequest() {
		String strAccount = tvAccount.getText().toString();
		String strName = tvName.getText().toString();
		// Either field being empty stops the save before any request is made; text made only of
		// spaces still passes.
		if (strAccount == null || strAccount.length() == 0 || strName == null || strName.length() == 0) {
			Toast.makeText(mContext, "账号和名称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		// 添加
		if (this.account == null) {
			AddGoldAccountAsyncTask addTask = new AddGoldAccountAsyncTask(addListener, strAccount, strName, 1);
			addTask.execute();
			showProgress("正在添加...");

			// 编辑
		} else {
			// Edit keeps the original id, which the list screen uses to find the row to replace.
			EditGoldAccountAsyncTask editTask = new EditGoldAccountAsyncTask(editListener, account.getId(), strAccount, strName, 1);
			editTask.execute();
			showProgress("正在编辑...");
		}
		
		// Set only after a task has started, so an early return for empty input leaves save
		// usable.
		this.bAdd = true;
	}

	/***************************************************************************
	 * 新增账号或编辑账号listener
	 **************************************************************************/
	private INotifyAccountAdd addListener = new INotifyAccountAdd() {
		@Override
		public void notifyChange(int resultCode, String strErrMsg, MyAccountItemDataStruct account) {
			bAdd = false;
			// Dismisses the dialog that sendRequest opened through showProgress.
			waitDialog.dismiss();
			if (resultCode == 1) {
				Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
				// The broadcast carries the account returned by the task, not the typed text, so
				// the list gets whatever the task returned.
				sendAddSuccessBroadcast(account);
				finish();
				overridePendingTransition(0, 0);
			} else {
				Toast.makeText(mContext, strErrMsg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private INotifyAccountAdd editListener = new INotifyAccountAdd() {
		@Override
		public void notifyChange(int resultCode, String strErrMsg, MyAccountItemDataStruct account) {
			bAdd = false;
			waitDialog.dismiss();
			if (resultCode == 1) {
				Toast.makeText(mContext, "编辑成功", Toast.LENGTH_SHORT).show();
				sendEditSuccessBroadcast(account);
				finish();
				overridePendingTransition(0, 0);
			} else {
				Toast.makeText(mContext, strErrMsg, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	// 发送添加成功广播
	private void sendAddSuccessBroadcast(MyAccountItemDataStruct account) {
		Intent intent = new Intent();
		intent.setAction("com.dstore.app.account.add");
		// setPackage limits delivery to receivers in this app.
		intent.setPackage(getPackageName());
		intent.putExtra("account", account);
		sendBroadcast(intent);
	}
	
	// 发送编辑成功广播
	private void sendEditSuccessBroadcast(MyAccountItemDataStruct account) {
		Intent intent = new Intent();
		intent.setAction("com.dstore.app.account.edit");
		intent.setPackage(getPackageName());
		intent.putExtra("account", account);
		sendBroadcast(intent);
	}

	// 展示正在加载框
	@Override
	public void showProgress(String strMessage) {
		// A new dialog is built for each request; the field holds the latest one for the listeners
		// and onDestroy.
		this.waitDialog = new CustomProgressDialog(mContext, strMessage);
		this.waitDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing when the activity is destroyed.
		if (this.waitDialog != null) {
			this.waitDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes without animation, the same as cancel, and returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			overridePendingTransition(0, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
