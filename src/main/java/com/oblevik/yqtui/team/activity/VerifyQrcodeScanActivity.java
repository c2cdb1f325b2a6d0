/*
 * Runs a portrait scanning screen with two modes: joining a team (iIndex 0) and verifying a code
 * for the selected team (iIndex 1). onCreate opens the camera through initCamera, and each preview
 * frame is rotated to portrait and decoded inside the on-screen crop box. The first successful
 * decode releases the camera and hands the text to startGroupDetailActivity or startVerifyCheck,
 * depending on the mode. Verify mode posts a check request, shows a dialog with the result, and
 * sends a confirm request if the user accepts. The camera is reopened after bad data, a failed
 * request, dialog dismissal or onResume, and the spread id and title can come from the intent, the
 * async list, the switch screen or the scanned payload.
 */
package com.oblevik.yqtui.team.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dtr.zbar.build.ZBarDecoder;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.team.bean.VerifyDefaultSpreadDataStruct;
import com.oblevik.yqtui.team.bean.VerifySpreadDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifySpreadList;
import com.oblevik.yqtui.team.task.LoadMySpreadListAsyncTask;
import com.oblevik.yqtui.team.task.LoadVerifyCommonAsyncTask;
import com.oblevik.yqtui.ui.CustomVerifyCheckDialog;
import com.oblevik.yqtui.utils.CameraManager;
import com.oblevik.yqtui.utils.CameraPreview;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.JsonUtils;
import com.oblevik.yqtui.utils.MathUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
*扫一扫类
 */
public class VerifyQrcodeScanActivity extends BaseActivity {

    private FrameLayout scanPreview = null;//预览框
    private ImageView scanLine = null;//扫描线
    private RelativeLayout scanContainer;//扫描布局
    private RelativeLayout scanCropView;//扫描框
    private TextView tvScanSwitch;//切换扫码团队
    private TextView tvScanTitle;//团队标题
    private TextView tvScanJoinTitle;//加入推队标题
    private TextView tvScanVerifyTitle;//核销标题
    private LinearLayout linearScanJoin;//加入团队
    private LinearLayout linearScanVerify;//扫码核算
    private LinearLayout linearTitleContent;//标题内容


    private ImageView imgScanJoin;//加入团队图片
    private ImageView imgScanVerify;//核销图片

    private TextView scanResult;//扫描结果
    private CameraManager mCameraManager;
    private Camera mCamera;
    private CameraPreview mPreview;
    private Handler autoFocusHandler;

    /**
     * Current mode: 0 joins a team and 1 verifies codes. It changes only through switchButton, and
     * onPreviewFrame reads it to pick the handler.
     */
    private int iIndex = 0;//索引
    /**
     * -1 means no team is selected, and switchButton refuses verify mode while it stays -1.
     * startVerifyCheck overwrites it with the scanned payload's spread_id, and sendCheckCode posts
     * that value.
     */
    private int iSpreadId = -1;//团队编号
    private String strSpreadTitle;//团队标题
    private Context mContext;//内容
    /**
     * Crop box in rotated camera pixels, rebuilt by initCrop on every frame before decoding.
     */
    private Rect mCropRect = null;//矩形
    private boolean barcodeScanned = false;//扫描
    /**
     * True while a camera is open. releaseCamera clears it, onResume reopens the camera only when
     * it is false, and doAutoFocus stops rescheduling once it is false.
     */
    private boolean previewing = true;
    private String TAG = "BindCoachActivity";

