/*
 * Shows the "My" settings list and keeps it in step with the server and with app-wide notices. The
 * list has four rows: push switch, update check, feedback and about us. onCreateView inflates the
 * views and registers a broadcast receiver. Only after that does initFragment, guarded by bInit,
 * build lData and the SettingAdapter that draws those row maps; later calls to initFragment only
 * refetch badge counts. Async tasks report back through INotifyCommon and INotifyMyState
 * listeners, which edit the shared row maps in place and then call notifyDataSetChanged. The push
 * switch keeps iAcceptSelectPos, lUserAccept and the stored accept flag in step across the dialog,
 * the request and modifyListener.
 */
package com.oblevik.yqtui.my.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.activity.WebContentActivity;
import com.oblevik.yqtui.global.bean.SystemSettingDataStruct;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.bean.VersionDataStruct;
import com.oblevik.yqtui.global.event.AuthSucceed;
import com.oblevik.yqtui.global.fragment.TemplateFragment;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.global.task.LoadSettingTask;
import com.oblevik.yqtui.my.activity.MyAboutInfoActivity;
import com.oblevik.yqtui.my.activity.MyAuthActivity;
import com.oblevik.yqtui.my.activity.MyChargeActivity;
import com.oblevik.yqtui.my.activity.MyDownloadActivity;
import com.oblevik.yqtui.my.activity.MyFeedbackActivity;
import com.oblevik.yqtui.my.activity.MyGoldFlowActivity;
import com.oblevik.yqtui.my.activity.MyMessageActivity;
import com.oblevik.yqtui.my.activity.MySettingActivity;
import com.oblevik.yqtui.my.activity.MySpreadActivity;
import com.oblevik.yqtui.my.activity.MyTaskActivity;
import com.oblevik.yqtui.my.adapter.MyUserSexAdapter;
import com.oblevik.yqtui.my.adapter.SettingAdapter;
import com.oblevik.yqtui.my.event.IncomeExpensesEvent;
import com.oblevik.yqtui.my.event.RelieveKidEvent;
import com.oblevik.yqtui.my.event.UpdateUserHead;
import com.oblevik.yqtui.my.interfaces.INotifyMyState;
import com.oblevik.yqtui.my.task.ApplyMyStateAsyncTask;
import com.oblevik.yqtui.my.task.GetUserInfoAsyncTask;
import com.oblevik.yqtui.my.task.ModifyAccpetAsyncTask;
import com.oblevik.yqtui.ui.CustomProgressDialog;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView1;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.Data;
import com.oblevik.yqtui.utils.IntentOpre;
import com.oblevik.yqtui.utils.LogUtil;
import com.oblevik.yqtui.utils.UpdateManager;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMainFragment  extends TemplateFragment {
    private Context mContext;
    private View rootView;
    private XListView1 lvSettingContent;
    /**
     * Set only at the end of onCreateView. initFragment does nothing until it is true, so the list
     * view, progress view and offline panel already exist when it runs.
     */
    private Boolean bInit = false;
    private SettingAdapter settingAdapter;
    private ReceiveBroadCast receiveBroadCast;
    /**
     * Row maps for the four settings rows, shared by reference with settingAdapter. It stays null
     * until the first initFragment, which is why the broadcast and event handlers check it before
     * touching rows.
     */
    private List<Map<String, Object>> lData;
    private LinearLayout linearOffline;
    private ProgressView pb;
    private CustomProgressDialog pgLoading;
    private AlertDialog mAlertDialog;

    /**
     * The two option rows (on, off) of the push dialog. They are built on the first open and
     * reused afterwards, together with acceptAdapter and mAlertDialog.
     */
    private List<Map<String, Object>> lUserAccept;
    private MyUserSexAdapter acceptAdapter;
    /**
     * Index of the option chosen in the push dialog: 0 is on, 1 is off. It is set before the
     * server request, and modifyListener rolls it back if the request fails.
     */
    private int iAcceptSelectPos = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_my_fragment, null);
        mContext = getActivity();
        initView();
        initReceiver();

        bInit = true;
        return rootView;
    }

    private void initView() {
        lvSettingContent = (XListView1) rootView.findViewById(R.id.main_my_settings);
        pb = (ProgressView) rootView.findViewById(R.id.pb);
        linearOffline = (LinearLayout) rootView.findViewById(R.id.app_offline_view_content);

        // 无网络状态时的处理
        linearOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 尝试重新连网
                updateUserInfo();
            }
        });
    }

    /**
     * Builds the rows in display order: push switch (index 0), update check (1), feedback (2),
     * about (3). Each map holds a logo resource, a label under goodField, a margin flag and a
     * notice flag; only the first two rows also hold a state text.
     */
    private List<Map<String, Object>> formListData() {
        List<Map<String, Object>> lData = new ArrayList<Map<String, Object>>();

        // A stored flag of 1 maps to dialog row 0 (on). Any other value maps to row 1 (off), so a
        // flag of 2 gives 1. A flag of 0 also gives 1, although showWindow would then check
        // neither row.
        iAcceptSelectPos = (Data.getUserInfo().getiAccept() == 1 ? 0 : 1);
        Map<String, Object> mItem = new HashMap<String, Object>();
        mItem.put("logo", R.mipmap.my_push);
        mItem.put("goodField", "推送开关");
        mItem.put("margin", true);
        mItem.put("notice", false);
        if (Data.isLogin()) {
            mItem.put("state", (iAcceptSelectPos == 0 ? "开" : "关"));
        } else {
            mItem.put("state", "");
        }
        lData.add(mItem);

        mItem = new HashMap<String, Object>();
        mItem.put("logo", R.mipmap.my_update);
        mItem.put("goodField", "检查更新");
        mItem.put("margin", false);
        mItem.put("notice", false);
        mItem.put("state", "v" + yqtuiApplication.strVersion);
        lData.add(mItem);

        mItem = new HashMap<String, Object>();
        mItem.put("logo", R.mipmap.my_feedback);
        mItem.put("goodField", "意见反馈");
        mItem.put("margin", false);
        mItem.put("notice", false);
        lData.add(mItem);

        mItem = new HashMap<String, Object>();
        mItem.put("logo", R.mipmap.my_aboutus);
        mItem.put("goodField", "关于我们");
        mItem.put("margin", false);
        // The about row's badge is the checkUpdate() result at the time the list is built; nothing
        // in this class writes index 3 again afterwards.
        mItem.put("notice", SystemSettingDataStruct.getInstance().checkUpdate());
        lData.add(mItem);

        return lData;
    }

    /**
     * Maps the credit state to a label. Values 1, 2 and 3 get their own text; every other value,
     * such as 0, falls through to the default label.
     */
    private String getUserCreditState() {
        UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
        String strDesc;
        switch (userInfo.getUserCreditState()) {
            case 1:
                strDesc = "待审核";
                break;
            case 2:
                strDesc = "未通过";
                break;
            case 3:
                strDesc = "已认证";
                break;
            default:
                strDesc = "未认证";
                break;
        }
        return strDesc;
    }


    /**
     * Full setup runs once per instance, guarded by the inherited bInitFragment flag. updateStatus
     * runs on every call made after the view exists, so badge counts are refetched each time.
     */
    @Override
    public void initFragment() {
        if (bInit) {
            if (!bInitFragment) {
                bInitFragment = true;

                lData = formListData();
                settingAdapter = new SettingAdapter(mContext, lData);
                lvSettingContent.setAdapter(settingAdapter);
                lvSettingContent.setPullRefreshEnable(false);
                lvSettingContent.setPullLoadEnable(true);
                // Load-more is enabled but flagged as having no more data, and onLoadMore below is
                // empty.
                lvSettingContent.setNoMoreData(true); //不需要加载更多
                lvSettingContent.setXListViewListener(new XListView1.IXListViewListener() {
                    @Override
                    public void onRefresh() {
                        updateUserInfo();
                        //获取推送状态提醒
                        updateStatus();
                    }

                    @Override
                    public void onLoadMore() {
                    }
                });
                lvSettingContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                        // A logged-out tap goes to the login screen unless it is on position 3 or
                        // 5 (update check or about), which work without an account. This also
                        // applies to positions that the switch below ignores.
                        if (!Data.isLogin() && pos != 3 && pos != 5) {
                            IntentOpre.startLogin(getActivity());
                            return;
                        }
                        // Cases 2 to 5 follow the row order of formListData: 2 is push, 3 is
                        // update, 4 is feedback and 5 is about. Any other position does nothing.
                        switch (pos) {
                            case 2:
                                editAccept();
                                break;
                            case 3:
                                checkUpdate();
                                break;
                            case 4:
                                startFeedback();
                                break;
                            case 5:
                                startAboutActivity();
                                break;
                        }
                    }
                });
            }

            updateStatus();
        }
    }

    private void editAccept() {
        showWindow();
    }

    /**
     * The first open builds the option rows from the stored flag (1 checks on, 2 checks off) and
     * creates the dialog. Later opens only redraw those rows and show the same dialog again;
     * modifyListener keeps their checkmarks current.
     */
    private void showWindow() {
        if (lUserAccept == null || lUserAccept.size() == 0) {
            lUserAccept = new ArrayList<Map<String, Object>>();
            Map<String, Object> mItem = new HashMap<String, Object>();
            mItem.put("sex", "开");
            mItem.put("select", UserInfoDataStruct.getInstance().getiAccept() == 1);
            lUserAccept.add(mItem);

            mItem = new HashMap<String, Object>();
            mItem.put("sex", "关");
            mItem.put("select", UserInfoDataStruct.getInstance().getiAccept() == 2);
            lUserAccept.add(mItem);

            acceptAdapter = new MyUserSexAdapter(mContext, lUserAccept);

            View view = LayoutInflater.from(mContext).inflate(R.layout.my_detail_info_set_sex, null);
            TextView titleView = (TextView) view.findViewById(R.id.my_detail_info_set_title);
            titleView.setText("消息推送");
            ListView listview = (ListView) view.findViewById(R.id.my_detail_info_set_detail);
            listview.setAdapter(acceptAdapter);
            listview.setOnItemClickListener(onClickListener);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            mAlertDialog = builder.create();
            mAlertDialog.show();
            // The custom layout is put into the dialog's window after show(), replacing the
            // window's existing content.
            mAlertDialog.getWindow().setContentView(view);
            mAlertDialog.setCancelable(true);
            mAlertDialog.setCanceledOnTouchOutside(true);
            mAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            acceptAdapter.notifyDataSetChanged();
            mAlertDialog.show();
        }
    }

    /**
     * Compares the tapped row with iAcceptSelectPos. Tapping the row that is already chosen closes
     * the dialog and reports success without any request. Tapping the other row updates the index
     * first and sends position + 1, so row 0 sends 1 (on) and row 1 sends 2 (off).
     */
    private AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (iAcceptSelectPos == position) {
                Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
                mAlertDialog.dismiss();
            } else {
                iAcceptSelectPos = position;
                mAlertDialog.dismiss();
                updateAccept(position +1);
            }
        }
    };

    private INotifyCommon modifyListener = new INotifyCommon() {
        @Override
        public void notifyChange(int resultCode, String strMessage) {
            // On success the checkmarks are moved to iAcceptSelectPos and the stored flag is
            // toggled. On failure iAcceptSelectPos goes back to the stored flag.
            if (resultCode == 1) {
                for (int i=0; i<lUserAccept.size(); i++) {
                    Map<String, Object> mItem = lUserAccept.get(i);
                    if (iAcceptSelectPos == i) {
                        mItem.put("select", true);
                    } else {
                        mItem.put("select", false);
                    }
                    lUserAccept.set(i, mItem);
                }

                UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
                // Row 0 of lData is the push switch. Its text is read after swapAccept, so it
                // shows the toggled flag.
                Map<String, Object> mItem = lData.get(0);

                userInfo.swapAccept();
                mItem.put("state", (userInfo.getiAccept() == 1 ? "开" : "关"));
                settingAdapter.notifyDataSetChanged();
                Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
            } else {
                iAcceptSelectPos = (UserInfoDataStruct.getInstance().getiAccept() == 1 ? 0 : 1);
                Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    // 修改用户推送状态
    private void updateAccept(int iAccept) {
        // Sends the new flag (1 or 2) for the current user; the result comes back in
        // modifyListener.
        ModifyAccpetAsyncTask modifyTask = new ModifyAccpetAsyncTask(modifyListener, iAccept, Data.getUserId());
        modifyTask.execute();
    }

    // 检查更新
    private void checkUpdate() {
        loadSetting();
    }

    /**
     * Starts the settings fetch and then opens the progress dialog. settingListener dismisses that
     * dialog, so pgLoading must already hold it when the result is delivered.
     */
    private void loadSetting() {
        LoadSettingTask settingTask = new LoadSettingTask(settingListener);
        settingTask.execute();

        showUpdateProgress();
    }

    private INotifyCommon settingListener = new INotifyCommon() {
        @Override
        public void notifyChange(int resultCode, String strMessage) {
            // Closes the progress dialog opened by showUpdateProgress, whatever the outcome.
            pgLoading.dismiss();
            if (resultCode == 1) {
                SystemSettingDataStruct settingData = SystemSettingDataStruct.getInstance();
                VersionDataStruct verInfo = settingData.getVersionInfo();
                // Hands the fetched version code, download URL, description and force flag to
                // UpdateManager, whose checkUpdate decides whether an update is offered.
                UpdateManager updateManager = new UpdateManager(mContext, verInfo.getVersionCode(), verInfo.getStrVersionUrl(), verInfo.getVersionDesc(), verInfo.getForce(), 0);
                LogUtil.i(verInfo.toString());
                updateManager.setUpdateListener(updateListener);
                try {
                    // A true result means UpdateManager has taken over, so no toast is shown here;
                    // false means the installed version is current. An exception skips both
                    // returns and reaches the failure toast below, as does any resultCode other
                    // than 1.
                    if (updateManager.checkUpdate()) {
                        return;
                    } else {
                        Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                }
            }
            Toast.makeText(mContext, "更新失败，请重试", Toast.LENGTH_SHORT).show();
        }
    };

    private void showUpdateProgress() {
        // A new dialog is created on every check, so pgLoading always refers to the one opened by
        // the latest loadSetting call.
        pgLoading = new CustomProgressDialog(mContext, "正在检测...");
        pgLoading.show();
    }

    /**
     * Only download errors reach the user; start, cancel and finish need no action here.
     */
    private UpdateManager.UpdateListener updateListener = new UpdateManager.UpdateListener() {
        @Override
        public void onStartUpdate() {
        }

        @Override
        public void onCancelUpdate() {
        }

        @Override
        public void onFinishUpdate() {
        }

        @Override
        public void onDownloadError() {
            Toast.makeText(mContext, "下载失败，请重试！", Toast.LENGTH_SHORT).show();
        }
    };

    // 跳转至意见反馈
    private void startFeedback() {
        Intent intent = new Intent();
        intent.setClass(mContext, MyFeedbackActivity.class);
        startActivity(intent);
    }

    // 跳转至关于我们
    private void startAboutActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, MyAboutInfoActivity.class);
        startActivity(intent);
    }

    private void resetXList(XListView1 mListView, Boolean bUpdateTime) {
        // Stops both the refresh indicator and the load-more indicator so the list is back at
        // rest.
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    // 根据网路状态更新List界面
    private void updateUserInfo() {
        // Swaps the list for the progress view while user info loads. loadUserListener shows the
        // list again whatever the result.
        lvSettingContent.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
        GetUserInfoAsyncTask getUserInfo = new GetUserInfoAsyncTask(loadUserListener);
        getUserInfo.execute();
    }

    private INotifyCommon loadUserListener = new INotifyCommon() {
        @Override
        public void notifyChange(int resultCode, String strMessage) {
            // A resultCode of 1 redraws the rows and 99 shows the offline panel, whose tap retries
            // through updateUserInfo; any other code just hides that panel. lData is not rebuilt
            // here, so the row maps keep the texts that formListData wrote.
            if (resultCode == 1) {
                settingAdapter.notifyDataSetChanged();
                settingAdapter.notifyDataSetInvalidated();
                linearOffline.setVisibility(View.GONE);
            } else if (resultCode == 99) {
                linearOffline.setVisibility(View.VISIBLE);
            } else {
                linearOffline.setVisibility(View.GONE);
            }
            // Runs for every result, so the list never stays hidden behind the progress view.
            lvSettingContent.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);

            resetXList(lvSettingContent, true);
        }
    };

    // 获取推送内容
    private void updateStatus() {
        // The result arrives in stateListener, which drops any resultCode other than 1 without a
        // message.
        ApplyMyStateAsyncTask stateTask = new ApplyMyStateAsyncTask(stateListener);
        stateTask.execute();
    }

    // 获取推送状态提醒
    private INotifyMyState stateListener = new INotifyMyState() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, Map<String, Object> mNewState) {
            if (resultCode == 1) {
                updateView(mNewState);
            }
        }
    };

    // 显示推送标识
    private void updateView(Map<String, Object> mNewState) {
        // Both keys must hold Integer values; a missing key fails when its null is unboxed.
        int iNewFriend = (Integer) mNewState.get("friend_apply");
        int iNewTeamApply = (Integer) mNewState.get("team_apply");

        // The counts are stored in the app-wide globalState rather than in lData. The redraw below
        // is all that this class does with them.
        yqtuiApplication.globalState.iNewFriend = iNewFriend;
        yqtuiApplication.globalState.iNewTeamApply = iNewTeamApply;

        // lData is null before the first initFragment, which creates settingAdapter right after
        // it. So this check also covers the adapter.
        if (lData != null) {
            settingAdapter.notifyDataSetChanged();
        }
    }

    // 去除推广中心标识
    private void clearSpreadState() {
        Map<String, Object> mItem = lData.get(2);
        // The map is edited in place. The adapter reads the same map, so notifyDataSetChanged is
        // enough to redraw it.
        mItem.put("notice", false);
        settingAdapter.notifyDataSetChanged();
    }

    // 去除下载中心标识
    private void clearDownloadState() {
        // The global flag is cleared first and then copied into the row's notice, so the row and
        // the flag agree.
        yqtuiApplication.bNewDownload = false;

        Map<String, Object> mItem = lData.get(2);
        mItem.put("notice", yqtuiApplication.bNewDownload);
        lData.set(2, mItem);

        settingAdapter.notifyDataSetChanged();
    }

    // 去除任务标识
    private void clearTaskState() {
        Map<String, Object> mItem = lData.get(4);
        mItem.put("notice", false);
        lData.set(4, mItem);

        settingAdapter.notifyDataSetChanged();
    }

    // 去除消息标识
    private void clearMessageState() {
        // lData is still null if the clear broadcast comes before initFragment, and its four rows
        // have none at index 4.
        if (lData != null && lData.size() > 4) {
            Map<String, Object> mItem = lData.get(4);
            mItem.put("notice", false);
            lData.set(4, mItem);

            settingAdapter.notifyDataSetChanged();
        }
    }

    // 去除更新检查标志
    private void clearUpdateState() {
        Map<String, Object> mItem = lData.get(2);
        mItem.put("notice", false);
        lData.set(2, mItem);

        settingAdapter.notifyDataSetChanged();
    }

    // 跳转至充值页面
    private void startChargeActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, MyChargeActivity.class);
        startActivity(intent);
    }

    // 跳转至好友列表页面
    private void startFriendListActivity() {
        IntentOpre.startFriendsList(getActivity());
    }

    // 跳转至邀请好友页面
    private void startShareActivity() {
        UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
        Intent intent = new Intent();
        intent.setClass(mContext, WebContentActivity.class);
        intent.putExtra("title", "邀请好友");
        // The page address is built per user by appending the user's code to the share URL prefix.
        intent.putExtra("url", Constants.MY_SHARE_URL + userInfo.getUserCode());
        intent.putExtra("control", false);
        intent.putExtra("share", false);

        startActivity(intent);
    }

    // 跳转至身份认证页面
    private void startAuthActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, MyAuthActivity.class);
        startActivity(intent);
    }

    // 跳转至推广中心页面
    private void startSpreadActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, MySpreadActivity.class);
        startActivity(intent);
    }

    // 跳转至金流页面
    private void startGoldFlowActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, MyGoldFlowActivity.class);
        startActivity(intent);
    }

    // 跳转至下载中心页面
    private void startDownloadActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, MyDownloadActivity.class);
        startActivity(intent);
    }

    // 跳转至任务中心界面
    private void startTaskActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, MyTaskActivity.class);
        startActivity(intent);
    }

    // 跳转至消息中心界面
    private void startMessageActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, MyMessageActivity.class);
        startActivity(intent);
    }

    // 跳转至设置界面
    private void startSettingActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, MySettingActivity.class);
        startActivity(intent);
    }

    // 接收信息改变的通知
    private void initReceiver() {
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dstore.new.message");  // 获取信息标志通知
        filter.addAction("com.dstore.clear.message"); // 清除信息标志通知
        // Registers the receiver on mContext, the host activity, and onDestroy unregisters it
        // through the same context.
        mContext.registerReceiver(receiveBroadCast, filter);
    }

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            // A new-message broadcast refetches the badge counts; a clear-message broadcast
            // removes the notice through clearMessageState.
            if (strAction.equals("com.dstore.new.message")) {
                updateStatus();
            } else if (strAction.equals("com.dstore.clear.message")) {
                clearMessageState();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and the reset below make the unregister run only once; unregistering a
        // receiver that is no longer registered throws.
        if (receiveBroadCast != null) {
            mContext.unregisterReceiver(receiveBroadCast);
            receiveBroadCast = null;
        }
    }

    // 收入事件
    public void onEvent(IncomeExpensesEvent event) {
        // A push can come before the My tab was first opened: there is no list yet.
        if (lData == null) {
            return;
        }
        // Types 1 and 3 only redraw the rows. Type 2 also refetches user info, which hides the
        // list until loadUserListener answers. Any other type is ignored.
        switch (event.getType()) {
            case 1:
                settingAdapter.notifyDataSetChanged();
                settingAdapter.notifyDataSetInvalidated();
                break;
            case 2:
                updateUserInfo();
                settingAdapter.notifyDataSetInvalidated();
                break;
            case 3:
                settingAdapter.notifyDataSetChanged();
                settingAdapter.notifyDataSetInvalidated();
                break;
        }
    }

    // 认证事件
    public void onEvent(AuthSucceed event) {
        // A push can come before the My tab was first opened: there is no list yet.
        if (lData == null) {
            return;
        }
        // A credit type of -1 leaves the list as it is; any other value redraws it.
        if (event.getiCreditType() != -1) {
            settingAdapter.notifyDataSetChanged();
            settingAdapter.notifyDataSetInvalidated();
        }
    }

    public void onEvent(RelieveKidEvent event) {
        // A push can come before the My tab was first opened: there is no list yet.
        if (lData == null) {
            return;
        }
        // Responds with a full user-info reload rather than a plain redraw, so the list is hidden
        // behind the progress view until the fetch ends.
        updateUserInfo();
    }

    public void onEvent(UpdateUserHead event) {
        // Guards on settingAdapter instead of lData. initFragment sets both in the same block, so
        // the effect is the same.
        if (settingAdapter == null) {
            return;
        }
        settingAdapter.notifyDataSetInvalidated();
    }
}
