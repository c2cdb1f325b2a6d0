/*
 * Builds the settings screen: a five-row list for push-notification toggling, update checking,
 * feedback, cache clearing and an about page, plus a logout button. Row data lives in lData as
 * maps that MySettingAdapter renders. Background work (a cache-size thread, a cache-delete thread
 * and async tasks) reports back through mHandler or INotifyCommon listeners, which patch the
 * matching map and call notifyDataSetChanged. The pgLoading field is shared by the update check
 * and the cache deletion, and each of them replaces it with a new progress dialog.
 */
package com.oblevik.yqtui.my.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.auth.activity.LoginActivity;
import com.oblevik.yqtui.base.AppManager;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.bean.SystemSettingDataStruct;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.bean.VersionDataStruct;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.global.task.LoadSettingTask;
import com.oblevik.yqtui.my.adapter.MySettingAdapter;
import com.oblevik.yqtui.my.adapter.MyUserSexAdapter;
import com.oblevik.yqtui.my.task.ModifyAccpetAsyncTask;
import com.oblevik.yqtui.ui.CustomAlertDialog;
import com.oblevik.yqtui.ui.CustomProgressDialog;
import com.oblevik.yqtui.ui.WrapContentListView;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.utils.CleanCache;
import com.oblevik.yqtui.utils.Data;
import com.oblevik.yqtui.utils.UpdateManager;
import com.oblevik.yqtui.yqtuiApplication;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySettingActivity extends BaseActivity {
	private Context mContext;
	private Boolean bUpdate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_setting_activity);
		mContext = this;

		// initView must run before initCacheSize, because the size thread's result is written by
		// mHandler into lData, which initContent creates; initHandler must also run before that
		// thread posts its message.
		this.initView();
		this.initHandler();
		this.initCacheSize();
	}

	// 初始化视图
	private void initView() {
		this.initTitle();
		this.initContent();
	}

	// 初始化标题栏
	private void initTitle() {
		LinearLayout linearBack = (LinearLayout) this
				.findViewById(R.id.app_title_back);
		linearBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MySettingActivity.this.finish();
			}
		});

		TextView tvTitle = (TextView) this
				.findViewById(R.id.app_title_back_title);
		tvTitle.setText(R.string.my_setting_title);
	}

	// 组装数据
	private List<Map<String, Object>> formData() {
		List<Map<String, Object>> lData = new ArrayList<Map<String, Object>>();
		Map<String, Object> mItem = new HashMap<String, Object>();
		mItem.put("logo", R.mipmap.my_set_remind);
		mItem.put("title", "消息推送");
		mItem.put("show_value", true);
		// Only an accept value of 1 shows "开"; any other value, including 2, shows "关".
		mItem.put("value", Data.getUserInfo().getiAccept() == 1 ? "开" : "关");
		mItem.put("show_arrow", true);
		lData.add(mItem);

		Map<String, Object> mItem1 = new HashMap<String, Object>();
		mItem1.put("logo", R.mipmap.my_set_update);
		mItem1.put("title", "检查更新");
		mItem1.put("show_value", true);
		mItem1.put("value", "v" + yqtuiApplication.strVersion);
		mItem1.put("show_arrow", true);
		lData.add(mItem1);

		Map<String, Object> mItem2 = new HashMap<String, Object>();
		mItem2.put("logo", R.mipmap.my_set_feedback);
		mItem2.put("title", "意见反馈");
		mItem2.put("show_value", false);
		mItem2.put("show_arrow", true);
		lData.add(mItem2);

		Map<String, Object> mItem3 = new HashMap<String, Object>();
		mItem3.put("logo", R.mipmap.my_set_delete);
		mItem3.put("title", "清除缓存");
		mItem3.put("show_value", true);
		// Placeholder until the size thread posts message 0, which replaces it with the computed
		// size.
		mItem3.put("value", "0M");
		mItem3.put("show_arrow", false);
		lData.add(mItem3);
		
		Map<String, Object> mItem4 = new HashMap<String, Object>();
		mItem4.put("logo", R.mipmap.my_set_my);
		mItem4.put("title", "关于我们");
		mItem4.put("show_value", false);
		mItem4.put("show_arrow", true);
		lData.add(mItem4);
		
		return lData;
	}

	/**
	 * Shared, mutable row list; the handler and the listeners edit its maps in place rather than
	 * rebuilding it.
	 */
	private List<Map<String, Object>> lData;
	private MySettingAdapter settingAdapter;

	// 初始化内容视图
	private void initContent() {
		WrapContentListView lvContent = (WrapContentListView) this
				.findViewById(R.id.my_setting_activity_content);
		lData = this.formData();
		settingAdapter = new MySettingAdapter(mContext, lData);
		lvContent.setAdapter(settingAdapter);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions follow formData's insertion order, so 0 is push, 1 is update, 2 is
				// feedback, 3 is cache and 4 is about.
				switch (position) {
				case 0:
					MySettingActivity.this.editAccept();
					break;
				case 1:
					MySettingActivity.this.checkUpdate();
					break;
				case 2:
					MySettingActivity.this.startFeedback();
					break;
				case 3:
					MySettingActivity.this.clearCache();
					break;
				case 4:
					MySettingActivity.this.startAboutActivity();
					break;
				default:
					break;
				}
			}
		});

		TextView tvLogout = (TextView) this
				.findViewById(R.id.my_setting_activity_logout);
		tvLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MySettingActivity.this.logout();
			}

		});
	}

	/**
	 * The push-choice dialog, its adapter and its option list are built once by showWindow and
	 * then reused on later taps.
	 */
	private AlertDialog mAlertDialog;
	private MyUserSexAdapter acceptAdapter;
	private List<Map<String, Object>> lUserAccept;

	private void editAccept() {
		this.showWindow();
	}

	private AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Marks only the tapped option as selected so the adapter draws a single checked row
			// the next time the dialog is shown.
			for (int i = 0; i < lUserAccept.size(); i++) {
				Map<String, Object> mItem = lUserAccept.get(i);

				if (position == i) {
					mItem.put("select", true);
				} else {
					mItem.put("select", false);
				}

				lUserAccept.set(i, mItem);
			}
			mAlertDialog.dismiss();

			// Maps the list position to the accept code: tapping row 0 ("开") sends 1, and tapping
			// row 1 ("关") sends 2.
			updateAccept(position + 1);
			
			// The local value is changed before the server replies; modifyListener handles a
			// failed reply.
			UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
			userInfo.setiAccept(position + 1);
			
			Map<String,Object> mItem = lData.get(0);
			 mItem.put("value", UserInfoDataStruct.getInstance().getiAccept() == 1 ? "开" : "关");
			 settingAdapter.notifyDataSetChanged();
		}

	};

	private void showWindow() {
		// The first call builds the two-option list, with selection taken from the current accept
		// value, and creates the dialog; later calls only refresh the selection marks and reshow
		// the same dialog.
		if (lUserAccept == null || lUserAccept.size() == 0) {
			lUserAccept = new ArrayList<Map<String, Object>>();
			Map<String, Object> mItem = new HashMap<String, Object>();
			mItem.put("sex", "开");
			mItem.put("select", UserInfoDataStruct.getInstance().getiAccept() == 1);
			lUserAccept.add(mItem);

			Map<String, Object> mItem1 = new HashMap<String, Object>();
			mItem1.put("sex", "关");
			// An accept value of 2 selects "关"; a value that is neither 1 nor 2 leaves both
			// options unselected.
			mItem1.put("select", UserInfoDataStruct.getInstance().getiAccept() == 2 ? true : false);
			lUserAccept.add(mItem1);
			
			acceptAdapter = new MyUserSexAdapter(mContext, lUserAccept);
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.my_detail_info_set_sex, null);
			TextView tvTitle = (TextView) view
					.findViewById(R.id.my_detail_info_set_title);
			tvTitle.setText("消息推送");
			ListView listview = (ListView) view
					.findViewById(R.id.my_detail_info_set_detail);
			listview.setAdapter(acceptAdapter);
			listview.setOnItemClickListener(onClickListener);

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			mAlertDialog = builder.create();
			mAlertDialog.show();

			// The custom view is set on the window after show(), so it replaces the layout the
			// AlertDialog installs when it is first shown.
			mAlertDialog.getWindow().setContentView(view);
			mAlertDialog.setCancelable(true);
			mAlertDialog.setCanceledOnTouchOutside(true);
			mAlertDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			acceptAdapter.notifyDataSetChanged();
			mAlertDialog.show();
		}
	}

	private void updateAccept(int iAccept) {
		// The request runs asynchronously, and its outcome arrives in modifyListener.
		ModifyAccpetAsyncTask modifyTask = new ModifyAccpetAsyncTask(
				modifyListener, iAccept, Data.getUserId());
		modifyTask.execute();
	}

	// 退出登录
	private void logout() {
		// Order matters: user state and the stored password are cleared first, every tracked
		// Activity is finished, and only then is the login screen started.
		UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
		userInfo.logout();

		// 清空用户名密码
		clearUserPass();

		// 清空所有Activity
		AppManager.getAppManager().finishAllActivity();

		Intent intent = new Intent();
		intent.setClass(mContext, LoginActivity.class);
		this.startActivity(intent);
		finish();
	}

	private void clearUserPass() {
		BasicCache.getInstance(mContext).WriteSharedPreferences(
				"CACHE_USER_PASSWORD", "");
	}
	
	/**
	 * Result type 1 means the change was accepted and needs no action. Any other type shows the
	 * message, calls swapAccept on the user info, and re-renders row 0 from the resulting accept
	 * value.
	 */
	private INotifyCommon modifyListener = new INotifyCommon() {
		@Override
		public void notifyChange(int type, String strMessage) {
			switch (type) {
			case 1:
				//至此已经修改成功了
				break;
			default:
				Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
				Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
				UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
				Map<String,Object> mItem = lData.get(0);
				userInfo.swapAccept();
				 mItem.put("value", userInfo.getiAccept() == 1 ? "开" : "关");
				 settingAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private Handler mHandler;

	private void initHandler() {
		// A Handler built without a Looper binds to the constructing thread, which here is the
		// main thread during onCreate, so worker threads can safely update lData and the adapter
		// through it. Message 0 carries the formatted size; message 1 signals that deletion has
		// finished.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String strCacheSize;
				switch (msg.what) {
				case 0:
					strCacheSize = msg.obj.toString();
					Map<String, Object> mItem = lData.get(3);
					// Example: a size string of "3.50" becomes "3.50M" in the cache row.
					mItem.put("value", strCacheSize + "M");
					lData.set(3, mItem);
					settingAdapter.notifyDataSetChanged();
					break;
				case 1:
					Map<String, Object> mItem1 = lData.get(3);
					mItem1.put("value", "0M");
					lData.set(3, mItem1);
					settingAdapter.notifyDataSetChanged();

					// Message 1 is sent only by deleteCacheThread, so pgLoading here is the dialog
					// from showDeleteProgress.
					pgLoading.dismiss();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Runs off the main thread because it lists several directories. It threads a running byte
	 * total through each computeDirectorySize call, then formats the total and posts it.
	 */
	private Runnable calcCacheSizeThread = new Runnable() {
		@Override
		public void run() {
			int filesize = 0;

			String strDownloadCache = Environment
					.getExternalStorageDirectory()
					+ File.separator
					+ "DStore/download";
			String strCacheDir = Environment.getExternalStorageDirectory()
					+ "/DStore";
			File fImageCache = yqtuiApplication.imageLoader
					.getDiskCache().getDirectory();

			// The DStore directory and its download subdirectory are each counted separately by
			// their direct children.
			filesize = computeDirectorySize(new File(strCacheDir), filesize);
			filesize = computeDirectorySize(new File(strDownloadCache), filesize);
			filesize = computeDirectorySize(fImageCache, filesize);
			filesize = computeDirectorySize(MySettingActivity.this.mContext.getCacheDir(),
					filesize);
			filesize = computeDirectorySize(new File("/data/data/"
					+ MySettingActivity.this.mContext.getPackageName() + "/databases"),
					filesize);
			filesize = computeDirectorySize(new File("/data/data/"
					+ MySettingActivity.this.mContext.getPackageName() + "/shared_prefs"),
					filesize);

			// SD卡，已挂载
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				filesize = computeDirectorySize(
						MySettingActivity.this.mContext.getExternalCacheDir(),
						filesize);
			}

			filesize = computeDirectorySize(MySettingActivity.this.mContext.getFilesDir(),
					filesize);

			double dFileSize;
			// Converts bytes to MiB; for example, 3,670,016 bytes divided by 1,048,576 gives 3.5.
			dFileSize = (double) filesize / (1024 * 1024);

			// 格式化数据
			DecimalFormat df = new DecimalFormat("#0.00");
			String size = df.format(dFileSize);

			Message msg = mHandler.obtainMessage();
			msg.what = 0;
			msg.obj = size;
			mHandler.sendMessage(msg);

		}
	};

	// 计算目录大小
	public int computeDirectorySize(final File directory, int fileSize) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			final File[] children = directory.listFiles();
			if (children != null) {
				for (final File child : children) {
					fileSize += child.length();
				}
			}
		}
		return fileSize;
	}

	// 初始化缓存大小
	private void initCacheSize() {
		// A new thread is started on every call; the result reaches the UI only through mHandler
		// message 0.
		Thread calcCacheSize = new Thread(calcCacheSizeThread);
		calcCacheSize.start();
	}

	// 删除缓存
	private Runnable deleteCacheThread = new Runnable() {
		@Override
		public void run() {
			String strDownloadCache = Environment
					.getExternalStorageDirectory()
					+ File.separator
					+ "DStore/download";
			String strCacheDir = Environment.getExternalStorageDirectory()
					+ "/DStore";
			File fImageCache = yqtuiApplication.imageLoader
					.getDiskCache().getDirectory();

			CleanCache.cleanApplicationData(mContext, strDownloadCache,
					strCacheDir, fImageCache.getAbsolutePath());
			mHandler.sendEmptyMessage(1);
		}
	};

	/**
	 * Of the update callbacks, only a download error is shown to the user.
	 */
	private UpdateManager.UpdateListener updateListener = new UpdateManager.UpdateListener() {
		@Override
		public void onStartUpdate() {

		}

		@Override
		public void onCancelUpdate() {

		}

		@Override
		public void onDownloadError() {
			Toast.makeText(mContext, "下载失败，请重试！", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFinishUpdate() {

		}
	};

	// 检查更新
	private void checkUpdate() {
		this.loadSetting();
	}

	private void loadSetting() {
		// The task is started before the progress dialog is shown. Its result is delivered to
		// settingListener, which dismisses pgLoading.
		LoadSettingTask settingTask = new LoadSettingTask(settingListener);
		settingTask.execute();
		this.showUpdateProgress();
	}

	private INotifyCommon settingListener = new INotifyCommon() {
		@Override
		public void notifyChange(int resultCode, String strMessage) {
			// The progress dialog is dismissed first, whatever the result code is.
			pgLoading.dismiss();
			switch (resultCode) {
			case 1:
				SystemSettingDataStruct settingData = SystemSettingDataStruct
						.getInstance();
				VersionDataStruct verInfo = settingData.getVersionInfo();
				UpdateManager updateManager = new UpdateManager(mContext,
						verInfo.getVersionCode(), verInfo.getStrVersionUrl(),
						verInfo.getVersionDesc(), verInfo.getForce(), 0);
				updateManager.setUpdateListener(updateListener);
				try {
					// A false result is reported as "already the latest version"; any exception
					// thrown by the check is reported as an update failure.
					boolean bUpdate = updateManager.checkUpdate();
					if (!bUpdate) {
						Toast.makeText(mContext, "当前已是最新版本",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(mContext, "更新失败，请重试",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				Toast.makeText(mContext, "更新失败，请重试",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Holds whichever progress dialog was created last, either for the update check or for cache
	 * deletion.
	 */
	private CustomProgressDialog pgLoading;

	private void showUpdateProgress() {
		pgLoading = new CustomProgressDialog(mContext, "正在检测...");
		pgLoading.show();
	}

	// 意见反馈
	private void startFeedback() {
		Intent intent = new Intent();
		intent.setClass(mContext, MyFeedbackActivity.class);
		this.startActivity(intent);
	}

	// 清除缓存
	private void clearCache() {
		// Asks for confirmation first. Confirming starts the delete thread and shows the progress
		// dialog, which mHandler message 1 later dismisses; cancelling does nothing.
		CustomAlertDialog alertDelete;
		alertDelete = new CustomAlertDialog(mContext, "清理缓存",
				"确认清理缓存吗？",
				new CustomAlertDialog.OnCustomDialogListener() {
					@Override
					public void onCancel() {

					}

					@Override
					public void onClick() {
						Thread deleteThread = new Thread(deleteCacheThread);
						deleteThread.start();
						showDeleteProgress();
					}
				});
		alertDelete.show();
	}

	// 显示删除缓存进度
	private void showDeleteProgress() {
		pgLoading = new CustomProgressDialog(mContext, "正在删除...");
		pgLoading.show();
	}
	
	//显示关于我们
	private void startAboutActivity() {
		Intent intent = new Intent();
		intent.setClass(mContext, MyAboutInfoActivity.class);
		startActivity(intent);
	}
}
