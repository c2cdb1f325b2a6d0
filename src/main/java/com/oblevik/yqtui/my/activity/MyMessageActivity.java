/*
 * Shows the user's messages in a paged pull-to-refresh list loaded by LoadMyMessageAsyncTask.
 * onCreate starts a first-page load, and the task reports back through loadListener for a fresh
 * page or loadMoreListener for the next page. These hand the rows to initListView or
 * updateListView and then stop the list's refresh and load-more indicators. lMessageData is the
 * list the adapter holds, so every later page is written into it in place. bLoading is set when a
 * task starts and cleared in either listener, and the list's refresh and load-more callbacks check
 * it so they do not start a second task.
 */
package com.oblevik.yqtui.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.my.adapter.MyMessageAdapter;
import com.oblevik.yqtui.my.bean.MessageItemDataStruct;
import com.oblevik.yqtui.my.interfaces.INotifyMyMessage;
import com.oblevik.yqtui.my.task.LoadMyMessageAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;
import com.oblevik.yqtui.utils.IntentOpre;

import java.util.List;

public class MyMessageActivity extends BaseActivity {
    private Context mContext;
    private LinearLayout relContainer;
    private ProgressView pgLoading;//全屏Loading
    private LinearLayout linearOffline;//离线视图

    //消息
    private List<MessageItemDataStruct> lMessageData;
    private MyMessageAdapter messageAdapter;
    private XListView lvMessageContent;
    private View viewMyMessageEmpty;

    //申请
    private View btnTeamRequest;

