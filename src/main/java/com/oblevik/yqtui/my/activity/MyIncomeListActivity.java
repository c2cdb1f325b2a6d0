/*
 * Shows a paged list of income records for one promotion entry, with its total taken from the
 * launching intent. loadData fetches a full page through incomeListener, which replaces the list
 * contents. loadMoreData asks for the next page through loadMoreListener, which appends to it.
 * Both feed initListView, which builds the adapter once over the shared list and then only
 * notifies it. It also uses list size against a page size of 10 to decide whether pull-up loading
 * stays enabled. Swipe refresh, the XListView refresh and the progress retry all go through
 * loadData.
 */
package com.oblevik.yqtui.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.my.adapter.MyIncomeListAdapter;
import com.oblevik.yqtui.my.bean.MyIncomeItem;
import com.oblevik.yqtui.my.interfaces.INotifyIncomeList;
import com.oblevik.yqtui.my.task.LoadIncomeListAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;
import com.oblevik.yqtui.utils.IntentOpre;

import java.util.ArrayList;
import java.util.List;

/**
 * 收入明细列表界面
 */
public class MyIncomeListActivity extends BaseActivity {

    //UI
    private XListView listView;
    private TextView tvIncomeTotal;
    private View viewBg;
    private SwipeRefreshLayout sr;

    //LOGIC
    private ProgressView pgLoading; // 加载页面的view
    /**
     * The same instance is handed to the adapter and is never reassigned, so clear and addAll are
     * what the list shows.
     */
    private List<MyIncomeItem> list;   // 列表记录
    private MyIncomeListAdapter myIncomeAdapter;
    private Context mContext;

    /**
     * Sent to the task and to the detail screen; nothing in this class changes it from 1.
     */
    private int type = 1;  // 类型：0全部；1收入；2支出
    /**
     * loadData always sends this value, and nothing updates it, so every full reload requests the
     * first page again.
     */
    private int page = 1;               //首次加载的页数
    private int iSpreadId = 0;          //我的推广界面单个条目中的id值
    /**
     * Displayed as passed in; it is not recomputed from the loaded rows.
     */
    private double iIncomeTotal = 0;    //总收入，用iIncomeTotal变量传进来，显示在界面。


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_income_list_activity);
        mContext = this;
        initView();
        loadData();
    }

    private void initView() {
        setTitle("收入");
        iSpreadId = getIntent().getIntExtra("spread_id", 0);
        iIncomeTotal = getIntent().getDoubleExtra("income_total", 0);

        list = new ArrayList<MyIncomeItem>();
        sr = (SwipeRefreshLayout) findViewById(R.id.verify_spread_sr);
        sr.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright, android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright);
        sr.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        viewBg = findViewById(R.id.view_bg);
        tvIncomeTotal = (TextView) findViewById(R.id.tv_income_total);
        // Concatenating the double gives text such as "总收入(元)\n120.5"; a missing extra shows
        // "0.0".
        tvIncomeTotal.setText("总收入(元)\n" + iIncomeTotal);

        listView = (XListView) findViewById(R.id.list);
        // Pull-down on the list is off, so full reloads come only from the SwipeRefreshLayout and
        // the progress retry.
        listView.setPullRefreshEnable(false);  // 只能上拉加载更多。

        pgLoading = (ProgressView) findViewById(R.id.pb);
        pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
    }

    // 页面首次加载
    private void loadData() {
        LoadIncomeListAsyncTask task = new LoadIncomeListAsyncTask(incomeListener, type, page, iSpreadId);
        task.execute();
    }

    // 上拉加载更多
    private void loadMoreData() {
        // The next page is derived from how many rows are held, e.g. 20 rows gives current page 2,
        // so page 3 is requested.
        LoadIncomeListAsyncTask task = new LoadIncomeListAsyncTask(loadMoreListener, type, getCurrentPage() + 1, iSpreadId);
        task.execute();
        // Disabled until the response arrives, so repeated pull-ups cannot request the same page
        // twice; initListView re-enables it when the last page was full.
        listView.setPullLoadEnable(false);
    }

    /**
     * Counts loaded pages assuming 10 rows per page, rounding up: 25 rows gives ceil(2.5) = 3, and
     * an empty list gives 0.
     */
    public int getCurrentPage() {
        int page = 0;
        if (list == null || list.size() == 0) {
            page = 0;
        } else {
            page = (int) Math.ceil(list.size() / 10.0);
        }
        return page;
    }

    /**
     * 初始化xlistview
     *
     * @param bFirst 传给setNoMoreData，用于没有更多数据时的显示
     */
    private void initListView(boolean bFirst) {
        // Adapter and listeners are created once, on the first successful load; later loads only
        // notify the adapter of the changed shared list.
        if (myIncomeAdapter == null) {
            myIncomeAdapter = new MyIncomeListAdapter(mContext, list);
            listView.setAdapter(myIncomeAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    IntentOpre.startMyIncomeDetails(mContext, type, list.get(position - 1).getiUserChargeLogId()); // position包含列表头部，需减1
                }
            });

            listView.setXListViewListener(new XListView.IXListViewListener() {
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
            myIncomeAdapter.notifyDataSetChanged();
        }

        // A size that is not a multiple of 10 means the last page was short, e.g. 23 rows stops
        // loading while 30 rows allows another pull-up.
        if (list != null && list.size() % 10 != 0) {  // 不能再滑
            listView.setPullLoadEnable(false);
            // bFirst is passed straight to setNoMoreData to control how the end-of-list state is
            // shown.
            listView.setNoMoreData(bFirst);
        } else {     // 能往下滑
            listView.setPullLoadEnable(true);
        }
    }

    // 数据监听
    INotifyIncomeList incomeListener = new INotifyIncomeList() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, List<MyIncomeItem> data) {
            if (resultCode == 1) {
                // An empty successful response shows the no-data state and leaves the current rows
                // in place.
                if (data != null && data.size() > 0) {
                    // Contents are replaced in place rather than by a new list, because the
                    // adapter keeps the original reference.
                    list.clear();
                    list.addAll(data);
                    pgLoading.loadSuccess();
                    pgLoading.setVisibility(View.GONE);
                    viewBg.setVisibility(View.VISIBLE);
                    initListView(true);
                } else {
                    pgLoading.setNoData();
                }
            } else {
                pgLoading.setNoNetwork();
            }

            // Runs for every outcome so the list's refresh and load-more indicators always stop;
            // the swipe spinner is stopped only here because swipe refresh triggers loadData
            // alone.
            resetXList(listView, false);
            sr.setRefreshing(false);
        }
    };

    // 加载更多监听
    INotifyIncomeList loadMoreListener = new INotifyIncomeList() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, List<MyIncomeItem> data) {
            if (resultCode == 1) {
                pgLoading.loadSuccess();
                if (data != null && data.size() > 0) {
                    // A page under 10 rows is the last one; e.g. 10 held plus 4 received gives 14,
                    // which initListView also treats as the end.
                    if (data.size() < 10) {
                        list.addAll(data);
                        initListView(true);
                    } else {
                        list.addAll(data);
                        initListView(false);
                    }
                } else {
                    // No new rows: the list is unchanged and initListView recomputes the pull-up
                    // state from its current size.
                    initListView(true);
                }
            } else {
                pgLoading.setNoNetwork();
            }

            resetXList(listView, false);
        }
    };

    // 回调处理后重置。
    private void resetXList(XListView mListView, Boolean bUpdateTime) {
        // Both are stopped because either a refresh or a load-more may be in progress when a
        // callback arrives.
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

}