    private String strSpreadIconAddress;//团队图标地址
    /**
     * Code from the last scanned verify payload; it is reused for both the check request and the
     * confirm request.
     */
    private String strCode;
    private String strSpreadName;
    private CustomVerifyCheckDialog checkDialog;//扫描核销框
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_qrcode_scan_activity);
        mContext = this;
        // Fixed portrait orientation is assumed by the frame rotation in onPreviewFrame and by the
        // swapped resolution axes in initCrop.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
        findViewById();
        initViews();
        // initStatus must run after findViewById, because it writes to tvScanTitle and may call
        // switchButton.
        initStatus();
        setTitle("扫一扫");
    }

    /**
     * 初始化控件
     */
    private void findViewById() {
        scanPreview = (FrameLayout) findViewById(R.id.capture_preview);
        scanResult = (TextView) findViewById(R.id.capture_scan_result);
        scanContainer = (RelativeLayout) findViewById(R.id.capture_container);
        scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        linearTitleContent = (LinearLayout) findViewById(R.id.verify_qrcode_scan_title_content);
        // The spread title bar starts hidden and is shown only when switchButton enters verify
        // mode.
        linearTitleContent.setVisibility(View.GONE);
        tvScanTitle = (TextView) findViewById(R.id.verify_qrcode_scan_title);
        tvScanSwitch = (TextView) findViewById(R.id.verify_qrcode_scan_switch);
        tvScanSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换扫码团队
                Intent intent = new Intent();
                intent.setClass(mContext, VerifyMySpreadListActivity.class);
                // Request code 0 is the one onActivityResult handles to adopt the chosen spread id
                // and title.
                startActivityForResult(intent, 0);
            }
        });
        linearScanJoin = (LinearLayout) findViewById(R.id.verify_qrcode_scan_join_content);
        linearScanJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加入组团
                switchButton(0);
            }
        });
        linearScanVerify = (LinearLayout) findViewById(R.id.verify_qrcode_scan_verify_content);
        linearScanVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchButton(1);
            }
        });
        tvScanJoinTitle = (TextView) findViewById(R.id.verify_qrcode_scan_join_title);
        tvScanVerifyTitle = (TextView) findViewById(R.id.verify_qrcode_scan_verify_title);
        imgScanJoin = (ImageView) findViewById(R.id.verify_qrcode_scan_join_img);
        imgScanVerify = (ImageView) findViewById(R.id.verify_qrcode_scan_verify_img);
    }


    /**
     * 切换按
     * @param iIndex
     */
    private void switchButton(int iIndex) {
        switch (iIndex) {
            case 0:
                //加入组团
                imgScanJoin.setImageResource(R.mipmap.scan_code_button_join_team_sel);
                imgScanVerify.setImageResource(R.mipmap.scan_code_button_verification_def);
                tvScanJoinTitle.setTextColor(getResources().getColor(R.color.color_orange));
                tvScanVerifyTitle.setTextColor(getResources().getColor(R.color.half_transparent));
                linearTitleContent.setVisibility(View.GONE);
                break;
            case 1:
                // Verify mode needs a spread id; without one, a toast is shown and both the mode
                // and the visuals stay unchanged.
                if (iSpreadId == -1) {
                    Toast.makeText(mContext, "请先加入团队，然后再扫码核销", Toast.LENGTH_SHORT).show();
                    return;
                }
                imgScanJoin.setImageResource(R.mipmap.scan_code_button_join_team_def);
                imgScanVerify.setImageResource(R.mipmap.scan_code_button_verification_sel);
                tvScanJoinTitle.setTextColor(getResources().getColor(R.color.half_transparent));
                tvScanVerifyTitle.setTextColor(getResources().getColor(R.color.color_orange));
                linearTitleContent.setVisibility(View.VISIBLE);
                break;
        }
        // The parameter shadows the field, so this qualifier is what stores the mode; it is
        // reached only when the switch accepted the index.
        this.iIndex = iIndex;
    }

    /**
     * 初始化操作
     */
    private void initViews() {
        autoFocusHandler = new Handler();
        initCamera();

        // Slides the scan line from the top of its parent down to 85% of the parent's height.
        TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f,TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.85f);
        mAnimation.setDuration(1500);
        // -1 repeats forever; together with REVERSE, the line sweeps down and back every 1.5 s.
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(Animation.REVERSE);
        scanLine.startAnimation(mAnimation);
    }

    /**
     * 初始化状态
     */
    private void initStatus() {
        // Type 0 fetches the user's spreads and takes the first one; type 1 takes the spread from
        // the extras and starts in verify mode. Any other type leaves no spread selected, in join
        // mode.
        int iType = getIntent().getIntExtra("type", 0);
        switch (iType) {
            case 0:
                loadUserVerifyList();
                break;
            case 1:
                iSpreadId = getIntent().getIntExtra("spread_id", -1);
                strSpreadTitle = getIntent().getStringExtra("spread_title");
                tvScanTitle.setText(strSpreadTitle);
                switchButton(1);
                break;
        }
    }

    /**
     * 请求用户列表
     */
    private void loadUserVerifyList() {
        LoadMySpreadListAsyncTask loadTask = new LoadMySpreadListAsyncTask(loadAppListener, 1, 0, 1);
        loadTask.execute();
    }

    /**
     * 获取列表
     */
    private INotifySpreadList loadAppListener = new INotifySpreadList() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, List<VerifySpreadDataStruct> spreadList,
                                 VerifyDefaultSpreadDataStruct defaultSpread, String strExtra) {
            // Only resultCode 1 with a non-empty list selects a spread, always the first entry.
            // Any other outcome leaves iSpreadId at -1.
            if (resultCode == 1) {
                if (spreadList != null && spreadList.size() > 0) {
                    iSpreadId = spreadList.get(0).iSpreadId;
                    strSpreadTitle = spreadList.get(0).strSpreadName;
                    tvScanTitle.setText(strSpreadTitle);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // After onCreate, previewing is still true and the camera is already open, so only a
        // resume that follows releaseCamera reopens it.
        if (!previewing) {
            initCamera();
            previewing = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing in onPause frees the camera for other apps and sets previewing to false, which
        // lets onResume reopen it.
        releaseCamera();
    }

    /**
     * 初始化相机
     */
    private void initCamera() {
        // A new CameraManager and CameraPreview are built on every call. The callers that reopen
        // the camera rely on releaseCamera having removed the old preview view first.
        mCameraManager = new CameraManager(this);
        try {
            mCameraManager.openDriver();
        } catch (Exception e) {
            Log.i(TAG, "camera not open");
            Toast.makeText(mContext, "没有打开摄像头的权限", Toast.LENGTH_SHORT).show();
            finish();
            e.printStackTrace();
        }
        mCamera = mCameraManager.getCamera();
        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
        scanPreview.addView(mPreview);
    }

    /**
     * 释放相机
     */
    private void releaseCamera() {
        // The null check makes repeated calls harmless. The preview callback is cleared before
        // release so that no more frames reach onPreviewFrame.
        if (mCamera != null) {
            previewing = false;
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
            mCameraManager.closeDriver();
            scanPreview.removeView(mPreview);
        }
    }

    /**
     * 重新启动
     */
    private void restartCamera() {
    }

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            /*
             * rotate the view
             */
            Camera.Size size = camera.getParameters().getPreviewSize();
            // Rotates the first width*height bytes 90° clockwise; any bytes beyond that stay zero.
            // For example, with width 4 and height 2, pixel (x 0, y 0) lands at 0*2+2-0-1 = 1, and
            // pixel (x 3, y 1) lands at 3*2+2-1-1 = 6.
            byte[] rotatedData = new byte[data.length];
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++)
                    rotatedData[x * size.height + size.height - y - 1] = data[x + y * size.width];
            }
            // The swap gives the decoder the rotated image's size: height columns wide and width
            // rows tall.
            int tmp = size.width;
            size.width = size.height;
            size.height = tmp;

            initCrop();

            // Decodes only the mCropRect region of the rotated frame, so codes outside the
            // on-screen box are ignored.
            ZBarDecoder zBarDecoder = new ZBarDecoder();
            String result = zBarDecoder.decodeCrop(rotatedData, size.width, size.height, mCropRect.left, mCropRect.top,
                    mCropRect.width(), mCropRect.height());

            // releaseCamera runs before dispatch, which stops further frames. It also leaves
            // mCamera null, which the retry paths check before calling initCamera.
            if (MathUtils.isStringLegal(result)) {
                releaseCamera();
                scanResult.setText("扫描成功！正在请求");

                barcodeScanned = true;

                switch (iIndex) {
                    case 0:
                        startGroupDetailActivity(result);
                        break;
                    case 1:
                        startVerifyCheck(result);
                        break;
                }
            }
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Each completed focus schedules the next one 1 s later through doAutoFocus, which
            // gives a repeating focus loop.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    /**
     * 自动对焦
     */
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            // Stops the loop once the camera has been released.
            if (previewing)
                mCamera.autoFocus(autoFocusCB);
        }
    };

    /**
     * 初始化面板
     */
    private void initCrop() {
        // x and y are read swapped because the camera resolution is landscape while the screen is
        // portrait, which matches the rotated frame.
        int cameraWidth = mCameraManager.getCameraResolution().y;
        int cameraHeight = mCameraManager.getCameraResolution().x;

        /** 获取布局中扫描框的位置信息 */
        // 状态栏的高度
        int[] location = new int[2];
        scanCropView.getLocationInWindow(location);

        int cropLeft = location[0];
        // getLocationInWindow counts from the window top, so the status bar height is subtracted
        // to measure the top from below the status bar.
        int cropTop = location[1] - getStatusBarHeight();
        int cropWidth = scanCropView.getWidth();
        int cropHeight = scanCropView.getHeight();

        /** 获取布局容器的宽高 */
        int containerWidth = scanContainer.getWidth();
        int containerHeight = scanContainer.getHeight();

        /** 计算最终截取的矩形的左上角顶点x坐标 */
        int x = cropLeft * cameraWidth / containerWidth;
        /** 计算最终截取的矩形的左上角顶点y坐标 */
        int y = cropTop * cameraHeight / containerHeight;

        /** 计算最终截取的矩形的宽度 */
        int width = cropWidth * cameraWidth / containerWidth;
        /** 计算最终截取的矩形的高度 */
        int height = cropHeight * cameraHeight / containerHeight;

        /** 生成最终的截取的矩形 */
        mCropRect = new Rect(x, y, width + x, height + y);
    }

    private int getStatusBarHeight() {
        try {
            // Looks up the platform's internal status_bar_height dimension id by reflection and
            // converts it to pixels. Any exception falls through to return 0, which leaves cropTop
            // unchanged.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 启动团队内容
     *
     * @param strScanData
     */
    private void startGroupDetailActivity(String strScanData) {
        try {
            // The payload must be JSON with a non-empty team_number. Bad JSON or a missing number
            // shows a toast and reopens the camera to scan again.
            JSONObject jsonObject = new JSONObject(strScanData);
            String strTeamNumber = JsonUtils.getString(jsonObject, "team_number");
            if (strTeamNumber == null || strTeamNumber.length() == 0) {
                Toast.makeText(mContext, "数据不合法，请重试！", Toast.LENGTH_SHORT).show();
                initCamera();
                previewing = true;
                return;
            }
            // On success the camera stays released. previewing is false, so onResume reopens it
            // when the user comes back.
            Intent intent = new Intent();
            intent.setClass(mContext, VerifyGroupDetailActivity.class);
            intent.putExtra("team_number", strTeamNumber);
            startActivity(intent);
        } catch (JSONException e) {
            Toast.makeText(mContext, "数据不合法，请重试！", Toast.LENGTH_SHORT).show();
            initCamera();
            previewing = true;
        }
    }

    /**
     * 验证扫码
     *
     * @param strScanData
     */
    private void startVerifyCheck(String strScanData) {
        try {
            // All four keys are required, and the first missing one throws into the catch, which
            // reopens the camera. Fields assigned before that key keep their new values.
            JSONObject jsonObject = new JSONObject(strScanData);
            strCode = jsonObject.getString("code");
            iSpreadId = jsonObject.getInt("spread_id");
            strSpreadTitle = jsonObject.getString("spread_title");
            strSpreadIconAddress = jsonObject.getString("spread_icon");
            sendCheckCode(Constants.VERIFY_CHECK, strCode, checkListener);
        } catch (Exception e) {
            Toast.makeText(mContext, "数据不合法，请重试！", Toast.LENGTH_SHORT).show();
            initCamera();
            previewing = true;
        }
    }

    /**
     * 发送代码
     */
    private void sendCheckCode(String strUrl, String strCode, INotifyCommon checkListener) {
        // The same spread_id and code parameters serve both the check URL and the confirm URL;
        // only the URL and the listener differ.
        Map<String, String> mParam = new HashMap<>();
        mParam.put("spread_id", String.valueOf(iSpreadId));
        mParam.put("code", strCode);
        LoadVerifyCommonAsyncTask checkTask = new LoadVerifyCommonAsyncTask(checkListener, strUrl, mParam);
        checkTask.execute();
    }

    /**
     * 核算消耗
     */
    private INotifyCommon checkListener = new INotifyCommon() {
        @Override
        public void notifyChange(int resultCode, String strMessage) {
            // 1 shows the dialog as valid and 2 shows it as invalid. Any other code shows the
            // server message and reopens the camera if it was released.
            if (resultCode == 1) {
                showCheckDialog(true);
            } else if (resultCode == 2) {
                showCheckDialog(false);
            } else {
                Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
                if (mCamera == null) {
                    initCamera();
                    previewing = true;
                }
            }
        }
    };


    /**
     * 显示核算框
     *
     * @param bValid
     */
    private void showCheckDialog(Boolean bValid) {
        UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
        checkDialog = new CustomVerifyCheckDialog(mContext, new CustomVerifyCheckDialog.OnCustomVerifyCheckDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess() {
                // Confirming sends the same code to the confirm URL. The dialog stays open until
                // checkOkListener dismisses it.
                sendCheckCode(Constants.VERIFY_CHECK_OK, strCode, checkOkListener);
            }
        }, strSpreadTitle, strSpreadIconAddress, strCode, bValid, userInfo.getUserNick());
        checkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal, including the one after a successful confirm, reopens the camera
                // to scan again.
                if (mCamera == null) {
                    initCamera();
                    previewing = true;
                }
            }
        });
        checkDialog.show();
    }

    /**
     * 监听确定
     */
    private INotifyCommon checkOkListener = new INotifyCommon() {
        @Override
        public void notifyChange(int resultCode, String strMessage) {
            // Only success dismisses the dialog, and its dismiss listener then restarts scanning.
            // On failure the dialog stays open so the user can retry.
            if (resultCode == 1) {
                Toast.makeText(mContext, "核销成功", Toast.LENGTH_SHORT).show();
                checkDialog.dismiss();
            } else {
                Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // RESULT_OK adopts the chosen spread. Any other result returns early without
                // calling super, and only other request codes reach super.
                if (resultCode == RESULT_OK) {
                    iSpreadId = data.getIntExtra("spread_id", -1);
                    strSpreadTitle = data.getStringExtra("spread_title");
                    tvScanTitle.setText(strSpreadTitle);
                    break;
                }
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
