/*
 * Shows one app's details, fetched by the id in the launching intent, and lets the user download,
 * install or open it and claim its gold award. The detail task reports back through
 * detailListener; only on success does it bind and start DownloadServices, register the broadcast
 * receiver and fill the views. The download button picks its action from the current state:
 * installed, package file present, queued in the service, or none. Progress, done and error
 * broadcasts from the service update that button's label. Events are uploaded through
 * UploadAppEventAsyncTask, whose result in eventListener updates the award button and may trigger
 * a retry.
 */
package com.oblevik.yqtui.app.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.app.bean.AppDetailDataStruct;
import com.oblevik.yqtui.app.interfaces.INotifyAppDetail;
import com.oblevik.yqtui.app.interfaces.INotifyAppEvent;
import com.oblevik.yqtui.app.task.LoadAppDetailAsyncTask;
import com.oblevik.yqtui.app.task.UploadAppEventAsyncTask;
import com.oblevik.yqtui.auth.activity.LoginActivity;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.activity.GalleryActivity;
import com.oblevik.yqtui.global.bean.DownloadQueue;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.event.AppDownloadStateEvent;
import com.oblevik.yqtui.services.DownloadServices;
import com.oblevik.yqtui.ui.ExtendsCommentLinearLayoutView;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.utils.AppFileManager;
import com.oblevik.yqtui.utils.FileUtils;
import com.oblevik.yqtui.yqtuiApplication;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AppDetailActivity extends BaseActivity{

    /**
     * An id of -1 means the intent carried no app_id; then no request is sent and the page stays
     * on the loading view. initView runs first so pgLoading and its retry listener exist before
     * any callback arrives.
     */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_detail_activity);

        mContext = this;
        iAppId = getIntent().getIntExtra("app_id",-1);
        initView();
        if (iAppId != -1) {
            sendAppDetailRequest(iAppId);
        }
    }

    /**
     * Binding is asynchronous, so downLoadService stays null until onServiceConnected runs. Until
     * then the download button's click returns without doing anything. Because the service is also
     * started, it keeps running after onDestroy unbinds it.
     */
    private void startDownloadService() {
        Intent serviceIntent = new Intent(this,DownloadServices.class);
        bindService(serviceIntent,serviceConnection, Context.BIND_AUTO_CREATE);
        startService(serviceIntent);
        registerBroadcastReceiver();
    }

    /**
     * bCancel is cleared so progress broadcasts for this download update the label again.
     */
    private void startDownLoad(AppDetailDataStruct appData) {
        bCancel = false;
        downLoadService.addQueue(getDownloadQueue(appData));
        AppFileManager.addAppData(mContext,appData,appData.getAppPackageName() + ".apk");
        // event 1: download started
        sendAppEventRequest(1);
    }

    /**
     * bCancel is set so late progress broadcasts don't overwrite the label that the click handler
     * has just reset.
     */
    private void cancelDownLoad(AppDetailDataStruct appData) {
        bCancel = true;
        downLoadService.removeQueue(getDownloadQueue(appData));
    }

    /**
     * Builds a new queue entry on each call, keyed by the app id. Both add and remove use this
     * builder.
     */
    private DownloadQueue getDownloadQueue(AppDetailDataStruct appData) {
        DownloadQueue queue = new DownloadQueue();
        queue.id = appData.getAppId();
        queue.name = appData.getAppName();
        queue.appDetail = appData;
        queue.isCancel = false;
        return queue;
    }

    private void initView(){
        initTitle();
        initContent();
    }

    private void initTitle(){
        TextView tvTitle = (TextView) findViewById(R.id.app_title_back_title);
        tvTitle.setText(R.string.app_detail_title);
        LinearLayout linearBack = (LinearLayout) findViewById(R.id.app_title_back);
        linearBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Looks up every view and wires the expand toggle, the download button, the award button and
     * the loading view's retry. tvAwardDesc is looked up twice and gets the same view both times.
     */
    private void initContent(){
        scrollAppDetail = (ScrollView) findViewById(R.id.app_detail_content);
        imgAppThumb = (ImageView) findViewById(R.id.app_detail_logo);
        tvAppTitle = (TextView) findViewById(R.id.app_detail_title);
        tvAppDownloadTime = (TextView) findViewById(R.id.app_detail_download);
        tvAppSize = (TextView) findViewById(R.id.app_detail_size);
        tvAppBrief = (TextView) findViewById(R.id.app_detail_brief);
        tvAppAwardCount = (TextView) findViewById(R.id.app_detail_award_count);
        tvAwardLabel = (TextView) findViewById(R.id.app_detail_award_label);
        tvAwardDesc = (TextView) findViewById(R.id.app_detail_award_desc);
        awardDivider = findViewById(R.id.app_detail_award_divider);
        tvAwardDesc = (TextView) findViewById(R.id.app_detail_award_desc);
        hAppImages = (LinearLayout) findViewById(R.id.app_detail_images);
        tvAppVersion = (TextView) findViewById(R.id.app_detail_desc_version);
        tvAppUpdateDate = (TextView) findViewById(R.id.app_detail_desc_update);
        tvAppDesc = (TextView) findViewById(R.id.app_detail_desc_detail);
        linearAppDescMoreContent = (LinearLayout) findViewById(R.id.app_detail_desc_detail_more_content);
        tvAppDescMoreText = (TextView) findViewById(R.id.app_detail_desc_detail_more_text);
        imgAppDescMoreCursor = (ImageView) findViewById(R.id.app_detail_desc_detail_more_cursor);
        linearAppDescMoreContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description starts clamped to 2 lines by initAppDetail, so the first tap
                // expands it to unlimited lines and switches the label and the arrow to the up
                // state.
                bShowMore = !bShowMore;
                if (bShowMore) {
                    tvAppDesc.setMaxLines(Integer.MAX_VALUE);
                    tvAppDescMoreText.setText("收起");
                    imgAppDescMoreCursor.setImageResource(R.mipmap.up);
                } else {
                    tvAppDesc.setMaxLines(2);
                    tvAppDescMoreText.setText("展开");
                    imgAppDescMoreCursor.setImageResource(R.mipmap.down);
                }
            }
        });
        ecAppLabel = (ExtendsCommentLinearLayoutView) findViewById(R.id.app_detail_label);
        ecAppLabel.setEditEnable(false);
        linearAppState = (LinearLayout) findViewById(R.id.app_detail_state);
        tvAppDownloadState = (TextView) findViewById(R.id.app_detail_download_state);
        tvAppDownloadState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id of -1 means nobody is logged in, so the login screen opens instead of
                // any download action.
                UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
                if (userInfo.getUserId() == -1) {
                    Intent intent = new Intent(mContext,LoginActivity.class);
                    mContext.startActivity(intent);
                } else {
                    // The checks run in priority order: installed app, then a package file on
                    // disk, then the download queue. An installed app is opened, and a file on
                    // disk is installed.
                    if (FileUtils.checkAppExist(mContext,appDetail.getAppPackageName())) {
                        // event 3: app opened
                        sendAppEventRequest(3);
                        FileUtils.startApp(mContext,appDetail.getAppPackageName());
                    } else if (FileUtils.checkFileExist(appDetail.getAppPackageName())) {
                        // If the install cannot be started, the package file is deleted, so the
                        // next tap falls through to a fresh download.
                        if(FileUtils.installApp(mContext,appDetail.getAppPackageName())) {
                            // event 2: app installed
                            sendAppEventRequest(2);
                            // Marks that an install was launched, so onResume can report event 2
                            // again once the app shows up as installed.
                            bOnInstallApp = true;
                        } else {
                            FileUtils.deleteApp(appDetail.getAppPackageName());
                        }
                    } else {
                        if (downLoadService == null) {
                            return;
                        } else if (downLoadService.checkApp(iAppId)) {
                            tvAppDownloadState.setText("下载");
                            cancelDownLoad(appDetail);
                        } else {
                            tvAppDownloadState.setText("0%");
                            startDownLoad(appDetail);
                        }
                    }
                }
            }
        });
        tvAppAwardState = (TextView) findViewById(R.id.app_detail_award_state);
        tvAppAwardState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // status 4: gold already claimed
                if (appDetail.getAppStatus() == 4) {
                    Toast.makeText(mContext,"已领金币",Toast.LENGTH_SHORT).show();
                } else if (!bAwardStatus){
                    bAwardStatus = true;
                    sendAppEventRequest(4);
                }

            }
        });
        // This runs during onCreate, before any bind, so downLoadService is still null here and
        // the label is set to the download text.
        updateAppState();

        pgLoading = (ProgressView) findViewById(R.id.app_detail_progress);
        pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
            @Override
            public void onRetry() {
                sendAppDetailRequest(iAppId);
            }
        });
    }

    /**
     * Shows 0% when the service already has this app queued, and the plain download label
     * otherwise.
     */
    private void updateAppState(){
        if (downLoadService != null && downLoadService.checkApp(iAppId)) {
            tvAppDownloadState.setText("0%");
        } else {
            tvAppDownloadState.setText("下载");
        }
    }

    /**
     * Applies a progress broadcast only if it matches both this app's id and its package name, and
     * not after a cancel. For example, app_progress 42 sets the label to "42%".
     */
    private void updateAppProgress(Intent intent){
        if (!bCancel) {
            int id = intent.getIntExtra("app_id", 0);
            String strAppPackage = intent.getStringExtra("app_package");
            if (iAppId == id && strAppPackage.equals(appDetail.getAppPackageName())) {
                int iProgress = intent.getIntExtra("app_progress", 0);
                tvAppDownloadState.setText(iProgress + "%");
            }
        }
    }

    /**
     * On completion, the label is recomputed from what is on disk, so it usually becomes the
     * install label. Other screens are told through EventBus that download state changed.
     */
    private void updateAppDone(Intent intent){
        intent.getIntExtra("app_id", 0);
        String strAppPackage = intent.getStringExtra("app_package");
        if (strAppPackage != null && strAppPackage.equals(appDetail.getAppPackageName())) {
            tvAppDownloadState.setText(formAppStateDesc());
            EventBus.getDefault().post(new AppDownloadStateEvent());
        }
    }

    /**
     * On error, the label falls back to the state on disk and a retry toast is shown. The id extra
     * is read, but only the package name is compared.
     */
    private void updateAppError(Intent intent){
        intent.getIntExtra("app_id",0);
        String strAppPackage = intent.getStringExtra("app_package");
        if (strAppPackage != null && strAppPackage.equals(appDetail.getAppPackageName())) {
            tvAppDownloadState.setText(formAppStateDesc());
            Toast.makeText(mContext,"下载失败，请重试",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each first attempt carries a retry count of 0, which comes back in eventListener's
     * iRetryTimes.
     */
    private void sendAppEventRequest(int iStatus){
        UploadAppEventAsyncTask uploadTask = new UploadAppEventAsyncTask(eventListener,iAppId,iStatus,0);
        uploadTask.execute();
    }

    /**
     * Adds one to the received count, and RetryThread adds another before sending. A received
     * count of 0 goes out as 2, and 3 goes out as 5. A received count of 4 becomes 6 inside run,
     * so nothing is sent. run() is called directly, so the new task is created on the calling
     * thread.
     */
    private void retrySend(int iStatus,int iTimes){
        int i = iTimes + 1;
        if (i <= 5){
            new RetryThread(iStatus,i).run();
        }
    }

    private class RetryThread implements Runnable{
        private int iStatus;
        private  int iTimes;

        private RetryThread(int iStatus,int iTimes) {
            this.iStatus = iStatus;
            this.iTimes = iTimes;
        }
        @Override
        public void run() {
            // The second increment: with iTimes 5 on entry it becomes 6 and the task is skipped.
            iTimes++;
            if (iTimes <= 5) {
                UploadAppEventAsyncTask uploadTask = new UploadAppEventAsyncTask(eventListener,iAppId,iStatus,iTimes);
                uploadTask.execute();
            }
        }
    }

    private void sendAppDetailRequest(int iAppId){
        LoadAppDetailAsyncTask sendTask = new LoadAppDetailAsyncTask(detailListener,iAppId);
        sendTask.execute();
    }

    /**
     * Fills every view from the loaded data. It also keeps the data in appDetail, which every
     * click handler and broadcast handler depends on.
     */
    private void initAppDetail(AppDetailDataStruct appData){
        appDetail = appData;
        scrollAppDetail.setVisibility(View.VISIBLE);
        yqtuiApplication.imageLoader.displayImage(appDetail.getAppIcon(),imgAppThumb,yqtuiApplication.options);
        tvAppTitle.setText(appDetail.getAppName());
        tvAppDownloadTime.setText(appDetail.getAppDownladTimes() + "次下载");
        tvAppSize.setText(appDetail.getAppSize());
        tvAppBrief.setText(appDetail.getAppBrief());
        // A gold count of 0 hides the whole award block. The else branch does not make
        // tvAwardLabel or awardDivider visible again.
        if (appDetail.getAwardGodCount() == 0) {
            tvAppAwardCount.setVisibility(View.GONE);
            tvAwardLabel.setVisibility(View.GONE);
            tvAwardDesc.setVisibility(View.GONE);
            awardDivider.setVisibility(View.GONE);
            tvAppAwardState.setVisibility(View.GONE);
        } else {
            tvAppAwardCount.setVisibility(View.VISIBLE);
            tvAwardDesc.setVisibility(View.VISIBLE);
            tvAppAwardState.setVisibility(View.VISIBLE);
            tvAppAwardCount.setText("+" + appDetail.getAwardGodCount() + "金币");
            tvAwardDesc.setText(appDetail.getAwardGodDesc());
        }
        initAppImages(appDetail.getAppImages());
        tvAppVersion.setText(appDetail.getAppVersion());
        tvAppUpdateDate.setText(appDetail.getAppUpdateTime());
        tvAppDesc.setText(Html.fromHtml(appDetail.getAppDetail()));
        // Posted so the line count is read after the text has been laid out. Before layout,
        // getLineCount can report 0. The "more" control only appears when the text needs more than
        // 2 lines.
        tvAppDesc.post(new Runnable() {
            @Override
            public void run() {
                int iLine = tvAppDesc.getLineCount();
                if (iLine > 2) {
                    tvAppDesc.setMaxLines(2);
                    linearAppDescMoreContent.setVisibility(View.VISIBLE);
                }
            }
        });
        initAppLabel(appDetail.getAppLabels());
        linearAppState.setVisibility(View.VISIBLE);
        tvAppDownloadState.setText(formAppStateDesc());
        tvAppDownloadState.setText(formAppStateDesc());
        // Status 3 gives an active claim button and status 4 a disabled "claimed" one. Any other
        // status shows the claim text with the done background and disabled, so it cannot be
        // tapped.
        switch (appDetail.getAppStatus()) {
            case 3:
                tvAppAwardState.setText("领金币");
                tvAppAwardState.setBackgroundResource(R.drawable.app_detail_get_gold);
                tvAppAwardState.setEnabled(true);
                break;
            case 4:
                tvAppAwardState.setText("已领取");
                tvAppAwardState.setBackgroundResource(R.drawable.app_detail_gold_done);
                tvAppAwardState.setEnabled(false);
                break;
            default:
                tvAppAwardState.setText("领金币");
                tvAppAwardState.setBackgroundResource(R.drawable.app_detail_gold_done);
                tvAppAwardState.setEnabled(false);
                break;
        }
        // Scrolls back to the top after the content height has changed.
        scrollAppDetail.smoothScrollTo(0,0);

    }

    /**
     * Returns the open label if the package is installed, the install label if only the package
     * file exists, and otherwise the download label with the size, such as "下载(12M)".
     */
    private String formAppStateDesc(){
        return FileUtils.checkAppExist(mContext,appDetail.getAppPackageName()) ? "打开" : FileUtils.checkFileExist(appDetail.getAppPackageName()) ? "安装" : "下载(" + appDetail.getAppSize() + ")";
    }

    /**
     * Each screenshot is a third of the screen wide, with the height at the 430:774 ratio of the
     * screen width. On a 1080 px screen that gives 360 × 600 px (1080*430/774 = 600). The index
     * tag tells the gallery which image to open first.
     */
    private void initAppImages(List<String> lImages){
        for (int i = 0; i < lImages.size(); i++) {
            ImageView  imgView = new ImageView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(yqtuiApplication.SCREEN_WIDTH / 3,yqtuiApplication.SCREEN_WIDTH * 430 / 774);
            lp.rightMargin = yqtuiApplication.dip2px(8);
            imgView.setLayoutParams(lp);
            imgView.setOnClickListener(onClickImageView);
            yqtuiApplication.imageLoader.displayImage(lImages.get(i),imgView,yqtuiApplication.options);
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgView.setTag(R.id.tag_first,i);
            hAppImages.addView(imgView);
        }
    }

    private void initAppLabel(List<String> lLabels){
        ecAppLabel.setData(lLabels);
    }

    /**
     * These are the three actions handled by ReceiveBroadCast. Registration happens only after a
     * successful detail load, which is why onDestroy checks for null.
     */
    private void registerBroadcastReceiver() {
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dstore.app.download.progress");
        filter.addAction("com.dstore.app.download.error");
        filter.addAction("com.dstore.app.download.done");
        registerReceiver(receiveBroadCast,filter);
    }

    /**
     * Runs when the user returns from the system installer, among other times. If the app is now
     * installed, event 2 is reported when an install was launched, listeners are notified and the
     * label becomes the open label. The flag is reset whether the install finished or not.
     */
    public void onResume() {
        super.onResume();
        if (appDetail != null) {
            if (FileUtils.checkAppExist(mContext,appDetail.getAppPackageName())) {
                if (bOnInstallApp) sendAppEventRequest(2);
                EventBus.getDefault().post(new AppDownloadStateEvent());
                tvAppDownloadState.setText("打开");
            }
            bOnInstallApp = false;
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (receiveBroadCast != null) {
            unregisterReceiver(receiveBroadCast);
        }
        // Unbinding only when connected avoids unbinding a service that was never bound, since
        // binding starts only after a successful detail load.
        if (downLoadService != null) {
            unbindService(serviceConnection);
        }
    }

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,Intent intent) {
            String strAction = intent.getAction();
            if (strAction.equals("com.dstore.app.download.progress")) {
                updateAppProgress(intent);
            } else if (strAction.equals("com.dstore.app.download.done")) {
                updateAppDone(intent);
            } else if (strAction.equals("com.dstore.app.download.error")) {
                updateAppError(intent);
            }
        }
    }

    /**
     * downLoadService is written only here. A disconnect nulls it, so clicks become no-ops until
     * the service connects again.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            downLoadService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,IBinder service) {
            downLoadService = ((DownloadServices.DownLoadServiceBinder)service).getService();
        }
    };

    private INotifyAppEvent eventListener = new INotifyAppEvent() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, int iAppStatus, int iGoldBalance,int iAddGold,int iRetryTimes) {
            bAwardStatus = false;
            if (resultCode == 1) {
                appDetail.setAppStatus(iAppStatus);
                UserInfoDataStruct userInfo =  UserInfoDataStruct.getInstance();
                userInfo.setUserGold(iGoldBalance);
                if (iAppStatus == 4) {
                    if (iAddGold > 0) {
                        Toast.makeText(mContext, "领取成功,+" + iAddGold + "金币", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "谢谢下载", Toast.LENGTH_SHORT).show();
                    }
                    tvAppAwardState.setText("已领取");
                    tvAppAwardState.setBackgroundResource(R.drawable.app_detail_gold_done);
                    tvAppAwardState.setEnabled(false);
                } else if (iAppStatus == 3){
                    tvAppAwardState.setText("领金币");
                    tvAppAwardState.setBackgroundResource(R.drawable.app_detail_get_gold);
                    tvAppAwardState.setEnabled(true);
                }
            } else {
                // -2: request failed on the client side, try again
                if (resultCode == -2) {
                    retrySend(iAppStatus,iRetryTimes);
                } else if (iAppStatus == 4) {
                    Toast.makeText(mContext, strErrMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * resultCode 1 loads the page, 99 shows the no-network state and any other code shows the
     * error state. The retry listener set in initContent sends the request again from either
     * state.
     */
    private INotifyAppDetail detailListener = new INotifyAppDetail() {
        @Override
        public void notifyChange(int resultCode, String strMessage,AppDetailDataStruct appDetail) {
            if (resultCode == 1) {
                startDownloadService();
                initAppDetail(appDetail);
                pgLoading.loadSuccess();
                pgLoading.setVisibility(View.GONE);
            } else if (resultCode == 99) {
                pgLoading.setNoNetwork();
            } else {
                pgLoading.loadError();
            }
        }
    };

    /**
     * Opens the gallery at the tapped screenshot's index, with the full list of image URLs.
     */
    private View.OnClickListener onClickImageView = new View.OnClickListener() {
        public void onClick(View v) {
            int iIndex = (Integer) v.getTag(R.id.tag_first);
            Intent intent = new Intent();
            intent.setClass(mContext,GalleryActivity.class);
            intent.putExtra("index",iIndex);
            intent.putStringArrayListExtra("photo_url",appDetail.getAppImages());
            startActivity(intent);
        }
    };

    private Context mContext;
    private ProgressView pgLoading;
    private DownloadServices downLoadService;
    private ScrollView scrollAppDetail;
    private ImageView imgAppThumb;
    private TextView tvAppTitle;
    private TextView tvAppDownloadTime;
    private TextView tvAppSize;
    private TextView tvAppBrief;
    private TextView tvAppAwardCount;
    private TextView tvAwardLabel;
    private TextView tvAwardDesc;
    private View awardDivider;
    private LinearLayout hAppImages;
    private TextView tvAppVersion;
    private TextView tvAppUpdateDate;
    private LinearLayout linearAppDescMoreContent;
    private TextView tvAppDescMoreText;
    private ImageView imgAppDescMoreCursor;
    private TextView tvAppDesc;
    private ExtendsCommentLinearLayoutView ecAppLabel;
    private TextView tvAppAwardState;
    private LinearLayout linearAppState;
    private TextView tvAppDownloadState;
    private ReceiveBroadCast receiveBroadCast;

    /**
     * Whether the description is expanded. It is toggled by the "more" control.
     */
    private Boolean bShowMore = false;
    /**
     * The app id from the launching intent, or -1 if none was given.
     */
    private int iAppId;
    private AppDetailDataStruct appDetail;
    /**
     * True between launching an install and the next onResume.
     */
    private Boolean bOnInstallApp = false;
    /**
     * Set by a cancel, it suppresses progress updates until the next startDownLoad.
     */
    private Boolean bCancel = false;
    /**
     * True while an award request is in flight. It is cleared by every eventListener callback.
     */
    private Boolean bAwardStatus = false;
}
