/*
 * Shows the user's gold accounts in a list and keeps that list in step with add, edit and delete.
 * onCreate starts LoadGoldAccountAsyncTask, and its result comes back through loadListener, which
 * either builds the list or switches ProgressView to a no-network or error state. A long press
 * asks for confirmation and then runs DeleteGoldAccountAsyncTask, whose success callback removes
 * the row locally. Add and edit broadcasts patch the same lData list in place. The adapter shares
 * lData by reference, so every change to lData only needs notifyDataSetChanged.
 */
package com.oblevik.yqtui.my.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.my.adapter.MyAccountInfoAdapter;
import com.oblevik.yqtui.my.bean.MyAccountItemDataStruct;
import com.oblevik.yqtui.my.interfaces.INotifyAccountDelete;
import com.oblevik.yqtui.my.interfaces.INotifyAccountInfo;
import com.oblevik.yqtui.my.task.DeleteGoldAccountAsyncTask;
import com.oblevik.yqtui.my.task.LoadGoldAccountAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class MyDetailInfoGoldAccountActivity extends BaseActivity {

	/**
	 * Holds this activity; the anonymous listeners use it for intents, toasts and the dialog.
	 */
	private Context mContext;
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * Stays null until renderListView gets a non-empty list, so callers must handle the
	 * not-yet-rendered case.
	 */
	private MyAccountInfoAdapter accountAdapter;

	// UI控件
	private ListView lvContent;
	private ProgressView pgLoading;
	private TextView tvAddAccount;

	// 数据
	private List<MyAccountItemDataStruct> lData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_detail_info_gold_account_activity);

		this.mContext = this;

		// Starts empty so an add broadcast that arrives before the first load has a list to insert
		// into.
		this.lData = new ArrayList<MyAccountItemDataStruct>();

		initView();
		loadData();

		initAccountReceiver();
	}

	private void initView() {
		initTitle();
		initContent();
	}

	private void initTitle() {
		LinearLayout linearBack = (LinearLayout) findViewById(R.id.app_title_back);
		linearBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tvTitle = (TextView) findViewById(R.id.app_title_back_title);
		tvTitle.setText(R.string.my_gold_account_title);
	}

	private void initContent() {
		this.lvContent = (ListView) findViewById(R.id.my_detail_info_gold_account_content);

		this.pgLoading = (ProgressView) findViewById(R.id.my_detail_info_gold_account_progress);
		this.pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
			@Override
			public void onRetry() {
				// The retry button on the progress view reruns the same load task.
				loadData();
			}
		});

		this.tvAddAccount = (TextView) findViewById(R.id.my_detail_info_gold_account_add);
		this.tvAddAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No "account" extra is set here, unlike the item click, so the add and edit
				// screen is opened in its add form.
				Intent intent = new Intent();
				intent.setClass(mContext, MyDetailInfoGoldAccountAddAndEditActivity.class);
				startActivity(intent);
			}
		});
	}

	// 加载账户列表
	private void loadData() {
		LoadGoldAccountAsyncTask loadTask = new LoadGoldAccountAsyncTask(loadListener);
		loadTask.execute();
	}

	// listener
	private INotifyAccountInfo loadListener = new INotifyAccountInfo() {
		@Override
		public void notifyChange(int resultCode, String strErrMsg, List<MyAccountItemDataStruct> lAccount, MyAccountItemDataStruct defaultAccount, int iHistory) {
			// Result code 1 renders the list, 99 shows the no-network state, and any other code
			// shows a load error.
			if (resultCode == 1) {
				renderListView(lAccount);
			} else if (resultCode == 99) {
				pgLoading.setNoNetwork();
			} else {
				pgLoading.loadError();
			}
		}
	};

	// 删除
	public void deleteAccount(int id) {
		DeleteGoldAccountAsyncTask deleteTask = new DeleteGoldAccountAsyncTask(deleteListener, id);
		deleteTask.execute();
	}

	// listener
	private INotifyAccountDelete deleteListener = new INotifyAccountDelete() {
		@Override
		public void notifyChange(int resultCode, String strErrMsg, int id) {
			if (resultCode == 1) {
				// The server delete succeeded, so only the local copy is trimmed; nothing is
				// reloaded.
				deleteAccountLocal(id);
				Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
			} else {
				// On failure the list is left unchanged and the task's error message is shown.
				Toast.makeText(mContext, strErrMsg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 本地更新
	private void deleteAccountLocal(int id) {
		// Removes only the first entry with a matching id, and the break stops the loop before the
		// removal can shift later indexes. An id that isn't found leaves the list as it was.
		for (int i = 0; i < lData.size(); i++) {
			MyAccountItemDataStruct item = lData.get(i);
			if (item.getId() == id) {
				lData.remove(i);
				break;
			}
		}

		accountAdapter.notifyDataSetChanged();
	}

	private void renderListView(List<MyAccountItemDataStruct> lAccount) {
		LinearLayout linearContent = (LinearLayout) findViewById(R.id.my_detail_info_gold_account_add_content);
		linearContent.setVisibility(View.VISIBLE);

		// An empty or null result keeps the previous lData and adapter and only shows the no-data
		// state.
		if (lAccount == null || lAccount.size() == 0) {
			pgLoading.setNoData();
		} else {
			pgLoading.loadSuccess();
			pgLoading.setVisibility(View.GONE);

			// From here lData and the adapter point to the same list object, so later add, edit
			// and delete calls change what the adapter displays.
			this.lData = lAccount;
			lvContent.setVisibility(View.VISIBLE);

			accountAdapter = new MyAccountInfoAdapter(mContext, lData);
			lvContent.setAdapter(accountAdapter);

			lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Reads lData when the click happens, so the position matches the list after
					// any broadcast or delete changes.
					MyAccountItemDataStruct account = lData.get(position);
					Intent intent = new Intent();
					intent.setClass(mContext, MyDetailInfoGoldAccountAddAndEditActivity.class);
					intent.putExtra("account", account);
					startActivity(intent);
				}
			});

			lvContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

					final MyAccountItemDataStruct account = lData.get(position);

					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("删除").setMessage("是否确认删除" + account.getName() + "账户？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteAccount(account.getId());
						}
					});

					builder.setNegativeButton("取消", null);
					builder.show();

					// Returning true consumes the long press so the ordinary item click doesn't
					// also fire.
					return true;
				}
			});
		}
	}

	/**********************************************************************
	 * 广播
	 **********************************************************************/

	private void initAccountReceiver() {
		this.receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dstore.app.account.add");
		filter.addAction("com.dstore.app.account.edit");
		// Only senders holding the app's signature permission reach it.
		registerReceiver(this.receiveBroadCast, filter, getPackageName() + ".permission.ACCOUNT", null);
	}

	/**
	 * The receiver is registered in onCreate and must be unregistered here; the null check covers
	 * the case where it was never created.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.receiveBroadCast != null) {
			unregisterReceiver(this.receiveBroadCast);
		}
	}

	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			// 添加账号
			if (strAction.equals("com.dstore.app.account.add")) {
				MyAccountItemDataStruct item = (MyAccountItemDataStruct) intent.getSerializableExtra("account");
				// New accounts go to the top of the list. If the list was never rendered, because
				// the load returned nothing or hasn't finished, renderListView(lData) builds the
				// adapter from a list that now has one entry.
				lData.add(0, item);
				if (accountAdapter != null) {
					accountAdapter.notifyDataSetChanged();
				} else {
					renderListView(lData);
				}

				// 编辑账号
			} else if (strAction.equals("com.dstore.app.account.edit")) {
				MyAccountItemDataStruct newItem = (MyAccountItemDataStruct) intent.getSerializableExtra("account");
				// Replaces the entry whose id matches the edited account. If no entry has that id,
				// the broadcast is ignored.
				for (int i = 0; i < lData.size(); i++) {
					MyAccountItemDataStruct item = lData.get(i);
					if (item.getId() == newItem.getId()) {
						lData.set(i, newItem);
						accountAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
}
