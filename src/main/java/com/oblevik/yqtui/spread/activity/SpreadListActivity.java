/*
 * Shows a paged list of spread items for one topic, passed in as the serialized "topic" extra,
 * whose strBoothDetail must parse as the topic id. loadData fetches the first page (sort 0, mode
 * 1), and loadMore fetches the page after the last loaded item's sort index (mode 2). Each has its
 * own listener that stops the XListView refresh and load indicators and updates the shared
 * lAppData list. bLoading keeps pull-to-refresh and load-more from overlapping. An offline banner
 * appears when a request reports no network while data is already shown.
 */
package com.oblevik.yqtui.spread.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.bean.GlobalListModuleItemDataStruct;
import com.oblevik.yqtui.spread.adapter.SpreadTopicListAdapter;
import com.oblevik.yqtui.spread.bean.SpreadListItemDataStruct;
import com.oblevik.yqtui.spread.bean.SpreadTopicDetailDataStruct;
import com.oblevik.yqtui.spread.interfaces.INotifySpreadTopicList;
import com.oblevik.yqtui.spread.task.LoadSpreadTopicDetailAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;

import java.util.ArrayList;
import java.util.List;

public class SpreadListActivity extends BaseActivity {
    private Context mContext;
    private XListView lAppList;
    private ProgressView pgLoading;
    private RelativeLayout relContainer;
    private GlobalListModuleItemDataStruct topicData;
    private int iTopicId;

    private List<SpreadListItemDataStruct> lAppData;
    private SpreadTopicListAdapter topicAdater;
    /**
     * Set by the XListView listener before a request starts and cleared by both result listeners.
     * A tap on the offline banner calls loadMore directly without setting it.
     */
    private Boolean bLoading = false;
    private LinearLayout linearOffline;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_list_activity);
        mContext = this;
        topicData = (GlobalListModuleItemDataStruct) getIntent().getSerializableExtra("topic");
        // Parsing the topic id and setting up the screen share one try block. A non-numeric
        // strBoothDetail, or a missing topic extra, shows a toast and leaves the screen with no
        // views bound and no load started.
        try {
            iTopicId = Integer.parseInt(topicData.strBoothDetail);
            lAppData = new ArrayList<SpreadListItemDataStruct>();
            initView();
            loadData();
        } catch (Exception e) {
            Toast.makeText(mContext, "类型有误", Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        initTitle();
        initContent();
    }

    private void initTitle() {
        setTitle(topicData.strBoothName);
    }


    private void initContent() {
        lAppList = (XListView) findViewById(R.id.app_list_content);
        pgLoading = (ProgressView) findViewById(R.id.app_list_progress);
        pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
        relContainer = (RelativeLayout) findViewById(R.id.app_list_content_container);

        linearOffline = (LinearLayout) findViewById(R.id.app_offline_view_content);
        // Tapping the offline banner retries by loading the next page, not by reloading from the
        // start.
        linearOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore();
            }
        });
    }

    private void showOfflineView() {
        linearOffline.setVisibility(View.VISIBLE);
        // Load-more is turned off while offline, so pulling up does not repeat the failed request.
        if (lAppList != null)
            lAppList.setPullLoadEnable(false);
    }

    private void hideOfflineView() {
        linearOffline.setVisibility(View.GONE);
    }


    private void loadData() {
        // Arguments are the topic id, a starting sort index of 0, and mode 1 for a first page.
        LoadSpreadTopicDetailAsyncTask appList = new LoadSpreadTopicDetailAsyncTask(loadListener, iTopicId, 0, 1);
        appList.execute();
    }

    private void loadMore() {//加载更多
        // The starting point is the iSortIndex of the last loaded item; for example, items with
        // indexes 30, 20, 10 give 10. With no items it falls back to 0, the same as the first
        // page.
        int iMaxSort = 0;
        if (lAppData != null && lAppData.size() > 0)
            iMaxSort = lAppData.get(lAppData.size() - 1).iSortIndex;
        LoadSpreadTopicDetailAsyncTask appList = new LoadSpreadTopicDetailAsyncTask(loadMoreListener, iTopicId, iMaxSort, 2);
        appList.execute();
    }

    private INotifySpreadTopicList loadListener = new INotifySpreadTopicList() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, SpreadTopicDetailDataStruct topicData) {
            bLoading = false;
            // Success replaces the list contents. Code 99 shows the full-screen no-network state
            // only when nothing is loaded yet; otherwise it keeps the list and shows the offline
            // banner. Other codes show the error state.
            if (resultCode == 1) {
                pgLoading.loadSuccess();
                resetXList(lAppList, true);
                renderListView(topicData);
                hideOfflineView();
            } else if (resultCode == 99) {
                if (lAppData == null || lAppData.size() == 0)
                    pgLoading.setNoNetwork();
                else
                    showOfflineView();
                resetXList(lAppList, false);
            } else {
                pgLoading.loadError();
                resetXList(lAppList, false);
                hideOfflineView();
            }
        }
    };

    private INotifySpreadTopicList loadMoreListener = new INotifySpreadTopicList() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, SpreadTopicDetailDataStruct topicData) {
            bLoading = false;
            // The indicators stop first for any outcome. A failure other than no network changes
            // nothing else, so the next pull can try again.
            resetXList(lAppList, false);
            if (resultCode == 1) {
                loadMoreList(topicData);
            } else if (resultCode == 99) {
                showOfflineView();
            }
        }
    };

    private void renderListView(SpreadTopicDetailDataStruct topicData) {
        // The first success creates the adapter over lAppData, reveals the list and installs the
        // refresh and load-more listener. Later successes from pull-to-refresh replace lAppData's
        // contents in place, so the adapter keeps the same list object.
        if (topicAdater == null) {
            lAppData.addAll(topicData.spreadList);
            topicAdater = new SpreadTopicListAdapter(mContext, lAppData, topicData.strTopicThumb, topicData.strTopicDesc);
            lAppList.setAdapter(topicAdater);
            relContainer.setVisibility(View.VISIBLE);
            lAppList.setVisibility(View.VISIBLE);
            pgLoading.setVisibility(View.GONE);
            lAppList.setPullRefreshEnable(true);
            lAppList.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    if (!bLoading) {
                        bLoading = true;
                        loadData();
                    }
                }

                @Override
                public void onLoadMore() {
                    if (!bLoading) {
                        bLoading = true;
                        loadMore();
                    }
                }
            });
        } else {
            lAppData.clear();
            lAppData.addAll(topicData.spreadList);
            topicAdater.notifyDataSetChanged();
        }
        // A page with fewer than 10 items is taken as the last page and disables load-more. For
        // example, 7 items stop paging, while 10 keep it on.
        if (topicData.spreadList.size() < 10) {
            lAppList.setPullLoadEnable(false);
            lAppList.setNoMoreData(true);
        } else {
            lAppList.setPullLoadEnable(true);
        }
    }

    private void loadMoreList(SpreadTopicDetailDataStruct topicData) {
        // Appends the new page to the shared list and refreshes the adapter created in
        // renderListView.
        lAppData.addAll(topicData.spreadList);
        topicAdater.notifyDataSetChanged();

        // Uses the same 10-item page-size check as renderListView.
        if (topicData.spreadList.size() < 10) {
            lAppList.setPullLoadEnable(false);
            lAppList.setNoMoreData(false);
        } else {
            lAppList.setPullLoadEnable(true);
        }
    }

    //停止刷新和加载
    private void resetXList(XListView mListView, Boolean bUpdateTime) {
        // Stops both indicators, since either one may be running.
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }
}
