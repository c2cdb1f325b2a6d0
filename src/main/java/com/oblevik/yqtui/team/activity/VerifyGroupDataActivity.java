/*
 * Loads one team's verification data through LoadVerifyGroupDataAsyncTask, fills a header of
 * totals, status and icon, and pages member rows into an XListView in steps of 10. Opening, retry
 * and pull-to-refresh ask for page 1 through loadListener, and the footer asks for the next page
 * through loadMoreListener. Both callbacks feed the shared myData, whose lData is the list the
 * adapter was built on, so rows change in that list in place and rendDetail redraws after its
 * first call. rendDetail also decides from the row count whether the footer may load more.
 */
package com.oblevik.yqtui.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.team.adapter.VerifyGroupDataAdapter;
import com.oblevik.yqtui.team.bean.VerifyGroupDataDataStruct;
import com.oblevik.yqtui.team.bean.VerifyGroupDataItemDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifyGroupDataList;
import com.oblevik.yqtui.team.task.LoadVerifyGroupDataAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;

public class VerifyGroupDataActivity extends BaseActivity {

    private TextView tvVerifyToday;
    private TextView tvVerifyTotal;
    private TextView tvSpreadName;
    private TextView tvSpreadStatus;
    private TextView tvSpreadOwner;
    private TextView tvTeamScale;
    private TextView tvTodayValue;
    private XListView lvContent;
    private ProgressView pgLoading;
    private View lvContainer;
    private VerifyGroupDataAdapter dataAdapter;
    private ImageView imgIconAddress;

    private Context mContext;

