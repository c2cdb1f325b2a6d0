/*
 * Holds the Camera opened by openDriver until closeDriver releases it; between those calls
 * getCamera returns it and getCameraResolution returns the chosen preview size. The resolution
 * stays null until openDriver succeeds.
 */
package com.oblevik.yqtui.utils;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * 相机管理：打开/关闭后置摄像头，并选定预览尺寸
 */
public class CameraManager {

	private Context mContext;
	private Camera mCamera;
	private Point cameraResolution;// 预览尺寸，x 为宽（长边），y 为高

	public CameraManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 打开摄像头，设置最接近屏幕的预览尺寸
	 */
	public void openDriver() throws IOException {
		// Opens the first back-facing camera; the null check turns a device without one into an
		// IOException.
		mCamera = Camera.open();
		if (mCamera == null) {
			throw new IOException("camera open failed");
		}

		// 相机的预览以横屏为准，屏幕尺寸按长边、短边对应
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point screen = new Point();
		display.getSize(screen);
		int iScreenLong = Math.max(screen.x, screen.y);
		int iScreenShort = Math.min(screen.x, screen.y);

		Camera.Parameters parameters = mCamera.getParameters();
		Camera.Size bestSize = parameters.getPreviewSize();
		List<Camera.Size> lSizes = parameters.getSupportedPreviewSizes();
		if (lSizes != null) {
			int iBestDiff = Integer.MAX_VALUE;
			for (Camera.Size size : lSizes) {
				// Scores each size by its distance from the screen's long and short sides. On a
				// 1920x1080 screen, 1280x720 scores 640 + 360 = 1000 and 1920x1080 scores 0. The
				// first of equal scores wins, and with no list the current size is kept.
				int iDiff = Math.abs(size.width - iScreenLong) + Math.abs(size.height - iScreenShort);
				if (iDiff < iBestDiff) {
					iBestDiff = iDiff;
					bestSize = size;
				}
			}
		}
		parameters.setPreviewSize(bestSize.width, bestSize.height);
		mCamera.setParameters(parameters);
		cameraResolution = new Point(bestSize.width, bestSize.height);
	}

	/**
	 * 关闭摄像头
	 */
	public void closeDriver() {
		if (mCamera != null) {
			// Clearing the field makes a second call do nothing and lets getCamera show the camera
			// is closed.
			mCamera.release();
			mCamera = null;
		}
	}

	public Camera getCamera() {
		return mCamera;
	}

	public Point getCameraResolution() {
		return cameraResolution;
	}
}
