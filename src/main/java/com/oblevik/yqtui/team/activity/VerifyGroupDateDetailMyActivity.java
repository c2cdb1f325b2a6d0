/*
 * Shows detail rows for one date of a spread, with the date string and count supplied by the
 * caller. Pages of up to twenty rows are loaded through LoadVerifyGroupMyDateDetailAsyncTask.
 * onCreate reads the intent extras, initView binds views and fills the date and count labels, and
 * loadData requests page 1. Its callback replaces myData, while the load-more callback appends to
 * it. rendDetail creates the adapter over myData on its first call and otherwise only notifies it.
 * It then sets whether more pages can be pulled from whether the row count is a multiple of
 * twenty.
 */
package com.oblevik.yqtui.team.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.team.adapter.VerifyGroupMyDateDetailListAdapter;
import com.oblevik.yqtui.team.bean.VerifyListDateDetailItem;
import com.oblevik.yqtui.team.interfaces.INotifyGroupMyDataDetailList;
import com.oblevik.yqtui.team.task.LoadVerifyGroupMyDateDetailAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;
import com.oblevik.yqtui.utils.Data;

import java.util.ArrayList;
import java.util.List;

public class VerifyGroupDateDetailMyActivity extends BaseActivity {
    private SwipeRefreshLayout sr;
    private XListView lvContent;
    private TextView tvCount;
    private View container;

    private ProgressView pgLoading;
    private Context mContext;
    private VerifyGroupMyDateDetailListAdapter myAdapter;
    private int iSpreadId;
    /**
     * Date string taken from the d extra; it is shown in the header and sent with every request,
     * and it is null if the extra is absent.
     */
    private String d = "";
    private String title;
    private int iByCode;
    private int iCount;
    private int team = 1;
    private int page = 1;
    private int iUserId;
    /**
     * Backing list shared with the adapter; it is cleared or appended to in place, so the adapter
     * keeps the same list object.
     */
    private List<VerifyListDateDetailItem> myData = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_group_my_date_detail_activity);
        this.mContext = this;
        // Defaults apply when an extra is missing: spread id -1, bycode 1, count 0, team 1, user
        // id 0.
        iSpreadId = getIntent().getIntExtra("spread_id", -1);
        iByCode = getIntent().getIntExtra("bycode", 1);
        iCount = getIntent().getIntExtra("count", 0);
        d = getIntent().getStringExtra("d");
        title = getIntent().getStringExtra("title");
        team = getIntent().getIntExtra("team", 1);
        iUserId = getIntent().getIntExtra("user_id" , 0);
        initView();
        loadData();
    }

    private void initView() {
        setTitle(title);
        container = findViewById(R.id.verify_my_data_detail);
        TextView tvDate = (TextView) findViewById(R.id.verify_group_my_date);
        tvDate.setText(d);
        tvCount = (TextView) findViewById(R.id.verify_group_my_count);
        // The count shown comes from the intent, not from the loaded rows; for example, 5 is shown
        // as 5 followed by a unit suffix.
        tvCount.setText(iCount + "个");
        sr = (SwipeRefreshLayout) findViewById(R.id.verify_group_my_data_content_sr);
        sr.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright, android.R.color.holo_blue_bright);
        sr.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        lvContent = (XListView) findViewById(R.id.verify_group_my_data_content);
        pgLoading = (ProgressView) findViewById(R.id.verify_group_my_data_progress);
        pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
    }

    private void loadData() {
        // No request is made when no user is logged in.
        if (Data.isLogin()) {
            // The arguments after the two ids are page 1, the team and the date string.
            LoadVerifyGroupMyDateDetailAsyncTask loadData = new LoadVerifyGroupMyDateDetailAsyncTask(
                    loadListener, iSpreadId, iUserId, 1, team, d);
            loadData.execute();
        }
    }

    private INotifyGroupMyDataDetailList loadListener = new INotifyGroupMyDataDetailList() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, List<VerifyListDateDetailItem> data) {
            if (resultCode == 1) {
                pgLoading.loadSuccess();
                container.setVisibility(View.VISIBLE);
                // Cleared before refilling so a refresh replaces the rows; a null data list leaves
                // it empty.
                myData.clear();
                if (data != null) {
                    myData.addAll(data);
                }
                rendDetail(myData, true);
            } else {
                pgLoading.loadError();
            }
            sr.setRefreshing(false);
            resetXList(lvContent, true);
        }
    };

    /**
     * Pages are counted as twenty rows each, rounded up: 45 rows gives ceil(2.25) = 3, so
     * loadMoreData asks for page 4.
     */
    public int getCurrentPage() {
        if (myData == null || myData.size() == 0) {
            return 0;
        }
        return (int) Math.ceil(myData.size() / 20.0);
    }

    private void loadMoreData() {
        if (Data.isLogin()) {
            LoadVerifyGroupMyDateDetailAsyncTask loadMoreData = new LoadVerifyGroupMyDateDetailAsyncTask(loadMoreListener,
                    iSpreadId, iUserId,getCurrentPage()+1, team, d);
            loadMoreData.execute();
        }
    }

    private INotifyGroupMyDataDetailList loadMoreListener = new INotifyGroupMyDataDetailList() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, List<VerifyListDateDetailItem> data) {
            // A null page takes the failure branch and shows the error state.
            if (resultCode == 1 && data != null && myData != null) {
                pgLoading.loadSuccess();
                // A non-empty page is appended and rendered with bFirst false; an empty page is
                // rendered with true, which marks no more data when the total is not a multiple of
                // twenty.
                if (data != null && data.size() > 0) {
                    myData.addAll(data);
                    rendDetail(myData, false);
                } else {
                    rendDetail(myData, true);
                }
            } else {
                pgLoading.loadError();
            }
            resetXList(lvContent, false);

        }
    };

    private void rendDetail(List<VerifyListDateDetailItem> data, Boolean bFirst) {
        if (myAdapter == null) {

            // Visibility is decided only on the first render, when an empty list hides the swipe
            // layout and the list.
            sr.setVisibility(View.VISIBLE);
            lvContent.setVisibility(View.VISIBLE);
            if (data == null || data.size() <= 0) {
                sr.setVisibility(View.GONE);
                lvContent.setVisibility(View.GONE);

            }
            // The header container is shown here only when a date string was passed.
            if (d != null) {
                container.setVisibility(View.VISIBLE);
            }
            myAdapter = new VerifyGroupMyDateDetailListAdapter(VerifyGroupDateDetailMyActivity.this, data, iByCode);
            lvContent.setAdapter(myAdapter);
            lvContent.setPullRefreshEnable(false);
            lvContent.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    loadData();
                }

                @Override
                public void onLoadMore() {
                    loadMoreData();
                }
            });
        } else {

            myAdapter.notifyDataSetChanged();
        }
        // For example, 35 rows leaves remainder 15, which disables load-more and passes bFirst to
        // setNoMoreData; 40 rows keeps it enabled, and so does an empty list.
        if (data.size() % 20 != 0) {
            lvContent.setPullLoadEnable(false);
            lvContent.setNoMoreData(bFirst);

        } else {
            lvContent.setPullLoadEnable(true);
        }

    }

    private void resetXList(XListView mListView, Boolean bUpdateTime) {
        // Both indicators are stopped, whichever action started them.
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }


}
