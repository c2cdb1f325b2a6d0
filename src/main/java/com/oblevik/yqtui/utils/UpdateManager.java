/*
 * Compares the dotted version string the server sent with the installed one and, when it is newer,
 * runs the update flow. That flow is a prompt dialog, then a progress dialog while a background
 * thread downloads the package to external storage, then an install intent. The download thread
 * shares iProgress, bCancelUpdate and fApkFile with the main thread. It only posts message codes
 * to mHandler, which runs on the main looper and does all view work and listener calls. Control
 * goes checkUpdate, showNoticeDialog, showDownloadDialog, the download runnable, then mHandler.
 * The listener, when set, hears start, cancel, finish or error.
 */
package com.oblevik.yqtui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.yqtuiApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新管理
 * 比较服务器给出的版本号与当前安装的版本号，有新版本时询问用户，下载安装包并交给系统安装
 */
public class UpdateManager {

	/**
	 * These codes are the only values the download thread sends to mHandler as Message.what.
	 */
	private static final int DOWNLOAD_PROGRESS = 1;// 下载中
	private static final int DOWNLOAD_FINISH = 2;// 下载完成
	private static final int DOWNLOAD_ERROR = 3;// 下载失败

	private Context mContext;
	private String strVersionCode;// 服务器版本号
	private String strVersionUrl;// 安装包地址
	private String strVersionDesc;// 更新说明
	private int iForce;// 1 强制更新

	private UpdateListener updateListener;

	private AlertDialog mDownloadDialog;
	private ProgressBar mProgress;
	private TextView tvProgress;
	/**
	 * Written by the download thread and read by mHandler on the main thread. A progress message
	 * is posted only when this whole percentage changes.
	 */
	private int iProgress = 0;
	/**
	 * Set by the download dialog's cancel button. The download loop checks it before each read,
	 * and once it is set the finish and error messages are both suppressed.
	 */
	private boolean bCancelUpdate = false;
	private File fApkFile;

	/**
	 * @param iFlag every caller passes 0; its meaning is not visible in the callers.
	 */
	public UpdateManager(Context context, String strVersionCode, String strVersionUrl, String strVersionDesc, int iForce, int iFlag) {
		this.mContext = context;
		this.strVersionCode = strVersionCode;
		this.strVersionUrl = strVersionUrl;
		this.strVersionDesc = strVersionDesc;
		this.iForce = iForce;
	}

	public void setUpdateListener(UpdateListener listener) {
		this.updateListener = listener;
	}

	/**
	 * 是否有新版本：服务器版本号按点分段逐段比较，大于当前安装的版本即为有更新
	 */
	public boolean isUpdate() {
		// Missing segments count as 0. For example, "1.4.0" against "1.3" compares 1 with 1, then
		// 4 with 3, and returns true. "1.3" against "1.3.0" is equal in every segment and returns
		// false.
		String[] strNewArr = strVersionCode.trim().split("\\.");
		String[] strCurArr = yqtuiApplication.strVersion.trim().split("\\.");
		int iLength = Math.max(strNewArr.length, strCurArr.length);
		for (int i = 0; i < iLength; i++) {
			// A segment that is not a plain integer, such as "1.3b", makes Integer.parseInt throw
			// NumberFormatException out of this method and out of checkUpdate.
			int iNew = i < strNewArr.length ? Integer.parseInt(strNewArr[i]) : 0;
			int iCur = i < strCurArr.length ? Integer.parseInt(strCurArr[i]) : 0;
			if (iNew != iCur) {
				return iNew > iCur;
			}
		}
		return false;
	}

	/**
	 * 检查更新，有新版本时弹出更新提示
	 *
	 * @return true 有新版本，结果经 UpdateListener 通知；false 已是最新版本
	 */
	public boolean checkUpdate() {
		// Showing the dialog only starts the flow. Whether the user updates, cancels or hits an
		// error is reported later through UpdateListener.
		if (isUpdate()) {
			showNoticeDialog();
			return true;
		}
		return false;
	}

