/*
 * Shows locally stored MyMessage records in a single unpaged list, with a clear action and a
 * notice-count badge. onCreate fills the badge from the application's notice count and starts
 * LoadMyMessageDataAsyncTask, whose result arrives in loadListener and goes to initListView.
 * Showing the list also resets the cached unread count for the current user and posts
 * NewMessageEvent so other subscribers can update. The clear button hides the list and runs
 * ClearMessageAsyncTask, and onEvent handles a NoticeRequestEvent of type 2 by zeroing the notice
 * count and the badge.
 */
package com.oblevik.yqtui.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.event.NewMessageEvent;
import com.oblevik.yqtui.greendao.MyMessage;
import com.oblevik.yqtui.my.adapter.MyMessageDateAdapter;
import com.oblevik.yqtui.my.event.NoticeRequestEvent;
import com.oblevik.yqtui.my.interfaces.INotifyMyMessageDate;
import com.oblevik.yqtui.my.task.ClearMessageAsyncTask;
import com.oblevik.yqtui.my.task.LoadMyMessageDataAsyncTask;
import com.oblevik.yqtui.ui.BadgeView;
import com.oblevik.yqtui.ui.XListView;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.utils.Data;
import com.oblevik.yqtui.utils.IntentOpre;
import com.oblevik.yqtui.yqtuiApplication;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyMessageDateActivity extends BaseActivity {
    private Context mContext;
    private LinearLayout relContainer;
    private LinearLayout linearOffline;//离线视图

    //消息
    private List<MyMessage> lMessageData;
    private MyMessageDateAdapter messageAdapter;
    private XListView lvMessageContent;
    private LinearLayout viewMyMessageEmpty;
    private TextView tvRight;//右侧文字

    //申请
    private View btnTeamRequest;
    private BadgeView bv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_message_activity);
        mContext = this;
        initView();
        loadData();
    }

    private void initView() {
        initTitle();
        initContent();
    }

    private void initTitle() {
        //标题
        this.setTitle(getString(R.string.my_message_title));
        //右上角按钮
        tvRight = (TextView) findViewById(R.id.app_title_right);
        // Clearing hides both the list and the empty view at once, before the background task
        // runs; the list is not reloaded here.
        tvRight.setText("清空");
        tvRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //隐藏界面上的消息数据
                lvMessageContent.setVisibility(View.GONE);
                viewMyMessageEmpty.setVisibility(View.GONE);
                //清空消息数据
                ClearMessageAsyncTask clearMessageTask = new ClearMessageAsyncTask(mContext);
                clearMessageTask.execute();
            }
        });
    }

    private void initContent() {
        //列表
        lvMessageContent = (XListView) findViewById(R.id.my_message_activity_content);
        bv = (BadgeView) findViewById(R.id.bv);
        relContainer = (LinearLayout) findViewById(R.id.my_message_activity_content_container);
        viewMyMessageEmpty = (LinearLayout) findViewById(R.id.view_my_message_empty);
        //离线视图
        linearOffline = (LinearLayout) findViewById(R.id.app_offline_view_content);
        // The offline view is hidden at start and nothing in this screen shows it again.
        linearOffline.setVisibility(View.GONE);

        //兴趣小组相关
        btnTeamRequest = (View) findViewById(R.id.btn_team_request);
        btnTeamRequest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentOpre.startGourpRequest(mContext, 0);
            }
        });

        //显示消息数
        int iCount = yqtuiApplication.getiNoticeNumber();
        if (iCount > 0) {
            bv.setVisibility(View.VISIBLE);
            bv.setText(iCount + "");
        } else {
            bv.setVisibility(View.GONE);
        }
    }

    /**
     * 加载最新的消息
     */
    private void loadData() {
        // Mode 1 with cursor 0, plus a context for the task; the result is handled by
        // loadListener.
        LoadMyMessageDataAsyncTask loadDateTask = new LoadMyMessageDataAsyncTask(loadListener, 1, 0, mContext);
        loadDateTask.execute();
    }


    /**
     * 初始化消息
     */
    private void initListView(List<MyMessage> lMessage) {
        //清空未读消息数量
        BasicCache basicCache = BasicCache.getInstance(mContext);
        // The key joins a fixed prefix with the user's phone, so each signed-in user keeps a
        // separate unread count; it is set to 0 because the messages are now on screen.
        basicCache.WriteSharedPreferences("CACHE_USER_UNREAD_MESSAGE_NUM" + Data.getUserInfo().getUserPhone(), 0);
        EventBus.getDefault().post(new NewMessageEvent());
        lMessageData = lMessage;
        //适配器
        messageAdapter = new MyMessageDateAdapter(mContext, lMessageData);
        lvMessageContent.setAdapter(messageAdapter);
        lvMessageContent.setVisibility(View.VISIBLE);
        relContainer.setVisibility(View.VISIBLE);
        //XListView
        lvMessageContent.setPullLoadEnable(false);
        lvMessageContent.setPullRefreshEnable(false);
        lvMessageContent.setNoMoreData(true);
        //数据
        if (lMessage == null || lMessage.size() <= 0) {
            viewMyMessageEmpty.setVisibility(View.GONE);
            lvMessageContent.setVisibility(View.GONE);
        }

        if (lMessage == null || lMessage.size() <= 0) {
            viewMyMessageEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 用于监听消息数据加载完成的消息
     */
    private INotifyMyMessageDate loadListener = new INotifyMyMessageDate() {
        @Override
        public void notifyChange(List<MyMessage> lMessage) {
            initListView(lMessage);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * EventBus delivers events to this method by its name; only type 2 is acted on, and other
     * types are ignored.
     */
    public void onEvent(NoticeRequestEvent event) {
        if (event.getType() == 2) {
            //清空
            yqtuiApplication.clearNoticeCount();
            bv.setText("0");
            // INVISIBLE keeps the badge's space in the layout, unlike the GONE used at creation.
            bv.setVisibility(View.INVISIBLE);

            EventBus.getDefault().post(new NewMessageEvent());
        }
    }
}
