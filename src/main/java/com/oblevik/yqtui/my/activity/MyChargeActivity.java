/*
 * Lets the user withdraw part of their gold balance as cash to one of their saved accounts.
 * onCreate wires the views, fills the balance and notice from the UserInfoDataStruct and
 * SystemSettingDataStruct singletons, starts LoadGoldAccountAsyncTask and registers a receiver for
 * newly added accounts. The select dialog, the receiver and the submit button all share
 * lUserAccount and the iSelectAccount index into it. The index stays -1 until the default account
 * is matched or an account is picked or added. Submitting validates the amount, asks for
 * confirmation, then runs ApplyGoldAsyncTask, whose callback lowers the stored balance and
 * refreshes the labels.
 */
package com.oblevik.yqtui.my.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.bean.SystemSettingDataStruct;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.my.bean.MyAccountItemDataStruct;
import com.oblevik.yqtui.my.interfaces.INotifyAccountInfo;
import com.oblevik.yqtui.my.task.ApplyGoldAsyncTask;
import com.oblevik.yqtui.my.task.LoadGoldAccountAsyncTask;
import com.oblevik.yqtui.ui.CustomPayResultDialog;
import com.oblevik.yqtui.ui.CustomProgressDialog;
import com.oblevik.yqtui.ui.CustomSelectAccountDialog;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.utils.SecurityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我要提现
 * 
 */
public class MyChargeActivity extends BaseActivity {
	/** 上下文 */
	private Context mContext;
	/** 添加账号任务广播接收器 */
	private ReceiveBroadCast receiveBroadCast;

	/** 当前余额 */
	private TextView tvRest;
	/** 当前余额 */
	private TextView tvRestSmall;
	/** 累积赚取 */
	private TextView tvHistory;
	/** 累积赚取 */
	private int iUserHistory;
	/** 提示信息 */
	private TextView tvNotice;

	/** 选中账户 */
	private int iSelectAccount = -1;
	/** 用户账号信息 */
	private List<MyAccountItemDataStruct> lUserAccount;
	/** 选择 */
	private LinearLayout linearSelect;
	/** 账号类型图标 */
	private ImageView imgSelectAccountType;
	/** 选择账户 */
	private TextView tvSelectAccount;

	/** 兑换金币数 */
	private EditText tvGoldCount;
	/** 兑换零钱数 */
	private EditText tvMoneyCount;
	/** 兑换零钱数 */
	private TextView tvChargeTip;
	/** 提交泉币兑换请求 */
	private TextView tvSubmit;

	/** 默认账户 */
	private MyAccountItemDataStruct userDefaultAccount;

	/** 加载提示 */
	private CustomProgressDialog pgLoading;