    /**
     * Set after a task is started and cleared at the top of both listeners; only the XListView
     * callbacks read it, so retry and offline clicks can still start a load.
     */
    private Boolean bLoading = false;//是否正在加载数据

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
    }

    private void initContent() {
        //全屏Loading
        pgLoading = (ProgressView) findViewById(R.id.my_message_activity_progress);
        // Retry from the full-screen loader always reruns the first-page load, whatever request
        // failed.
        pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
        //列表
        lvMessageContent = (XListView) findViewById(R.id.my_message_activity_content);
        viewMyMessageEmpty = (View) findViewById(R.id.view_my_message_empty);
        relContainer = (LinearLayout) findViewById(R.id.my_message_activity_content_container);
        //离线视图
        linearOffline = (LinearLayout) findViewById(R.id.app_offline_view_content);
        linearOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });

        //兴趣小组相关
        btnTeamRequest = (View) findViewById(R.id.btn_team_request);
        btnTeamRequest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentOpre.startGourpRequest(mContext, 0);
            }
        });


    }

    /**
     * 显示离线视图
     */
    private void showOfflineView() {
        linearOffline.setVisibility(View.VISIBLE);
        if (lvMessageContent != null) {
            lvMessageContent.setPullLoadEnable(false);
        }
    }

    /**
     * 隐藏离线视图
     */
    private void hideOfflineView() {
        linearOffline.setVisibility(View.GONE);
    }

    /**
     * 加载最新的消息
     */
    private void loadData() {
        // Mode 1 with cursor 0 asks for the newest page; its result goes to loadListener, which
        // replaces the list contents.
        LoadMyMessageAsyncTask loadTask = new LoadMyMessageAsyncTask(loadListener, 1, 0);
        loadTask.execute();
        bLoading = true;
    }

    /**
     * 加载更多消息
     */
    private void loadMoreData() {
        // Mode 2 pages from the id of the last message shown, so lMessageData must be non-empty;
        // onLoadMore is wired only after initListView received a non-empty list.
        LoadMyMessageAsyncTask loadTask = new LoadMyMessageAsyncTask(loadMoreListener, 2, lMessageData.get(lMessageData.size() - 1).getMessageId());
        loadTask.execute();
        bLoading = true;
    }


    /**
     * 初始化消息
     */
    private void initListView(List<MessageItemDataStruct> lMessage) {
        // A null or empty first page shows the empty view in place of the list and hides the
        // loader.
        if (lMessage != null && lMessage.size() != 0) {
            // The adapter and the XListView listener are created once; later refreshes reuse the
            // same list object so the adapter sees the new rows.
            if (messageAdapter == null) {
                pgLoading.loadSuccess();
                pgLoading.setVisibility(View.GONE);
                lMessageData = lMessage;
                //适配器
                messageAdapter = new MyMessageAdapter(mContext, lMessageData);
                lvMessageContent.setAdapter(messageAdapter);
                lvMessageContent.setVisibility(View.VISIBLE);
                relContainer.setVisibility(View.VISIBLE);
                //XListView
                lvMessageContent.setXListViewListener(new XListView.IXListViewListener() {
                    @Override
                    public void onRefresh() {
                        if (!bLoading) {
                            loadData();
                        }

                    }

                    @Override
                    public void onLoadMore() {
                        if (!bLoading) {
                            loadMoreData();
                        }
                    }
                });
            } else {
                // Clearing and refilling keeps lMessageData the same instance the adapter was
                // built with, instead of assigning a new list.
                lMessageData.clear();
                lMessageData.addAll(lMessage);
                messageAdapter.notifyDataSetChanged();
            }
            //加载更多
            if (lMessage != null && lMessage.size() >= 10) {
                //启用加载更多
                lvMessageContent.setPullLoadEnable(true);
            } else {
                // A page of 10 or more rows keeps load-more enabled; fewer, for example 7, means
                // the last page was reached, so paging is switched off and the list marked as
                // having no more data.
                lvMessageContent.setPullLoadEnable(false);
                lvMessageContent.setNoMoreData(true);
            }
        } else {
            lvMessageContent.setVisibility(View.GONE);
            viewMyMessageEmpty.setVisibility(View.VISIBLE);
            pgLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 用于监听消息数据加载完成的消息
     */
    private INotifyMyMessage loadListener = new INotifyMyMessage() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, List<MessageItemDataStruct> lMessage) {
            bLoading = false;
            // resultCode 1 is success and 99 is no network; any other code puts the full-screen
            // loader into its error state.
            if (resultCode == 1) {
                initListView(lMessage);
                hideOfflineView();
            } else if (resultCode == 99) {//无网络
                // With nothing shown yet the full-screen loader shows its no-network state; with
                // rows already listed they stay visible and the offline view appears.
                if (lMessageData == null || lMessageData.size() == 0) {
                    pgLoading.setNoNetwork();
                } else {
                    showOfflineView();
                }
                resetXList(lvMessageContent, false);
            } else {
                pgLoading.loadError();
            }
            resetXList(lvMessageContent, false);
        }
    };

    /**
     * 用于监听更多消息数据加载完成的消息
     */
    private INotifyMyMessage loadMoreListener = new INotifyMyMessage() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, List<MessageItemDataStruct> lMessage) {
            bLoading = false;
            if (resultCode == 1) {
                // Only success and no network are handled; other codes leave the list as it was.
                updateListView(lMessage);
            } else if (resultCode == 99) {//无网络
                showOfflineView();
            }
            resetXList(lvMessageContent, false);
        }
    };

    /**
     * 增加数据
     */
    private void updateListView(List<MessageItemDataStruct> lMessage) {
        if (lMessage != null && lMessage.size() > 0) {
            //加载更多
            if (lMessage.size() < 10) {
                // A short page, for example 4 rows, ends paging; a page of 10 or more keeps
                // load-more enabled for the next request.
                lvMessageContent.setPullLoadEnable(false);
                lvMessageContent.setNoMoreData(false);
            } else {//启用加载更多
                lvMessageContent.setPullLoadEnable(true);
            }
            //刷新适配器数据
            lMessageData.addAll(lMessage);
            // The new rows were appended after the existing ones in the shared list, so notifying
            // the adapter is enough to show them.
            messageAdapter.notifyDataSetChanged();
        } else {
            viewMyMessageEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭加载中
     *
     * @param mListView
     * @param bUpdateTime
     */
    private void resetXList(XListView mListView, Boolean bUpdateTime) {

        // Both indicators are stopped whichever operation ran; bUpdateTime is not read.
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }


}
