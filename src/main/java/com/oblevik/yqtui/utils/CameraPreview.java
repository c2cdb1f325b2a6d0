/*
 * Shows a camera's preview on a SurfaceView and registers itself as its holder's callback, so the
 * camera is bound once the surface exists. The camera and both callbacks are passed in, not opened
 * here. Each surfaceChanged restarts the preview in portrait with the frame callback attached and
 * starts one autofocus pass.
 */
package com.oblevik.yqtui.utils;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览界面：预览面就绪后竖屏显示预览，挂上预览回调并开始自动对焦
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "CameraPreview";

	private Camera mCamera;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb) {
		super(context);
		this.mCamera = camera;
		this.previewCallback = previewCb;
		this.autoFocusCallback = autoFocusCb;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Log.d(TAG, "Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (holder.getSurface() == null) {
			return;
		}
		// 尺寸变化时先停止预览再重新开始
		try {
			// Any error from stopping is ignored, so the restart below still runs.
			mCamera.stopPreview();
		} catch (Exception e) {
		}
		try {
			// Rotates the shown preview by 90 degrees for a portrait screen; the preview size
			// itself stays as it was.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
			// One focus pass per surfaceChanged, which reports its result to autoFocusCallback.
			mCamera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			Log.d(TAG, "Error starting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 相机由界面在 releaseCamera 中释放
	}
}