	/**
	 * 更新提示框，强制更新时没有取消按钮且不可取消
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("发现新版本 V" + strVersionCode);
		builder.setMessage(strVersionDesc);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		// A forced update gets no negative button and cannot be dismissed with back, so "立即更新" is
		// the only way out. The cancel listener is attached only to the optional prompt.
		if (iForce == 1) {
			builder.setCancelable(false);
		} else {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					notifyCancel();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					notifyCancel();
				}
			});
		}
		builder.create().show();
	}

	/**
	 * 下载进度框，并开始下载
	 */
	private void showDownloadDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
		tvProgress = (TextView) view.findViewById(R.id.update_progress_text);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在下载");
		builder.setView(view);
		// The progress dialog can never be dismissed with back. Only the cancel button, which
		// exists only for optional updates, can stop it.
		builder.setCancelable(false);
		if (iForce != 1) {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Setting the flag ends the download loop at its next check. The thread then
					// posts nothing, so cancel is the only outcome the listener hears.
					bCancelUpdate = true;
					notifyCancel();
				}
			});
		}
		mDownloadDialog = builder.create();
		mDownloadDialog.show();

		if (updateListener != null) {
			updateListener.onStartUpdate();
		}
		// The download runs off the main thread because HttpURLConnection cannot run on the main
		// looper. Its results return through mHandler.
		new Thread(downloadApkRunnable).start();
	}

	private void notifyCancel() {
		if (updateListener != null) {
			updateListener.onCancelUpdate();
		}
	}

	/**
	 * 下载安装包，保存到 DStore/download 目录
	 */
	private Runnable downloadApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The target file is fixed, so each download overwrites the previous package in
				// the same directory.
				File fDir = new File(Environment.getExternalStorageDirectory() + File.separator + "DStore/download");
				if (!fDir.exists()) {
					fDir.mkdirs();
				}
				fApkFile = new File(fDir, "yqtui_update.apk");

				HttpURLConnection conn = (HttpURLConnection) new URL(strVersionUrl).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				// getContentLength returns -1 when the server sends no length. The progress then
				// stays at 0 until the finish message.
				int iLength = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(fApkFile);

				int iCount = 0;
				byte[] buf = new byte[4096];
				int iRead;
				while (!bCancelUpdate && (iRead = is.read(buf)) != -1) {
					fos.write(buf, 0, iRead);
					iCount += iRead;
					// The long multiplication keeps large files from overflowing int. For example,
					// 2048 of 8192 bytes gives 204800 / 8192 = 25 percent.
					int iNewProgress = iLength > 0 ? (int) (iCount * 100L / iLength) : 0;
					if (iNewProgress != iProgress) {
						iProgress = iNewProgress;
						mHandler.sendEmptyMessage(DOWNLOAD_PROGRESS);
					}
				}
				fos.close();
				is.close();
				conn.disconnect();

				if (!bCancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				// An exception raised after a cancel is ignored, so a cancelled download never
				// also reports an error.
				if (!bCancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
				}
			}
		}
	};

	/**
	 * Bound to the main looper, so dialog and view calls happen on the UI thread no matter which
	 * thread sends the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_PROGRESS:
				mProgress.setProgress(iProgress);
				tvProgress.setText(iProgress + "%");
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				// The dialog is dismissed and the install intent started before onFinishUpdate is
				// called.
				installApk();
				if (updateListener != null) {
					updateListener.onFinishUpdate();
				}
				break;
			case DOWNLOAD_ERROR:
				mDownloadDialog.dismiss();
				if (updateListener != null) {
					updateListener.onDownloadError();
				}
				break;
			}
		}
	};

	/**
	 * 交给系统安装
	 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The intent names the downloaded file by a file: URI with the Android package MIME type.
		// FLAG_ACTIVITY_NEW_TASK lets mContext be a non-activity context.
		intent.setDataAndType(Uri.fromFile(fApkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public interface UpdateListener {
		void onStartUpdate();

		void onCancelUpdate();

		void onFinishUpdate();

		void onDownloadError();
	}
}
