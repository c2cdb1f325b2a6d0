/*
 * Startup screen: it creates a DStore folder on external storage, loads system settings and then
 * decides where to go. A successful settings load first triggers an update check; while a download
 * runs, the flow waits for UpdateManager's listener, and a cancel or a download error resumes it.
 * Offline code 99 opens the login screen flagged as offline. Otherwise autoLogin replays the
 * cached credentials through LoginAsyncTask, whose result picks the main or login screen, while
 * invalid credentials go straight to the main screen.
 */
package com.oblevik.yqtui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.oblevik.yqtui.auth.activity.LoginActivity;
import com.oblevik.yqtui.auth.task.LoginAsyncTask;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.bean.SystemSettingDataStruct;
import com.oblevik.yqtui.global.bean.VersionDataStruct;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.global.task.LoadSettingTask;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.utils.CheckUtils;
import com.oblevik.yqtui.utils.SecurityUtil;
import com.oblevik.yqtui.utils.UpdateManager;

import java.io.File;

public class SplashActivity extends BaseActivity {
	private Context mContext;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		this.setSwipeBackEnable(false);
		// The application context is used only for the cache; intents and UpdateManager use the
		// activity itself.
		mContext = getApplicationContext();

		// 设置启动界面显示
		yqtuiApplication.bSplash = true;

		// 执行系统初始化操作
		initDir();

		// 获取系统更新信息等配置
		this.loadSetting();
	}

	/**
	 * 系统目录初始化
	 */
	private void initDir() {
		String strPath = Environment.getExternalStorageDirectory() + File.separator + "DStore";

		File root = new File(strPath);
		if (!root.exists()) {
			// mkdir creates only the last folder, and its result is not checked.
			root.mkdir();
		}
	}

	private void loadSetting() {
		LoadSettingTask settingTask = new LoadSettingTask(settingListener);
		settingTask.execute();

	}

	private void autoLogin() {
		// 加载缓存中的用户名和密码
		BasicCache basicCache = BasicCache.getInstance(mContext);
		String strUserMobile = basicCache.ReadSharedPreferences("CACHE_USER_MOBILE");
		String strUserPass = basicCache.ReadSharedPreferences("CACHE_USER_PASSWORD");
		// If decryption throws, this default is kept and validation decides.
		String strUserDecodePass = "";

		// 解密
		try {
			strUserDecodePass = new String(SecurityUtil.decrypt(strUserPass.getBytes()));
		} catch (Exception e) {
		}

		// 校验有效性
		if (CheckUtils.checkMobile(strUserMobile) && CheckUtils.checkPass(strUserDecodePass)) {
			// 发送登录请求
			this.sendLoginRequest(strUserMobile, strUserDecodePass);
		} else {
			// 启动主界面
			startMainActivity();
		}
	}

	/**
	 * 发送登录请求
	 * 
	 * @param strUserMobile
	 * @param strUserPass
	 */
	private void sendLoginRequest(String strUserMobile, String strUserPass) {
		LoginAsyncTask loginTask = new LoginAsyncTask(this.loadListener, strUserMobile, strUserPass);
		loginTask.execute();
	}

	/**
	 * 启动登录界面
	 */
	private void startLoginActivity(Boolean bOffline) {
		// 重新启动登录界面
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		// Tells LoginActivity whether the settings or login request reported offline code 99.
		intent.putExtra("off_line", bOffline);
		startActivity(intent);
		finish();
	}

	/**
	 * 启动主界面
	 */
	private void startMainActivity() {
		// 启动主界面
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 加载系统配置键
	 */
	private INotifyCommon settingListener = new INotifyCommon() {
		@Override
		public void notifyChange(int resultCode, String strMessage) {
			// Results other than 1 and 99 skip the update check and go straight to autoLogin.
			if (resultCode == 1) {
				// 检查系统更新信息
				SystemSettingDataStruct settingData = SystemSettingDataStruct.getInstance();
				VersionDataStruct verInfo = settingData.getVersionInfo();
				UpdateManager updateManager = new UpdateManager(SplashActivity.this, verInfo.getVersionCode(), verInfo.getStrVersionUrl(), verInfo.getVersionDesc(), verInfo.getForce(), 0);
				updateManager.setUpdateListener(updateListener);
				try {
					boolean bDownLoad = updateManager.checkUpdate();
					// A running download ends this path; updateListener resumes autoLogin on
					// cancel or error, while finish leaves the screen as it is.
					if (bDownLoad) {
						// 当前正在下载，等待监听消息
						return;
					}
				} catch (Exception e) {
				}
			} else if (resultCode == 99) {
				// 离线，启动到登录界面
				startLoginActivity(true);
				return;
			}

			autoLogin();
		}
	};

	private UpdateManager.UpdateListener updateListener = new UpdateManager.UpdateListener() {

		@Override
		public void onStartUpdate() {

		}

		@Override
		public void onCancelUpdate() {
			autoLogin();
		}

		@Override
		public void onFinishUpdate() {

		}

		@Override
		public void onDownloadError() {
			autoLogin();
		}

	};

	/**
	 * 登录监听键
	 */
	private INotifyCommon loadListener = new INotifyCommon() {
		@Override
		public void notifyChange(int resultCode, String strMessage) {
			// Success opens MainActivity, 99 opens login flagged as offline, and anything else
			// opens login without the flag.
			if (resultCode == 1) {
				// 登录成功，启动到主界面
				startMainActivity();
			} else if (resultCode == 99) {
				// 离线，启动到登录界面
				startLoginActivity(true);
			} else {
				// 登录失败，启动到登录界面
				startLoginActivity(false);
			}
		}
	};
}