    private String strTeamNumber;
    /**
     * Set by the first successful page-1 result and kept after that; its lData backs the adapter,
     * so later results are copied into it rather than replacing it.
     */
    private VerifyGroupDataDataStruct myData;
    private List<VerifyGroupDataItemDataStruct> lData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_group_data_activity);
        mContext = this;
        strTeamNumber = getIntent().getStringExtra("team_number");
        // Views must be found before loadData, because the callbacks and the retry listener use
        // them.
        initView();
        loadData();
    }

    private void initView() {
        setTitle("团队数据");
        lvContent = (XListView) findViewById(R.id.verify_group_data_content);
        pgLoading = (ProgressView) findViewById(R.id.verify_group_data_progress);
        pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
            public void onRetry() {
                loadData();
            }
        });

        lvContainer = findViewById(R.id.verify_group_data_detail);

        tvVerifyToday = (TextView) findViewById(R.id.verify_group_data_today);
        tvVerifyTotal = (TextView) findViewById(R.id.verify_group_data_total);
        tvSpreadName = (TextView) findViewById(R.id.verify_my_spread_name);
        tvSpreadStatus = (TextView) findViewById(R.id.verify_my_spread_status);
        tvSpreadOwner = (TextView) findViewById(R.id.verify_group_data_owner);
        tvTeamScale = (TextView) findViewById(R.id.verify_group_data_team_scale);
        tvTodayValue = (TextView) findViewById(R.id.verify_group_data_team_data_title);
        imgIconAddress = (ImageView) findViewById(R.id.verify_detail_info_thumb);
    }

    private void loadData() {
        LoadVerifyGroupDataAsyncTask loadData = new LoadVerifyGroupDataAsyncTask(loadListener, strTeamNumber, 1);
        loadData.execute();
    }

    /**
     * Counts pages of 10 already held by rounding up, e.g. 23 rows give ceil(2.3) = 3 and 20 rows
     * give 2; no data gives 0, so the next request is page 1.
     */
    public int getCurrentPage() {
        if (myData == null || myData.lData.size() == 0) {
            return 0;
        } else {
            return (int) Math.ceil((double) myData.lData.size() / 10);
        }
    }

    private void loadMoreData() {
        // Asks for the page after those held, e.g. page 3 when 20 rows are loaded.
        LoadVerifyGroupDataAsyncTask loadMoreData = new LoadVerifyGroupDataAsyncTask(loadMoreListener, strTeamNumber, getCurrentPage() + 1);
        loadMoreData.execute();
    }

    private INotifyGroupDataList loadListener = new INotifyGroupDataList() {
        public void notifyChange(int resultCode, String strErrMsg, VerifyGroupDataDataStruct groupData) {
            // A result code of 1 is success; anything else shows the error view, whose retry calls
            // loadData again.
            if (resultCode == 1) {
                if (groupData == null) {
                    pgLoading.setNoData();
                } else {
                    if (groupData != null && myData == null) {
                        myData = groupData;
                        rendDetail(false);
                    } else if (groupData != null && myData != null) {
                        // A refresh clears and refills the held list instead of assigning
                        // groupData, so the adapter and myData keep sharing one list; header texts
                        // stay as first set, since rendDetail fills them only once.
                        myData.lData.clear();
                        myData.lData.addAll(groupData.lData);
                        rendDetail(false);
                    }
                }

            } else {
                pgLoading.loadError();
            }
            // Stops whichever indicator started this load, refresh or load-more, whatever the
            // result.
            resetXList(lvContent, false);
        }
    };

    private INotifyGroupDataList loadMoreListener = new INotifyGroupDataList() {
        public void notifyChange(int resultCode, String strErrMsg, VerifyGroupDataDataStruct groupData) {
            if (resultCode == 1) {
                pgLoading.loadSuccess();
                // A short or empty page passes true, so rendDetail can mark the footer finished
                // when the count is not a multiple of 10.
                if (groupData.lData != null && groupData.lData.size() > 0) {
                    if (groupData.lData.size() < 10) {
                        myData.lData.addAll(groupData.lData);
                        rendDetail(true);
                    } else {
                        myData.lData.addAll(groupData.lData);
                        rendDetail(false);
                    }
                } else {
                    rendDetail(true);
                }
            } else {
                pgLoading.loadError();
            }
            resetXList(lvContent, false);
        }
    };

    /**
     * bFirst is true only from load-more after a short or empty page, and reaches setNoMoreData
     * only when the row count shows no further page.
     */
    private void rendDetail(boolean bFirst) {
        // The first call, with no adapter yet, fills the header, shows the list and wires its
        // listeners; later calls only redraw rows.
        if (dataAdapter == null) {
            tvVerifyTotal.setText(myData.iVerifyTotal + "\n全部数据");
            if (myData.iByCode != 1) {
                tvTodayValue.setText("新增数据");
                tvVerifyToday.setText(myData.iVerifyToday + "\n新增数据");
            } else {
                tvTodayValue.setText("今日数据");
                tvVerifyToday.setText(myData.iVerifyToday + "\n今日数据");
            }
            tvSpreadName.setText(myData.strSpreadName);
            tvSpreadOwner.setText("负责人：" + myData.strOwnerNick);
            // Status 1 reads pending review, 2 in progress, 3 not passed, and any other value
            // ended.
            if (myData.iSpreadStatus == 1) {
                tvSpreadStatus.setText("待审核");
            } else if (myData.iSpreadStatus == 2) {
                tvSpreadStatus.setText("进行中");
            } else if (myData.iSpreadStatus == 3) {
                tvSpreadStatus.setText("未通过");
            } else {
                tvSpreadStatus.setText("已结束");
            }

            yqtuiApplication.imageLoader.displayImage(myData.strSpreadIcon, imgIconAddress, yqtuiApplication.options);

            lvContainer.setVisibility(View.VISIBLE);
            // The adapter gets myData.lData itself, which is why the callbacks change that list in
            // place.
            dataAdapter = new VerifyGroupDataAdapter(mContext, myData.lData,myData.iChildCount);
            lvContent.setAdapter(dataAdapter);
            lvContent.setVisibility(View.VISIBLE);
            lvContent.setPullRefreshEnable(true);
            lvContent.setPullRefreshEnable(true);

            lvContent.setXListViewListener(new XListView.IXListViewListener() {
                public void onRefresh() {
                    loadData();
                }

                public void onLoadMore() {
                    loadMoreData();
                }
            });
            lvContent.setAdapter(dataAdapter);
            pgLoading.loadSuccess();
            lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, VerifyGroupDataMyActivity.class);
                    intent.putExtra("bycode", myData.iByCode);
                    intent.putExtra("spread_id", myData.iSpreadId);
                    // List positions run one ahead of lData indices, so position 1 opens the first
                    // row.
                    intent.putExtra("user_id", myData.lData.get(i - 1).iUserId);
                    intent.putExtra("is_team", true);
                    startActivity(intent);
                }
            });
        } else {
            dataAdapter.notifyDataSetChanged();
        }
        // A count not divisible by 10 means the last page was short: 23 rows turn loading off,
        // while 20 rows leave it on.
        if (myData.lData.size() % 10 != 0) {
            lvContent.setPullLoadEnable(false);
            lvContent.setNoMoreData(bFirst);
        } else {
            lvContent.setPullLoadEnable(true);
        }

    }

    /**
     * Called at the end of both callbacks so the list leaves its refreshing or loading state on
     * success and failure alike.
     */
    private void resetXList(XListView mListView, Boolean bUpdateTime) {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }
}
