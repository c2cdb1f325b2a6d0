/*
 * The first request passes type 1 and sort 0 to LoadVerifyGroupDataListAsyncTask, and each further
 * request passes type 2 with the sort of the last row held. renderDetail keeps the first non-empty
 * result in groupListData and builds the adapter on its lData, and loadMoreListener appends to
 * that same list, so loading more depends on renderDetail having run first. Header texts come from
 * each first-request result, except the owner name, which comes from the intent.
 */
package com.oblevik.yqtui.team.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.team.adapter.VerifyGroupDataListAdapter;
import com.oblevik.yqtui.team.bean.VerifyGroupDataListDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifyGroupDataListList;
import com.oblevik.yqtui.team.task.LoadVerifyGroupDataListAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;
import com.oblevik.yqtui.yqtuiApplication;

/**
 * Shows a team's totals and a paged member list. Page 1 is requested on open and on retry, the
 * next rows from the list's footer.
 */
public class VerifyGroupDataListActivity extends BaseActivity {

    private LinearLayout linearContent;
    private ProgressView pgLoading;

    private Context mContext;
    private String strTeamNumber;
    /**
     * Read from the intent and shown as the owner name on every render.
     */
    private String strTeamName;

    /**
     * Null until a first result with rows arrives; its lData is the adapter's list and the source
     * of the sort for the next request.
     */
    private VerifyGroupDataListDataStruct groupListData;
    private VerifyGroupDataListAdapter dataAdapter;
    private XListView lvContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_group_data_list_activity);
        mContext = this;
        strTeamName = getIntent().getStringExtra("team_name");
        strTeamNumber = getIntent().getStringExtra("team_number");
        initView();
        loadData();
    }

    private void initView() {
        setTitle("团队数据");
        linearContent = (LinearLayout) findViewById(R.id.verify_group_data_list_content);
        pgLoading = (ProgressView) findViewById(R.id.verify_group_data_list_progress);
        pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
        lvContent = (XListView) findViewById(R.id.verify_group_data_list_data_content);
    }

    private void loadData() {
        // Type 1 with sort 0 requests the first rows; loadListener renders the result.
        LoadVerifyGroupDataListAsyncTask loadData = new LoadVerifyGroupDataListAsyncTask(loadListener, strTeamNumber, 1, 0);
        loadData.execute();
    }

    /**
     * Runs only from the footer listener, which renderDetail sets after a non-empty first result,
     * so the last row read here exists.
     */
    private void loadMore() {
        // Type 2 asks for the rows after the given sort, that of the last row held.
        int iSort = groupListData.lData.get(groupListData.lData.size() - 1).iSort;
        LoadVerifyGroupDataListAsyncTask loadMore = new LoadVerifyGroupDataListAsyncTask(loadMoreListener, strTeamNumber, 2, iSort);
        loadMore.execute();
    }

    // Appends the next rows; a page of fewer than 10 is the last. A failure shows the error view,
    // whose retry loads page 1 again.
    private INotifyGroupDataListList loadMoreListener = new INotifyGroupDataListList() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, VerifyGroupDataListDataStruct moreData) {
            // The footer stops its indicator before the result is checked, on success and failure
            // alike.
            lvContent.stopLoadMore();
            if (resultCode == 1) {
                // Appends to the list the adapter holds, so notifying it is enough to show the new
                // rows.
                groupListData.lData.addAll(moreData.lData);
                dataAdapter.notifyDataSetChanged();
                if (moreData.lData.size() < 10) {
                    lvContent.setNoMoreData(true);
                }
            } else {
                pgLoading.loadError();
            }
        }
    };

    //团队/个人数据 数据获取后的回调
    private INotifyGroupDataListList loadListener = new INotifyGroupDataListList() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, VerifyGroupDataListDataStruct groupListData) {
            // On success the progress view is dismissed before rendering; the parameter shadows
            // the field of the same name.
            if (resultCode == 1) {
                pgLoading.loadSuccess();
                renderDetail(groupListData);
            } else {
                pgLoading.loadError();
            }
        }
    };

    /**
     * Uses the argument, not the field, for the header, since the field stays null when the first
     * result has no rows.
     */
    private void renderDetail(VerifyGroupDataListDataStruct groupListData) {
        if (dataAdapter == null) {
            // A first result with rows becomes the held data; one with no rows leaves the field
            // null, shows no list and marks the footer done.
            if (groupListData.lData != null && groupListData.lData.size() > 0) {
                this.groupListData = groupListData;
                dataAdapter = new VerifyGroupDataListAdapter(mContext, this.groupListData.lData);
                lvContent.setAdapter(dataAdapter);
                lvContent.setVisibility(View.VISIBLE);
                // Pull-to-refresh is off and onRefresh is empty, so rows are only added through
                // load more.
                lvContent.setPullRefreshEnable(false);
                lvContent.setPullLoadEnable(true);
                lvContent.setXListViewListener(new XListView.IXListViewListener() {
                    @Override
                    public void onRefresh() {
                    }

                    @Override
                    public void onLoadMore() {
                        loadMore();
                    }
                });
                // Fewer than 10 rows on first load means nothing further, e.g. 6 rows close the
                // footer at once.
                if (groupListData.lData.size() < 10) {
                    lvContent.setNoMoreData(true);
                }
            } else {
                lvContent.setNoMoreData(true);
            }
        } else {
            // Once the adapter exists a new result goes through the held object's from method, and
            // the adapter redraws from its lData.
            this.groupListData.from(groupListData);
            dataAdapter.notifyDataSetChanged();
            if (groupListData.lData.size() < 10) {
                lvContent.setNoMoreData(false);
            }
        }

        linearContent.setVisibility(View.VISIBLE);
        ImageView imgThumb = (ImageView) findViewById(R.id.verify_group_data_list_data_thumb);
        yqtuiApplication.imageLoader.displayImage(groupListData.strTeamThumb, imgThumb, yqtuiApplication.options);
        TextView tvUserName = (TextView) findViewById(R.id.verify_group_data_list_data_owner);
        tvUserName.setText(strTeamName);
        TextView tvScale = (TextView) findViewById(R.id.verify_group_data_list_data_number);
        // The team scale is shown in parentheses, e.g. 12 becomes (12).
        tvScale.setText("(" + groupListData.iTeamScale + ")");
        TextView tvTotal = (TextView) findViewById(R.id.verify_group_data_list_data_count_value);
        tvTotal.setText(String.valueOf(groupListData.iTotalNum));
        TextView tvToday = (TextView) findViewById(R.id.verify_group_data_list_data_count_today);
        tvToday.setText("今日核销：" + groupListData.iTodayNum);
        TextView tvYesterday = (TextView) findViewById(R.id.verify_group_data_list_data_count_yesterday);
        tvYesterday.setText("昨日核销：" + groupListData.iYesterdayNum);

    }
}