	/** 加载接口 */
	private INotifyAccountInfo loadListener = new INotifyAccountInfo() {
		// Result code 1 means success. The list, default account and earned total are stored
		// before updateDefaultContent, because it reads all three fields.
		@Override
		public void notifyChange(int resultCode, String strErrMsg,
				List<MyAccountItemDataStruct> lAccount,
				MyAccountItemDataStruct defaultAccount, int iHistory) {
			// 处理加载提示
			pgLoading.dismiss();
			// 处理结果
			if (resultCode == 1) {
				// 保存账户列表
				lUserAccount = lAccount;
				// 默认账号
				userDefaultAccount = defaultAccount;
				// 累积赚取
				iUserHistory = iHistory;
				// 更新内容
				updateDefaultContent();
			} else {
				// On failure lUserAccount keeps the empty list from setData, and iSelectAccount
				// keeps its current value.
				Toast toast = Toast.makeText(mContext, "账户信息加载失败",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	};

	/** 提交接口 */
	private INotifyCommon applyListener = new INotifyCommon() {
		@Override
		public void notifyChange(int resultCode, String strMessage) {
			// 处理加载提示
			pgLoading.dismiss();
			// The amount is read back from the gold input field, which still holds the submitted
			// text, and subtracted from the shared user balance before the balance labels are
			// redrawn.
			if (resultCode == 1) {
				UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
				// 处理成功提示
				String strContent = tvGoldCount.getText().toString();
				float fGold = Float.parseFloat(strContent);
				userInfo.minusUserGold(fGold);
				// 更新费用提示
				tvRest.setText(String.valueOf(userInfo.getUserGold()));
				tvRestSmall.setText(String.valueOf(userInfo.getUserGold()));
				// Clearing the gold field fires afterTextChanged, where parsing "" throws and the
				// money field is cleared as well. setHintData then recomputes both hints from the
				// reduced balance.
				tvGoldCount.setText("");
				tvMoneyCount.setText("");
				setHintData();
			} else {
				// The message from the task is shown as is, and the entered amounts stay in place
				// so the user can retry.
				Toast toast = Toast.makeText(mContext, strMessage,
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	};

	/**
	 * 界面初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView looks up views. setData writes to views found in
		// initContent, and loadData needs mContext for its progress dialog.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_charge_activity);
		// 初始化上下文
		mContext = this;
		// 初始化界面
		initView();
		// 设置数据
		setData();
		// 读取账户信息
		loadData();
		// 加载广播
		initAccountReceiver();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// 初始化标题栏
		initTitle();
		// 初始化内容
		initContent();
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		// 设置标题
		String strTitle = getResources().getString(R.string.my_charge_title);
		setTitle(strTitle);
		// 记录按钮
		TextView tvHistory = (TextView) findViewById(R.id.app_title_right);
		// 打开金币流水界面
		tvHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the gold flow screen. The tvHistory used here is a local for the title-bar
				// button, not the tvHistory field set in initContent.
				Intent intent = new Intent();
				intent.setClass(mContext, MyGoldFlowActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化提交表单
	 */
	private void initContent() {
		// 初始化金币兑换情况
		tvRest = (TextView) findViewById(R.id.my_charge_rest);
		tvRestSmall = (TextView) findViewById(R.id.my_charge_rest_small);
		tvHistory = (TextView) findViewById(R.id.my_charge_history);
		tvNotice = (TextView) findViewById(R.id.my_charge_notice);
		// 初始化账户选择内容
		linearSelect = (LinearLayout) findViewById(R.id.my_charge_select);
		// The dialog is built from the current list and index each time, so it reflects accounts
		// added since the last opening.
		linearSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSelectDialog();
			}
		});
		imgSelectAccountType = (ImageView) findViewById(R.id.my_charge_select_account_type);
		tvSelectAccount = (TextView) findViewById(R.id.my_charge_select_account);
		// 初始化兑换金额
		tvGoldCount = (EditText) findViewById(R.id.my_charge_gold_count);
		tvGoldCount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				SystemSettingDataStruct settingData = SystemSettingDataStruct
						.getInstance();
				// 更新提现金额
				String strContent = tvGoldCount.getText().toString();
				try {
					float fGold = Float.parseFloat(strContent);
					// Cash equals gold divided by the configured rate; with rate 100, typing 250
					// shows "2.5元". Empty or non-numeric text throws NumberFormatException, and
					// the catch clears the money field.
					float fMoney = fGold / (float)settingData.getRate();
					tvMoneyCount.setText(String.valueOf(fMoney) + "元");
				} catch (Exception e) {
					tvMoneyCount.setText("");
				}
			}
		});
		tvMoneyCount = (EditText) findViewById(R.id.my_charge_money_count);
		tvChargeTip = (TextView) findViewById(R.id.my_charge_money_tip);
		// setHintData writes to tvGoldCount, tvMoneyCount and tvChargeTip, so it can only run once
		// all three have been found.
		setHintData();
		// 初始化兑换提交按钮
		tvSubmit = (TextView) findViewById(R.id.my_charge_submit);
		// 设置提交按钮
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks run in this order: an account is chosen, the text parses, the amount is
				// positive, it meets the configured minimum, and it does not exceed the balance.
				// With minimum 100 and balance 500, input 50 gives the minimum toast, 600 gives
				// insufficient balance, and 200 goes on to submit.
				if (iSelectAccount == -1) {
					Toast.makeText(mContext, "请选择提取账户", Toast.LENGTH_SHORT)
							.show();
				} else {
					UserInfoDataStruct userInfo = UserInfoDataStruct
							.getInstance();
					SystemSettingDataStruct settingData = SystemSettingDataStruct
							.getInstance();
					float fGold = 0;
					String s = tvGoldCount.getText().toString();
					try {
						fGold = Float.parseFloat(s);
					} catch (Exception exc) {
						Toast.makeText(mContext, "输入内容不合法",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (fGold <= 0) {
						Toast.makeText(mContext, "请输入正确的提取额度",
								Toast.LENGTH_SHORT).show();
					} else if (fGold < settingData.getiMinNumber()) {
						Toast.makeText(
								mContext,
								"最小提取额度" + settingData.getiMinNumber(),
								Toast.LENGTH_SHORT).show();
					} else if (fGold > userInfo.getUserGold()) {
						Toast.makeText(mContext, "余额不足", Toast.LENGTH_SHORT)
								.show();
					} else {
						// iSelectAccount was set against this same list by updateDefaultContent,
						// the select dialog or the receiver, so it points into lUserAccount.
						MyAccountItemDataStruct accountItem = lUserAccount.get(iSelectAccount);
						submit(fGold, accountItem.getId());
					}
				}
			}
		});
	}
	/**
	 * Hints show the whole balance and its cash value at the current rate; a balance of 300 at
	 * rate 100 gives "可取现3.0元" in both the money hint and the tip label.
	 */
	private void setHintData(){
		UserInfoDataStruct userInfo = UserInfoDataStruct
				.getInstance();
		tvGoldCount.setHint("可提取金币" + userInfo.getUserGold() + "金币");
		SystemSettingDataStruct settingData = SystemSettingDataStruct
				.getInstance();
		try {
			float fMoney = (float) (userInfo.getUserGold()) / (float)settingData.getRate();
			tvMoneyCount.setHint("可取现" + String.valueOf(fMoney) + "元");
			tvChargeTip.setText("可取现" + String.valueOf(fMoney) + "元");
		} catch (Exception e) {
			tvMoneyCount.setText("");
		}
	}
	/**
	 * 设置界面数据
	 */
	private void setData() {
		// 初始化余额
		UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
		// Balance labels come from the shared user data, so they show the last known value until
		// the load or a withdrawal updates them.
		tvRest.setText(String.valueOf(userInfo.getUserGold()));
		tvRestSmall.setText(String.valueOf(userInfo.getUserGold()));
		// 更新提示信息
		SystemSettingDataStruct settingData = SystemSettingDataStruct
				.getInstance();
		tvNotice.setText(settingData.getDrawDesc());
		// 初始化变量
		lUserAccount = new ArrayList<MyAccountItemDataStruct>();
	}

	/**
	 * 更新显示数据
	 */
	private void updateDefaultContent() {
		// 没有账户时不处理
		if (lUserAccount == null || lUserAccount.size() == 0) {
		} else {
			// 如果有默认选项
			if (userDefaultAccount == null || userDefaultAccount.isNull()) {
			} else {
				// Scans for the list position with the default account's id and stops at the first
				// match. If none matches, iSelectAccount keeps its previous value.
				if (userDefaultAccount != null) {
					// 重新设置偏移量
					for (int i = 0; i < lUserAccount.size(); i++) {
						MyAccountItemDataStruct account = lUserAccount.get(i);
						if (account.getId() == userDefaultAccount.getId()) {
							iSelectAccount = i;
							break;
						}
					}
					// 如果有设置，则设置内容
					if (iSelectAccount != -1) {
						// The label is set only when the default account's id was found in the
						// list. The earned total is shown only on this path, so without a usable
						// default account the history label is left unchanged.
						tvSelectAccount.setText(userDefaultAccount.getAccount());
					}
				}
				// 设置累积赚取
				tvHistory.setText(String.valueOf(iUserHistory));
			}
		}
	}

	/**
	 * 更新显示数据
	 */
	private void updateSelectContent(int iIndex) {
		// iIndex must be a valid position in lUserAccount. Only the account text label is changed
		// here.
		MyAccountItemDataStruct accountItem = lUserAccount.get(iIndex);
		if (accountItem != null) {
			tvSelectAccount.setText(accountItem.getAccount());
		}
	}

	/**
	 * 显示加载提示
	 */
	private void showLoadProgress() {
		// Each show creates a new dialog and overwrites pgLoading. Both task callbacks dismiss
		// whichever dialog is current at that time.
		pgLoading = new CustomProgressDialog(mContext, "正在加载...");
		pgLoading.show();
	}

	/**
	 * 显示提交提示
	 */
	private void showSubmitProgress() {
		pgLoading = new CustomProgressDialog(mContext, "正在提交...");
		pgLoading.show();
	}

	/**
	 * 显示选择对话框
	 */
	private void showSelectDialog() {
		// 选择定义的对话框
		CustomSelectAccountDialog selectDialog = new CustomSelectAccountDialog(
				mContext, "选择支付方式", lUserAccount, iSelectAccount,
				new CustomSelectAccountDialog.OnCustomDialogListener() {
					@Override
					public void onCancel() {
					}

					@Override
					public void onClickSelect(int iIndex) {
						// The index is stored before the label is updated, so a later submit uses
						// this account.
						iSelectAccount = iIndex;
						updateSelectContent(iSelectAccount);
					}
					@Override
			        public void onClickAdd() {
			            Intent intent = new Intent();
			            // This screen does not wait for a result; its list changes only when
			            // ReceiveBroadCast gets the add action.
			            intent.setClass(mContext, MyDetailInfoGoldAccountAddAndEditActivity.class);
			            startActivity(intent);
			        }
				});
		// 显示对话框
		selectDialog.show();
	}

	/**
	 * 读取用户帐号
	 */
	private void loadData() {
		// The task is started first and the loading dialog second. loadListener dismisses the
		// dialog when the task reports back.
		LoadGoldAccountAsyncTask loadTask = new LoadGoldAccountAsyncTask(
				loadListener);
		loadTask.execute();
		// 显示加载提示
		showLoadProgress();
	}

	/**
	 * Nothing is sent here; the request goes out only after the user confirms in the dialog.
	 */
	private void submit(float fGold, int iAccountId) {
		showConfirmDialog(fGold, iAccountId);
	}

	/**
	 * 显示确认信息
	 */
	private void showConfirmDialog(float fGold, int iAccountId) {
		// The dialog shows the selected account's name and gets the amount twice: once truncated
		// to int (150.7 becomes 150) and once as the float.
		String strAccount = lUserAccount.get(iSelectAccount).getName();
		// 选择定义的对话框
		CustomPayResultDialog customResultDialog = new CustomPayResultDialog(mContext, strAccount, (int) fGold, fGold,
				new CustomPayResultDialog.OnCustomPayResultDialogListener() {
					@Override
					public void onCancel() {
					}
					@Override
					public void onSuccess() {
						// 用缓存的登录密码提交兑换
						String strUserPass = BasicCache.getInstance(mContext).ReadSharedPreferences("CACHE_USER_PASSWORD");
						ApplyGoldAsyncTask applyTask = new ApplyGoldAsyncTask(applyListener, fGold, iAccountId,
								new String(SecurityUtil.decrypt(strUserPass.getBytes())));
						applyTask.execute();
						// The submit progress replaces pgLoading, and applyListener dismisses it
						// when the task reports back.
						showSubmitProgress();
					}
		});
		// 显示对话框
		customResultDialog.show();
	}
	
	/**
     * 加载广播
     */
    private void initAccountReceiver() {
        // 广播接收器
        receiveBroadCast = new ReceiveBroadCast();
        // 动作检测
        IntentFilter filter = new IntentFilter();
        // The filter matches only the account-add action, which is the one checked in onReceive.
        filter.addAction("com.dstore.app.account.add");
        // 注册广播
        // Only senders holding the app's signature permission reach it.
        registerReceiver(receiveBroadCast, filter, getPackageName() + ".permission.ACCOUNT", null);
    }
    /**
     * 广播接受者
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The new account is inserted at position 0, which shifts every existing entry up by
            // one. Setting iSelectAccount to 0 keeps the index on the new entry; an old index of 2
            // would now point at what was entry 1.
            if (intent.getAction().equals("com.dstore.app.account.add")) {
                // 获取数据内容
                MyAccountItemDataStruct item = (MyAccountItemDataStruct)intent.getSerializableExtra("account");
                //增加并修改选中
                lUserAccount.add(0, item);
                iSelectAccount = 0;
                updateSelectContent(iSelectAccount);
            } 
        }
    }

    /**
     * 销毁界面
     */
    @Override
    public void onDestroy() {
        // 销毁
        super.onDestroy();
        // 注销广播
        if (receiveBroadCast != null) {
            // Removes the receiver registered in onCreate. The null check skips this when onCreate
            // stopped before initAccountReceiver ran.
            unregisterReceiver(receiveBroadCast);
        }
    }
}
