/*
 * Hosts the three-page main screen, where a header row of buttons drives a ViewPager. Button taps
 * and swipes both pass through changeTitle, which keeps iPage, the header icons, the title text
 * and the unread badge in step with the visible page. Unread counts come from the cache plus the
 * application's notice number, and EventBus events refresh them. A broadcast receiver registered
 * in onCreate and released in onDestroy handles update broadcasts and relogin broadcasts; relogin
 * replays the cached credentials through LoginAsyncTask or falls back to the login screen. Push
 * registration runs at startup and again after each AuthSucceedEvent.
 */
package com.oblevik.yqtui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.auth.activity.LoginActivity;
import com.oblevik.yqtui.auth.task.LoginAsyncTask;
import com.oblevik.yqtui.base.AppManager;
import com.oblevik.yqtui.base.BaseFragmentActivity;
import com.oblevik.yqtui.global.adapter.MainPagerAdapter;
import com.oblevik.yqtui.global.bean.SystemSettingDataStruct;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.bean.VersionDataStruct;
import com.oblevik.yqtui.global.event.HideScHomepagEvent;
import com.oblevik.yqtui.global.event.MainActivitySelectedChangeEvent;
import com.oblevik.yqtui.global.event.NewMessageEvent;
import com.oblevik.yqtui.global.fragment.TemplateFragment;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.my.activity.MyMessageDateActivity;
import com.oblevik.yqtui.my.fragment.MyMainFragment;
import com.oblevik.yqtui.spread.fragment.SpreadMainFragment;
import com.oblevik.yqtui.team.activity.VerifyGroupSearchActivity;
import com.oblevik.yqtui.team.fragment.TeamMainFragment;
import com.oblevik.yqtui.ui.BadgeView;
import com.oblevik.yqtui.ui.CircleImageView;
import com.oblevik.yqtui.ui.CustomAlertDialog;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.utils.CheckUtils;
import com.oblevik.yqtui.utils.Data;
import com.oblevik.yqtui.utils.IntentOpre;
import com.oblevik.yqtui.utils.LogUtil;
import com.oblevik.yqtui.utils.SecurityUtil;
import com.oblevik.yqtui.utils.UpdateManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MainActivity extends BaseFragmentActivity {
	/**
	 * Time of the last back press that showed the exit toast; because it starts at 0, the first
	 * press always falls outside the 2000 ms window.
	 */
	private long exitTime = 0;
	private Context mContext;
	/**
	 * Held so onDestroy can unregister it; null once unregistered.
	 */
	private ReceiveBroadCast receiveBroadCast;
	//
	private ViewPager viewContent;
	private TextView tvTitle;
	private TextView tvTitleSpread;
	private TextView tvTitleTeam;
	private LinearLayout tvTitleMyContent;
	private TextView tvTitleMy;
	//
	private ArrayList<TemplateFragment> lFragment;
	//
	private BadgeView tvUnreadNum;
	private ImageView imgJoinTeam;
	private CircleImageView ciTitleMyNotice;

	private ImageView imgContact;
	private int iContactState = 2;// 1-添加好友按钮；2-我的消息按钮
	/**
	 * Index of the page changeTitle last applied; updateMyMessageStatus shows the badge only while
	 * it is 0, and onKeyDown checks it.
	 */
	private int iPage = 0;
	/**
	 * Team count read once in initHeader; 0 makes both the header and the pager start on page 1.
	 */
	private int iTeamCount;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		this.setSwipeBackEnable(false);
		// mContext must be set before initView, since updateMyMessageStatus reads the cache
		// through it during header setup.
		mContext = this;

		// 设置可见
		yqtuiApplication.bMain = true;

		// 执行系统初始化操作
		initView();

		// 注册广播接收器
		initReceiver();

		// 注册信鸽推送
		registerXg();

		// 腾讯Bugly统计工具
		CrashReport.setUserId(Data.getUserInfo().getUserPhone());

	}

	private void registerXg() {
		final UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
		String strUserId = String.valueOf(userInfo.getUserId());
		// Left-pads the user id with zeros to 64 characters and registers that as the push
		// account; for example, id 123 becomes 61 zeros followed by 123.
		final String strAccount = "0000000000000000000000000000000000000000000000000000000000000000".substring(0, 64 - strUserId.length()) + strUserId;
		Context context = getApplicationContext();
		// Both callbacks only log the outcome; a failed registration is not retried here.
		XGPushManager.registerPush(context, strAccount, new XGIOperateCallback() {

			@Override
			public void onSuccess(Object data, int flag) {
				LogUtil.i("信鸽注册成功 本设备Token为：" + data);
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				LogUtil.i("信鸽注册失败 错误详情：" + msg + data);
			}
		});

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void initView() {
		// 初始化标题栏
		this.initHeader();
		// 初始化内容区
		this.initContent();

	}

	private void initHeader() {
		iTeamCount = UserInfoDataStruct.getInstance().getiTeamCount();
		// 初始化标题
		tvTitle = (TextView) this.findViewById(R.id.app_title_back_title);

		// Button for page 0, which holds TeamMainFragment and shows the team title.
		tvTitleSpread = (TextView) this.findViewById(R.id.main_title_spread);
		tvTitleSpread.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changePage(0);
			}
		});
		// Button for page 1, which holds SpreadMainFragment and shows the 推广 title.
		tvTitleTeam = (TextView) this.findViewById(R.id.main_title_team);
		tvTitleTeam.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changePage(1);
			}
		});

		tvTitleMyContent = (LinearLayout) this.findViewById(R.id.main_title_my_content);

		tvTitleMy = (TextView) this.findViewById(R.id.main_title_my);
		ciTitleMyNotice = (CircleImageView) this.findViewById(R.id.main_title_my_notice);
		// The whole container, not tvTitleMy alone, takes the tap for page 2.
		tvTitleMyContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changePage(2);
			}
		});

		// 未读消息
		tvUnreadNum = (BadgeView) this.findViewById(R.id.app_title_message_unread);
		// Runs while iPage still holds its default 0, so the badge is computed as for page 0; it
		// is hidden below if there are no teams.
		this.updateMyMessageStatus();

		// 加入团队按钮
		imgJoinTeam = (ImageView) this.findViewById(R.id.app_title_team_join);
		imgJoinTeam.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(mContext, VerifyGroupSearchActivity.class);
				startActivity(intent);
			}
		});

		// 添加好友和消息按钮
		imgContact = (ImageView) this.findViewById(R.id.app_title_team_contact);
		imgContact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Action depends on the state changeTitle last set: 1 on page 1 and 2 on page 0.
				// Page 2 leaves the previous state in place, although it hides the button.
				if (iContactState == 1) {
					// 添加好友
					IntentOpre.startFriendsList(mContext);
				} else if (iContactState == 2) {
					// 我的消息
					Intent intent = new Intent();
					intent.setClass(mContext, MyMessageDateActivity.class);
					startActivity(intent);
				}
			}
		});

		// Without teams the header starts on page 1; this must agree with initContent, which moves
		// the pager to item 1 under the same condition.
		if (iTeamCount == 0) {
			// 没有加入任何团队，显示推广按钮，并选中推广
			tvTitle.setText("推广");
			tvTitleTeam.setSelected(true);
			iPage = 1;
			this.setButtonBg(1);
			// 添加好友和消息按钮
			imgContact.setVisibility(View.INVISIBLE);
			// 未读消息
			tvUnreadNum.setVisibility(View.INVISIBLE);
		} else {
			// 加入了团队，显示团队按钮，并选中团队
			tvTitle.setText(this.getResources().getText(R.string.main_title_team));
			tvTitleSpread.setSelected(true);
			iPage = 0;
			this.setButtonBg(0);
		}
	}

	/**
	 * Adds the per-phone cached unread count to the application's notice number. On page 0 it
	 * shows the sum capped at 99 (120 shows 99, 5 shows 5, 0 hides the badge); on any other page
	 * it hides the badge.
	 */
	public void updateMyMessageStatus() {
		BasicCache basicCache = BasicCache.getInstance(mContext);
		int unreadMsgNum = basicCache.ReadSharedPreferences("CACHE_USER_UNREAD_MESSAGE_NUM" + Data.getUserInfo().getUserPhone(), 0) + yqtuiApplication.getiNoticeNumber();
		if (iPage == 0) {
			if (unreadMsgNum > 99) {
				tvUnreadNum.setText("99");
				tvUnreadNum.setVisibility(View.VISIBLE);
			} else if (unreadMsgNum > 0) {
				tvUnreadNum.setText(String.valueOf(unreadMsgNum));
				tvUnreadNum.setVisibility(View.VISIBLE);
			} else {
				tvUnreadNum.setVisibility(View.GONE);
			}
		} else {
			tvUnreadNum.setVisibility(View.GONE);
		}
	}

	public void updateMyNotice(Boolean bShow) {
		// Toggles the notice dot on the page 2 header button; a null argument fails when it is
		// unboxed.
		ciTitleMyNotice.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}

	private void initContent() {
		// 初始化内容区
		viewContent = (ViewPager) this.findViewById(R.id.main_content);
		// 建立各个Fragment
		lFragment = new ArrayList<TemplateFragment>();
		// List order fixes the page indices used everywhere else: 0 team, 1 spread, 2 my.
		lFragment.add(new TeamMainFragment());
		lFragment.add(new SpreadMainFragment());
		lFragment.add(new MyMainFragment());
		// 建立ViewPager的数据适配器
		MainPagerAdapter viewAdapter = new MainPagerAdapter(this.getSupportFragmentManager(), lFragment);
		viewContent.setAdapter(viewAdapter);
		// A limit of 4 exceeds the three pages, so no fragment is destroyed while swiping.
		viewContent.setOffscreenPageLimit(4);
		// Runs before the listener is attached, so this initial move does not call changeTitle;
		// initHeader has already styled page 1.
		if (iTeamCount == 0) {
			// 没有加入团队，显示推广界面
			viewContent.setCurrentItem(1);
		}
		viewContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				changeTitle(position);
				// Every selection, by swipe or by tap, asks that fragment to initialise itself
				// again.
				lFragment.get(position).initFragment();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * Tap path: styles the header and then moves the pager. When the page actually changes, the
	 * move fires onPageSelected, which applies changeTitle again and initialises the fragment.
	 */
	private void changePage(int iIndex) {
		this.changeTitle(iIndex);
		this.changeContent(iIndex);
	}

	private void changeTitle(int iIndex) {

		// Stored first so that updateMyMessageStatus, called in case 0, sees the new page.
		iPage = iIndex;
		switch (iIndex) {
		case 0:
			// The contact button appears on page 0 only for a logged-in user.
			if (Data.isLogin()) {
				imgContact.setVisibility(View.VISIBLE);
			} else {
				imgContact.setVisibility(View.GONE);
			}
			imgJoinTeam.setVisibility(View.INVISIBLE);
			imgContact.setImageResource(R.mipmap.my_information);
			this.updateMyMessageStatus();
			iContactState = 2;
			tvTitleTeam.setBackgroundResource(R.color.app_main_bg);
			tvTitleTeam.setSelected(false);
			tvTitleSpread.setBackgroundResource(R.drawable.main_title_bg);
			tvTitleSpread.setSelected(true);
			tvTitleMyContent.setBackgroundColor(getResources().getColor(R.color.app_main_bg));
			tvTitleMyContent.setSelected(false);
			tvTitle.setText(this.getResources().getText(R.string.main_title_team));
			break;
		case 1:
			imgContact.setVisibility(View.INVISIBLE);
			imgContact.setImageResource(R.mipmap.team_tongxun);
			imgJoinTeam.setVisibility(View.INVISIBLE);
			iContactState = 1;
			tvUnreadNum.setVisibility(View.INVISIBLE);

			tvTitleTeam.setBackgroundResource(R.drawable.main_title_bg);
			tvTitleTeam.setSelected(true);
			tvTitleSpread.setBackgroundResource(R.color.app_main_bg);
			tvTitleSpread.setSelected(false);
			tvTitleMyContent.setBackgroundColor(getResources().getColor(R.color.app_main_bg));
			tvTitleMyContent.setSelected(false);
			tvTitle.setText("推广");
			break;
		case 2:
			imgContact.setVisibility(View.INVISIBLE);
			imgJoinTeam.setVisibility(View.INVISIBLE);
			tvUnreadNum.setVisibility(View.INVISIBLE);

			tvTitleTeam.setBackgroundResource(R.color.app_main_bg);
			tvTitleTeam.setSelected(false);
			tvTitleSpread.setBackgroundColor(getResources().getColor(R.color.app_main_bg));
			tvTitleSpread.setSelected(false);
			tvTitleMyContent.setBackgroundResource(R.drawable.main_title_bg);
			tvTitleMyContent.setSelected(true);
			tvTitle.setText("我的");
			break;
		}

		// Background changes can replace a view's padding, so these two buttons get 20 dp
		// horizontal and 5 dp vertical padding back after each switch.
		tvTitleSpread.setPadding(yqtuiApplication.dip2px(20), yqtuiApplication.dip2px(5), yqtuiApplication.dip2px(20), yqtuiApplication.dip2px(5));
		tvTitleMyContent.setPadding(yqtuiApplication.dip2px(20), yqtuiApplication.dip2px(5), yqtuiApplication.dip2px(20), yqtuiApplication.dip2px(5));

		this.setButtonBg(iIndex);
	}

	private void setButtonBg(int iIndex) {
		// Gives only the button at iIndex its pressed icon; loop index 3 matches no case in
		// setButtonItemBg.
		for (int i = 0; i < 4; i++) {
			this.setButtonItemBg(i, i == iIndex ? true : false);
		}
	}

	/**
	 * 设置各按钮的背景
	 * 
	 * @param iIndex
	 * @param bSelect
	 */
	private void setButtonItemBg(int iIndex, Boolean bSelect) {
		// Each icon is scaled to a square of the main_title_size dimension and placed above its
		// text.
		int fSize = (int) this.getResources().getDimension(R.dimen.main_title_size);
		switch (iIndex) {
		case 0:
			Drawable drawableMy1 = this.getResources().getDrawable(bSelect ? R.mipmap.main_home_pagepressed : R.mipmap.main_home_normal);
			drawableMy1.setBounds(0, 0, fSize, fSize);
			tvTitleSpread.setCompoundDrawables(null, drawableMy1, null, null);
			break;
		case 1:
			Drawable drawableMy = this.getResources().getDrawable(bSelect ? R.mipmap.expand_pressed : R.mipmap.expand_normal);
			drawableMy.setBounds(0, 0, fSize, fSize);
			tvTitleTeam.setCompoundDrawables(null, drawableMy, null, null);
			break;
		case 2:
			Drawable drawableMsg = this.getResources().getDrawable(bSelect ? R.mipmap.my_my_pressed : R.mipmap.my_my_normol);
			drawableMsg.setBounds(0, 0, fSize, fSize);
			tvTitleMy.setCompoundDrawables(null, drawableMsg, null, null);
			break;
		}

	}

	private void changeContent(int iIndex) {
		viewContent.setCurrentItem(iIndex);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = true;
		// Back is handled only on ACTION_DOWN, the menu key is swallowed by returning true, and
		// every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// On page 0 with bIsScHomepage set, back posts an event to hide that view instead of
			// counting toward exit.
			if (iPage == 0 && yqtuiApplication.bIsScHomepage) {
				// 隐藏商城
				EventBus.getDefault().post(new HideScHomepagEvent());
			} else {
				// 退出APP
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					// Two presses within 2000 ms exit. A press at 10000 ms records the time and
					// shows the toast, a press at 11500 ms finishes and calls AppExit, and a press
					// at 12500 ms would show the toast again.
					exitTime = System.currentTimeMillis();
					Toast.makeText(mContext, "再按一次，退出应用！", Toast.LENGTH_SHORT).show();
				} else {
					finish();
					AppManager.getAppManager().AppExit();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

		} else {
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}

	/**
	 * 确认退出程序
	 */
	private void showConfirmAlert() {
		// Confirming finishes this activity and calls AppExit; cancelling leaves everything as it
		// is.
		CustomAlertDialog alertDelete = new CustomAlertDialog(mContext, "确认退出", "有应用正在下载，现在退出下次将重新下载，确认退出吗？", new CustomAlertDialog.OnCustomDialogListener() {

			@Override
			public void onCancel() {
			}

			@Override
			public void onClick() {
				finish();
				AppManager.getAppManager().AppExit();
			}

		});
		alertDelete.show();
	}

	public void onDestroy() {
		super.onDestroy();
		// 注销广播接收器
		if (receiveBroadCast != null) {
			// Unregistering once and then nulling the field keeps a second onDestroy pass from
			// unregistering the same receiver again.
			unregisterReceiver(receiveBroadCast);
			receiveBroadCast = null;
		}
		// Clears the visibility flag that onCreate set.
		yqtuiApplication.bMain = false;
	}

	/**
	 * 注册广播接收器
	 */
	private void initReceiver() {
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		// Update broadcasts rerun the version check; relogin broadcasts replay the stored
		// credentials through autoLogin.
		filter.addAction("com.dstore.app.update");
		filter.addAction("com.dstore.auth.relogin");
		registerReceiver(receiveBroadCast, filter);
	}

	public class ReceiveBroadCast extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			if (strAction.equals("com.dstore.app.update")) {
				// 系统更新升级
				SystemSettingDataStruct settingData = SystemSettingDataStruct.getInstance();
				VersionDataStruct verInfo = settingData.getVersionInfo();
				// Built from the version info held in SystemSettingDataStruct; exceptions thrown
				// by checkUpdate are ignored.
				UpdateManager updateManager = new UpdateManager(mContext, verInfo.getVersionCode(), verInfo.getStrVersionUrl(), verInfo.getVersionDesc(), verInfo.getForce(), 0);
				try {
					updateManager.checkUpdate();
				} catch (Exception e) {
				}
			} else if (strAction.equals("com.dstore.auth.relogin")) {
				autoLogin();
			}
		}
	}

	private void autoLogin() {
		// 加载缓存中的用户名和密码
		BasicCache basicCache = BasicCache.getInstance(mContext);
		String strUserMobile = basicCache.ReadSharedPreferences("CACHE_USER_MOBILE");
		String strUserPass = basicCache.ReadSharedPreferences("CACHE_USER_PASSWORD");
		// The cached password is stored encrypted and is decrypted here before validation.
		String strUserDecodePass = new String(SecurityUtil.decrypt(strUserPass.getBytes()));

		// 校验有效性
		if (CheckUtils.checkMobile(strUserMobile) && CheckUtils.checkPass(strUserDecodePass)) {
			// 发送登录请求
			this.sendLoginRequest(strUserMobile, strUserDecodePass);
		} else {
			// 启动登录界面
			startLoginActivity();
		}
	}

	/**
	 * 发送登录请求
	 * 
	 * @param strUserMobile
	 * @param strUserPass
	 */
	private void sendLoginRequest(String strUserMobile, String strUserPass) {
		// The result arrives in loadListener.
		LoginAsyncTask loginTask = new LoginAsyncTask(this.loadListener, strUserMobile, strUserPass);
		loginTask.execute();
	}

	/**
	 * 启动登录界面
	 */
	private void startLoginActivity() {
		UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
		// Logs out and asks AppManager to finish all activities, then opens the login screen and
		// finishes this activity too.
		userInfo.logout();
		// 关闭所有打开的页面
		AppManager.getAppManager().finishAllActivity();
		// 重新启动登录界面
		Intent intent = new Intent();
		intent.setClass(mContext, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	private INotifyCommon loadListener = new INotifyCommon() {
		@Override
		public void notifyChange(int resultCode, String strMessage) {
			// Code 1 leaves the user where they are; every other code forces a new login.
			switch (resultCode) {
			case 1:
				// 登录成功
				break;
			default:
				// 登录失败，启动到登录界面
				startLoginActivity();
				break;
			}
		}
	};

	/**
	 * EventBus handler: a new message refreshes the badge.
	 */
	public void onEvent(NewMessageEvent event) {
		this.updateMyMessageStatus();
	}

	public void onEvent(MainActivitySelectedChangeEvent event) {
		// Moves the pager to the requested item; if the page changes, onPageSelected then restyles
		// the header.
		viewContent.setCurrentItem(event.getiItemNum());
	}

	/**
	 * Registers push again using the user id held at that moment.
	 */
	public void onEvent(AuthSucceedEvent event) {
		// 注册信鸽推送
		this.registerXg();
	}
}
