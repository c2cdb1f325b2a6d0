/*
 * Shows two lists: downloads still in progress, read from the queue of a bound DownloadServices,
 * and finished install packages, read through AppFileManager. onCreate builds the views, binds and
 * starts the service, loads the finished list and registers a receiver for progress, done and
 * error broadcasts. The downloading list is first filled when the service connects, and is
 * refilled in onResume. Broadcast handlers find rows by app id and package, update them in place,
 * and move or drop them. Both lists are shared by click handlers, dialogs and broadcasts, and
 * onDestroy unregisters the receiver, unbinds the service and dismisses the clear dialog.
 */
package com.oblevik.yqtui.my.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.app.activity.AppDetailActivity;
import com.oblevik.yqtui.app.bean.AppDetailDataStruct;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.bean.AppDownloadDataStruct;
import com.oblevik.yqtui.global.bean.AppDownloadingDataStruct;
import com.oblevik.yqtui.global.bean.DownloadQueue;
import com.oblevik.yqtui.my.adapter.MyDownloadAdapter;
import com.oblevik.yqtui.my.adapter.MyDownloadingAdapter;
import com.oblevik.yqtui.services.DownloadServices;
import com.oblevik.yqtui.ui.CustomAlertDialog;
import com.oblevik.yqtui.ui.WrapContentListView;
import com.oblevik.yqtui.utils.AppFileManager;
import com.oblevik.yqtui.utils.FileUtils;
import com.oblevik.yqtui.yqtuiApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyDownloadActivity extends BaseActivity {

    /**
     * Created and registered in registerBroadcastReceiver; onDestroy unregisters it only when it
     * is non-null.
     */
    private ReceiveBroadCast receiveBroadCast;

    LinearLayout linearDownContent;
    private WrapContentListView lvDownList;

    LinearLayout linearDoneContent;
    private WrapContentListView lvDoneList;
    private TextView tvDeleteDone;

    private Context mContext;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected, so updateDownloadData
     * and onDestroy check it before use.
     */
    private DownloadServices downLoadService;


    private MyDownloadingAdapter downAdapter;
    private MyDownloadAdapter doneAdapter;

    /**
     * Assigned in loadDoneData from AppFileManager and then filtered; doneAdapter is built on this
     * same list object, so later changes are made in place followed by notifyDataSetChanged.
     */
    private List<AppDownloadDataStruct> lAppDoneFile;
    /**
     * Starts empty so that broadcast handlers which arrive before the service connects loop over
     * nothing instead of touching a null list.
     */
    private List<AppDownloadingDataStruct> lAppDownFile = new ArrayList<AppDownloadingDataStruct>();

    private CustomAlertDialog alertDelete;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.my_download_activity);

        mContext = this;
        initView();
        loadData();

        //注册广播获取下载通知
        registerBroadcastReceiver();
    }

    private void initView() {
        //初始化标题
        initTitle();
        //初始化视图内容
        initContent();
    }

    private void initTitle() {
        LinearLayout linearTitle = (LinearLayout) findViewById(R.id.app_title_back);

        linearTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.app_title_back_title);
        tvTitle.setText(R.string.my_download_title);
    }

    private void initContent() {
        linearDownContent = (LinearLayout) findViewById(R.id.my_download_activity_loading);
        linearDownContent.setVisibility(View.GONE);
        lvDownList = (WrapContentListView) linearDownContent.findViewById(R.id.my_download_item_content);
        TextView tvDownTitle = (TextView) linearDownContent.findViewById(R.id.my_download_item_title);
        tvDownTitle.setText(R.string.my_download_title_loading);

        linearDoneContent = (LinearLayout) findViewById(R.id.my_download_activity_done);
        linearDoneContent.setVisibility(View.GONE);
        lvDoneList = (WrapContentListView) linearDoneContent.findViewById(R.id.my_download_item_content);
        TextView tvDoneTitle = (TextView) linearDoneContent.findViewById(R.id.my_download_item_title);
        tvDoneTitle.setText(R.string.my_download_title_done);

        tvDeleteDone = (TextView) linearDoneContent.findViewById(R.id.my_download_item_delete);
        tvDeleteDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming deletes the package data of every finished entry, then clears the
                // shared list and hides both the section and its clear button.
                alertDelete = new CustomAlertDialog(mContext, "清理安装包", "确认清理下载的应用程序安装包吗？", new CustomAlertDialog.OnCustomDialogListener() {
                    @Override
                    public void onClick() {
                        int iLen = lAppDoneFile.size();
                        for (int i = 0; i < iLen; i++) {
                            AppDownloadDataStruct app = lAppDoneFile.get(i);
                            AppFileManager.deleteAppData(mContext, app);
                        }
                        lAppDoneFile.clear();
                        doneAdapter.notifyDataSetChanged();

                        linearDoneContent.setVisibility(View.GONE);
                        tvDeleteDone.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                alertDelete.show();

            }
        });
    }

    private void loadData() {
        //加载下载列表
        loadDownData();
        //加载完成列表
        loadDoneData();
    }


    /**
     * The downloading list is filled only once the service connects. Each new connection rebuilds the
     * list and its adapter through loadDownloadData.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            downLoadService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downLoadService = ((DownloadServices.DownLoadServiceBinder) service).getService();
            loadDownloadData();
        }
    };


    private void loadDownData() {
        //绑定服务
        Intent bindIntent = new Intent(this, DownloadServices.class);
        // Starting the service as well as binding it keeps it running after onDestroy unbinds, so
        // downloads can go on once this screen closes.
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
        //开启服务
        startService(bindIntent);
    }


    /**
     * Replaces lAppDownFile with a new list and builds a new adapter over it; this runs on every
     * connection, so a reconnect also resets the click handlers.
     */
    private void loadDownloadData() {
        // lAppDownFile is rebuilt here, after the service connects, so it stays empty until
        // then.
        lAppDownFile = new ArrayList<AppDownloadingDataStruct>();
        //获取下载列表
        List<DownloadQueue> lData = downLoadService.getQueue();
        // Each queue entry becomes a row built from its app details; the local file name is the
        // package plus ".apk", e.g. package "a.b" gives "a.b.apk".
        for (int i = 0, iLen = lData.size(); i < iLen; i++) {
            DownloadQueue downQueue = lData.get(i);

            AppDetailDataStruct appDetail = downQueue.appDetail;

            int iAppId = appDetail.getAppId();
            String strAppName = appDetail.getAppName();
            String strVersion = appDetail.getAppVersion();
            String strSize = appDetail.getAppSize();
            String strPackage = appDetail.getAppPackageName();
            String strThumb = appDetail.getAppIcon();

            AppDownloadingDataStruct downItem = new AppDownloadingDataStruct(iAppId, strPackage, strAppName, strVersion, strSize, strPackage + ".apk", strThumb);
            lAppDownFile.add(downItem);
        }
        // Only turns the section on; it starts hidden from initContent and is hidden again only by
        // updateAppDone.
        if (lAppDownFile.size() > 0) {
            linearDownContent.setVisibility(View.VISIBLE);
        }
        //设置适配器
        downAdapter = new MyDownloadingAdapter(mContext, lAppDownFile);
        lvDownList.setAdapter(downAdapter);

        lvDownList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int index, long l) {
                final AppDownloadDataStruct app = (AppDownloadDataStruct) lAppDownFile.get(index);

                new AlertDialog.Builder(mContext)
                        .setTitle("删除")
                        .setMessage("是否确认取消" + app.getAppName() + "下载？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // Searches by app id instead of using the pressed index, because
                                // broadcasts or onResume can change lAppDownFile while the dialog
                                // is open, so the row may have moved.
                                for (int iPos = 0; iPos < lAppDownFile.size(); iPos++) {
                                    if (lAppDownFile.get(iPos).getAppId() == app.getAppId()) {
                                        deleteDownloadingApp(iPos);
                                        break;
                                    }
                                }
                            }

                        })
                        .setNegativeButton("否", null)
                        .show();

                return true;
            }

        });

        // Opens the app detail screen, passing the row's app id as "app_id".
        lvDownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppDownloadingDataStruct appItem = lAppDownFile.get(position);
                //打开内容
                Intent intent = new Intent();
                intent.setClass(mContext, AppDetailActivity.class);
                intent.putExtra("app_id", appItem.getAppId());
                startActivity(intent);
            }
        });

    }


    private void updateDownloadData() {
        // Clears and refills the existing list object instead of replacing it, because downAdapter
        // holds that object; notifyDataSetChanged is then enough. A non-null service means
        // loadDownloadData has already run, so downAdapter is set. Nothing happens if the service
        // is not bound yet, for example an onResume that runs before the connection callback.
        if (downLoadService != null) {
            //获取下载列表
            List<DownloadQueue> lData = downLoadService.getQueue();

            //清除旧的数据
            lAppDownFile.clear();
            for (int i = 0, iLen = lData.size(); i < iLen; i++) {
                DownloadQueue downQueue = lData.get(i);

                AppDetailDataStruct appDetail = downQueue.appDetail;

                int iAppId = appDetail.getAppId();
                String strAppName = appDetail.getAppName();
                String strVersion = appDetail.getAppVersion();
                String strSize = appDetail.getAppSize();
                String strPackage = appDetail.getAppPackageName();
                String strThumb = appDetail.getAppIcon();

                AppDownloadingDataStruct downItem = new AppDownloadingDataStruct(iAppId, strPackage, strAppName, strVersion, strSize, strPackage + ".apk", strThumb);
                lAppDownFile.add(downItem);
            }
            if (lAppDownFile.size() > 0) {
                linearDownContent.setVisibility(View.VISIBLE);
            }
            //更新适配器
            downAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Removes the entry from the service queue first, then from the displayed list, so the two
     * stay in step; the section's visibility is left unchanged.
     */
    private void deleteDownloadingApp(int iIndex) {
        AppDownloadDataStruct app = lAppDownFile.get(iIndex);//要删除的文件
        //删除服务中对应的下载对象
        downLoadService.removeQueue(app.getAppId());

        //删除显示列表
        lAppDownFile.remove(iIndex);
        //更新界面
        downAdapter.notifyDataSetChanged();

    }


    private void loadDoneData() {
        //加载本地的安装包列表
        lAppDoneFile = AppFileManager.getAppList(mContext);

        // Entries for which FileUtils.checkFileExist reports false on the entry's package value
        // are dropped; removing through the iterator avoids a ConcurrentModificationException
        // during the loop.
        Iterator<AppDownloadDataStruct> appIter = lAppDoneFile.iterator();
        while (appIter.hasNext()) {
            AppDownloadDataStruct appItem = appIter.next();
            boolean bRet = FileUtils.checkFileExist(appItem.getAppPackage());
            if (!bRet) {
                appIter.remove();
            }
        }

        //设置适配器
        doneAdapter = new MyDownloadAdapter(mContext, lAppDoneFile);
        lvDoneList.setAdapter(doneAdapter);

        lvDoneList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int index, long l) {
                // The confirm handler deletes by the index captured at the long press.
                final AppDownloadDataStruct app = (AppDownloadDataStruct) lAppDoneFile.get(index);

                new AlertDialog.Builder(mContext)
                        .setTitle("删除")
                        .setMessage("是否确认删除" + app.getAppName() + "？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deleteApp(index);
                            }

                        })
                        .setNegativeButton("否", null)
                        .show();

                return true;
            }

        });


        lvDoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppDownloadDataStruct appItem = lAppDoneFile.get(position);
                //打开内容
                Intent intent = new Intent();
                intent.setClass(mContext, AppDetailActivity.class);
                intent.putExtra("app_id", appItem.getAppId());
                startActivity(intent);
            }
        });
        // The section and its clear button are shown only when at least one package is left after
        // filtering.
        if (lAppDoneFile.size() > 0) {
            linearDoneContent.setVisibility(View.VISIBLE);
            tvDeleteDone.setVisibility(View.VISIBLE);
        } else {
            linearDoneContent.setVisibility(View.GONE);
            tvDeleteDone.setVisibility(View.GONE);
        }

    }

    /**
     * Deletes the package data through AppFileManager, removes the row, and hides the section and
     * button when the last row is removed.
     */
    private void deleteApp(int iIndex) {
        AppDownloadDataStruct app = lAppDoneFile.get(iIndex);//要删除的文件

        //删除安装包文件
        AppFileManager.deleteAppData(mContext, app);

        //删除显示列表
        lAppDoneFile.remove(iIndex);
        //更新界面
        doneAdapter.notifyDataSetChanged();
        if (lAppDoneFile.size() == 0) {
            linearDoneContent.setVisibility(View.GONE);
            tvDeleteDone.setVisibility(View.GONE);
        }
    }


    //注册App下载进度、失败与完成的广播
    private void registerBroadcastReceiver() {
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter myIntentFilter = new IntentFilter();
        // All three actions go to the one receiver, which dispatches on the action string.
        myIntentFilter.addAction("com.dstore.app.download.progress");//进度
        myIntentFilter.addAction("com.dstore.app.download.error");//下载失败
        myIntentFilter.addAction("com.dstore.app.download.done");//下载完成
        this.registerReceiver(receiveBroadCast, myIntentFilter);
    }


    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String strAction = intent.getAction();
            if (strAction.equals("com.dstore.app.download.progress")) {
                //更新应用下载信息
                updateAppProgress(intent);
            } else if (strAction.equals("com.dstore.app.download.done")) {
                //应用下载完成
                updateAppDone(intent);
            } else if (strAction.equals("com.dstore.app.download.error")) {
                //应用下载出错
                updateAppError(intent);
            }
        }
    }


    /**
     * Takes percent progress, downloaded amount and speed from the extras. The speed is shown in
     * KB/s below 500 and in M/s (divided by 1024) from 500 up, with two decimals: 320 gives
     * "320.00KB/s", 2048 gives "2.00M/s", and 500 gives "0.49M/s".
     */
    private void updateAppProgress(Intent intent) {
        int iAppId = intent.getIntExtra("app_id", -1);
        String strPackage = intent.getStringExtra("app_package");
        int iProgress = intent.getIntExtra("app_progress", 0);
        long lTotal = intent.getLongExtra("app_download", 0);
        float fSpeed = intent.getFloatExtra("app_speed", 0);

        //对数据进行处理
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String strSpeed;
        if (fSpeed < 500) {
            strSpeed = decimalFormat.format(fSpeed) + "KB/s";
        } else {
            strSpeed = decimalFormat.format(fSpeed / 1024) + "M/s";
        }


        //获取对应内容更新显示信息
        for (int i = 0; i < lAppDownFile.size(); i++) {
            AppDownloadingDataStruct appItem = lAppDownFile.get(i);
            // A row matches only when both id and package agree; a missing package extra is null,
            // so equals fails and no row changes.
            if (appItem.getAppId() == iAppId && appItem.getAppPackage().equals(strPackage)) {
                appItem.setProgress(iProgress);
                appItem.setDownSize(lTotal);
                appItem.setSpeed(strSpeed);

                lAppDownFile.set(i, appItem);
                //只更新当前的控件
                View view = lvDownList.getChildAt(i - lvDownList.getFirstVisiblePosition());
                downAdapter.getView(i, view, lvDownList);
                break;
            } else {
                continue;
            }
        }


    }

    /**
     * Clears the application-wide bNewDownload flag on every done broadcast, even when no row
     * matches.
     */
    private void updateAppDone(Intent intent) {
        yqtuiApplication.bNewDownload = false;
        int iAppId = intent.getIntExtra("app_id", -1);
        String strPackage = intent.getStringExtra("app_package");
        int iProgress = intent.getIntExtra("app_progress", 0);

        //获取对应内容更新显示信息
        for (int i = 0; i < lAppDownFile.size(); i++) {
            AppDownloadingDataStruct appItem = lAppDownFile.get(i);
            if (appItem.getAppId() == iAppId && appItem.getAppPackage().equals(strPackage)) {
                // The same object moves from the downloading list to the finished list, which it
                // can join because it is an AppDownloadDataStruct. The loop breaks right after
                // removal, so the index shift caused by removing does not matter.
                appItem.setProgress(iProgress);

                //从下载列表中移除
                lAppDownFile.remove(i);
                //添加到完成列表中
                AppDownloadDataStruct appItemDone = appItem;
                lAppDoneFile.add(appItemDone);
                //刷新适配器
                downAdapter.notifyDataSetChanged();
                doneAdapter.notifyDataSetChanged();
                break;
            } else {
                continue;
            }
        }

        // Both sections are shown or hidden again after the move, since either list may have
        // become empty or non-empty.
        if (lAppDownFile.size() > 0) {
            linearDownContent.setVisibility(View.VISIBLE);
        } else {
            linearDownContent.setVisibility(View.GONE);
        }

        if (lAppDoneFile.size() > 0) {
            linearDoneContent.setVisibility(View.VISIBLE);
            tvDeleteDone.setVisibility(View.VISIBLE);
        } else {
            linearDoneContent.setVisibility(View.GONE);
            tvDeleteDone.setVisibility(View.GONE);
        }

    }


    /**
     * A failed download is only removed from the downloading list; it is not added to the finished
     * list and visibility is not updated.
     */
    private void updateAppError(Intent intent) {
        int iAppId = intent.getIntExtra("app_id", -1);
        String strPackage = intent.getStringExtra("app_package");
        int iProgress = intent.getIntExtra("app_progress", 0);

        //获取对应内容更新显示信息
        for (int i = 0; i < lAppDownFile.size(); i++) {
            AppDownloadingDataStruct appItem = lAppDownFile.get(i);
            if (appItem.getAppId() == iAppId && appItem.getAppPackage().equals(strPackage)) {
                appItem.setProgress(iProgress);
                //从下载列表中移除
                lAppDownFile.remove(i);

                //刷新适配器
                downAdapter.notifyDataSetChanged();

                break;
            } else {
                continue;
            }
        }
    }


    /**
     * Refills the downloading list from the service queue each time the screen returns to the
     * foreground, picking up changes made while it was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        //切换回来的时候更新显示内容
        updateDownloadData();
    }


    /**
     * Releases what onCreate set up: the receiver, the service binding if it is still connected,
     * and any open clear dialog so it does not outlive the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (receiveBroadCast != null) {
            unregisterReceiver(receiveBroadCast);
        }

        if (downLoadService != null) {
            unbindService(serviceConnection);
        }

        if (alertDelete != null && alertDelete.isShowing()) {
            alertDelete.dismiss();
        }
    }

}
