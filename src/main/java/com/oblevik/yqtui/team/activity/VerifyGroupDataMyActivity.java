/*
 * Shows a header for one spread (owner nick, total count, spread name and icon) above a paged list
 * of date rows. The first page is loaded through LoadVerifyGroupMyDataAsyncTask and later pages
 * are loaded on demand. onCreate reads ids from the intent, initView binds views and refresh
 * hooks, and loadData starts the first request. Its callback replaces dData, while the load-more
 * callback appends to it. rendDetail fills the header and, on its first call, creates the adapter
 * over dData and wires load-more and item clicks, so it must run after initView. Whether more
 * pages can be pulled depends on whether the rendered row count is a multiple of ten.
 */
package com.oblevik.yqtui.team.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.event.DataUpdatePushEvent;
import com.oblevik.yqtui.team.adapter.VerifyGroupMyDateListAdapter;
import com.oblevik.yqtui.team.bean.VerifyGroupMyDataDataStruct;
import com.oblevik.yqtui.team.bean.VerifyListDateItem;
import com.oblevik.yqtui.team.interfaces.INotifyGroupMyDataList;
import com.oblevik.yqtui.team.task.LoadVerifyGroupMyDataAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;
import com.oblevik.yqtui.utils.Data;
import com.oblevik.yqtui.utils.IntentOpre;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.ArrayList;
import java.util.List;

public class VerifyGroupDataMyActivity extends BaseActivity {
    private  int iParentUserId = 0;
    private SwipeRefreshLayout sr;
    private XListView lvContent;
    private ProgressView pgLoading;
    private Context mContext;

    private VerifyGroupMyDateListAdapter myAdapter;
    private LinearLayout lvContainer;

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps reading the same list object.
     */
    public List<VerifyListDateItem> dData = new ArrayList<>();
    /**
     * Last struct stored by a full load or the first render; load-more appends each page's rows to
     * its lData so the final render follows the accumulated count.
     */
    private VerifyGroupMyDataDataStruct myData;
    private TextView tvName, tvVerifyType, tvTime , tvSpreadName;
    private ImageView spreadImg;
    private int iSpreadId;
    private RelativeLayout rlNoData;
    private int iByCode;
    private int page = 1;
    private TextView tvTotal;
    private int iTeam = 0;
    private int iUserId , iAccountType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_group_my_data_activity);
        this.mContext = this;
        // Defaults apply when an extra is missing: account type 0, spread id -1, bycode 1, team 2
        // and both user ids 0.
        iAccountType = getIntent().getIntExtra("account_type" , 0);
        iSpreadId = getIntent().getIntExtra("spread_id", -1);
        iByCode = getIntent().getIntExtra("bycode", 1);
        iTeam = getIntent().getIntExtra("team", 2);
        iUserId = getIntent().getIntExtra("user_id", 0);
        iParentUserId = getIntent().getIntExtra("parent_user_id", 0);
        // initView must run before loadData because the result callbacks touch the views it binds.
        initView();
        loadData();
    }

    private void initView() {
        // Account type 0 picks the first title and any other value picks the second; rendDetail
        // uses the same test for its name label.
        if(iAccountType==0){
            setTitle("本店数据");
        }else{
            setTitle("商户数据");
        }
        lvContainer = (LinearLayout) findViewById(R.id.verify_group_my_data_container);
        sr = (SwipeRefreshLayout) findViewById(R.id.verify_group_my_data_sr);
        sr.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright, android.R.color.holo_blue_bright);
        sr.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        lvContent = (XListView) findViewById(R.id.verify_group_my_data_content);
        // Pull-to-refresh is handled by the SwipeRefreshLayout, so the list's own pull header is
        // turned off.
        lvContent.setPullRefreshEnable(false);
        pgLoading = (ProgressView) findViewById(R.id.verify_group_my_data_progress);
        pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
        tvSpreadName = (TextView) findViewById(R.id.verify_my_spread_name);
        tvName = (TextView) findViewById(R.id.verify_my_data_name);
        spreadImg = (ImageView) findViewById(R.id.verify_detail_info_thumb);
        tvVerifyType = (TextView) findViewById(R.id.verify_my_data_type);
        rlNoData = (RelativeLayout) findViewById(R.id.rl_no_data);

    }


    private void loadData() {
        // No request is made when no user is logged in.
        if (Data.isLogin()) {
            // The last argument is the page number; a full reload always asks for page 1.
            LoadVerifyGroupMyDataAsyncTask loadData = new LoadVerifyGroupMyDataAsyncTask(loadListener, iSpreadId, iUserId,iParentUserId, iTeam , 1);
            loadData.execute();
        }
    }

    private INotifyGroupMyDataList loadListener = new INotifyGroupMyDataList() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, VerifyGroupMyDataDataStruct myData) {
            // A result code of 1 means success; any other code shows the progress view's error
            // state, from which onRetry calls loadData again.
            if (resultCode == 1) {
                pgLoading.loadSuccess();
                lvContainer.setVisibility(View.VISIBLE);
                // Cleared before refilling so a refresh replaces the rows instead of appending to
                // them.
                dData.clear();
                if (myData != null && myData.lData != null && myData.lData.size() > 0) {
                    dData.addAll(myData.lData);
                    VerifyGroupDataMyActivity.this.myData = myData;
                    rendDetail(myData, true);
                    rlNoData.setVisibility(View.GONE);
                    sr.setVisibility(View.VISIBLE);
                    lvContent.setVisibility(View.VISIBLE);
                } else if (myData != null) {
                    dData.addAll(myData.lData);
                    VerifyGroupDataMyActivity.this.myData = myData;
                    rendDetail(myData, true);
                    sr.setVisibility(View.GONE);
                    lvContent.setVisibility(View.GONE);
                    rlNoData.setVisibility(View.VISIBLE);
                }
            } else {

                pgLoading.loadError();
            }
            // Runs on success and failure alike so the swipe spinner and the list footer both
            // stop.
            sr.setRefreshing(false);
            resetXList(lvContent, true);

        }
    };

    /**
     * Pages are counted as ten rows each, rounded up: 25 rows gives ceil(2.5) = 3, so the next
     * request asks for page 4; an empty list gives 0, so the next request is page 1.
     */
    public int getCurrentPage(){
        if(dData == null || dData.size() == 0){
            return 0;
        }
        return (int)Math.ceil(dData.size()/10.0);
    }

    private void loadMoreData() {
        // Unlike loadData, this does not check the login state before requesting.
        LoadVerifyGroupMyDataAsyncTask loadMoreData = new LoadVerifyGroupMyDataAsyncTask(loadMoreListener, iSpreadId, iUserId,iParentUserId, iTeam ,getCurrentPage()+1);
        loadMoreData.execute();
    }

    private INotifyGroupMyDataList loadMoreListener = new INotifyGroupMyDataList() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, VerifyGroupMyDataDataStruct myData) {
            if (resultCode == 1) {
                pgLoading.loadSuccess();
                // A page with fewer than ten rows is rendered with bFirst true and a full page
                // with false; an empty page is also rendered with true.
                if (myData.lData != null && myData.lData.size() > 0) {
                    if (myData.lData.size() < 10) {
                        dData.addAll(myData.lData);
                        rendDetail(myData, true );
                    } else {
                        dData.addAll(myData.lData);
                        rendDetail(myData, false);
                    }
                } else {
                    rendDetail(myData, true);
                }


                // The page rows are also appended to the stored struct's lData, which is a
                // different list from dData because dData was filled by copying.
                if (myData.lData != null) {
                    VerifyGroupDataMyActivity.this.myData.lData.addAll(myData.lData);
                }
                // This render runs last with bFirst false, so the pager state follows the stored
                // struct's accumulated row count rather than the single page just received.
                rendDetail(VerifyGroupDataMyActivity.this.myData, false);
            } else {
                pgLoading.loadError();
            }
            resetXList(lvContent, false);

        }
    };


    // 列表Detail
    private void rendDetail(VerifyGroupMyDataDataStruct myData, boolean bFirst) {
        // Header fields come from the struct passed in, so each call overwrites them with that
        // response's nick, total count, spread name and icon.
        tvName.setText(iAccountType == 0 ? ("帐号: "+myData.strOwnerNick) : ("商户: "+myData.strOwnerNick));
        tvVerifyType.setText(String.valueOf(myData.iTotalCount)+"\n全部数据");
        tvSpreadName.setText(myData.strSpreadName);
        yqtuiApplication.imageLoader.displayImage(myData.strSpreadIcon, spreadImg, yqtuiApplication.options);
        // The adapter and list listeners are created once, on the first render; later renders only
        // notify the adapter, which reads dData directly.
        if (myAdapter == null) {
            lvContainer.setVisibility(View.VISIBLE);
            this.myData = myData;
            // An empty first response hides both the swipe layout and the list.
            if (this.myData.lData == null || this.myData.lData.size() <= 0) {
                sr.setVisibility(View.GONE);
                lvContent.setVisibility(View.GONE);
            }
            myAdapter = new VerifyGroupMyDateListAdapter(mContext, dData);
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
            lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position includes the list header row
                    if (dData.get(position - 1).iCount > 0) {
                        // Only rows with a positive count open the detail screen, which receives
                        // the row's time string and count plus this screen's spread, user, bycode
                        // and team values.
                        IntentOpre.startMyDataDetail(VerifyGroupDataMyActivity.this, "数据详情", dData.get(position -
                                        1).strUseTime, dData.get(position - 1).iCount, iSpreadId, iUserId,
                                iByCode, iTeam);
                    }
                }
            });
        } else {

            myAdapter.notifyDataSetChanged();
        }
        // A size that is not a multiple of ten disables load-more: 23 rows disables it, while 30
        // keeps it on. An empty list also gives remainder 0 and leaves it enabled.
        if (myData.lData.size() % 10 != 0) {
            lvContent.setPullLoadEnable(false);
            lvContent.setNoMoreData(bFirst);

        } else {
            lvContent.setPullLoadEnable(true);
        }


    }

    private void resetXList(XListView mListView, Boolean bUpdateTime) {
        // Both the refresh and load-more indicators are stopped, whichever action started.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.stopLoadMore();
    }

    /**
     * Method     重新加载数据
     *
     * @param event
     */
    public void onEvent(DataUpdatePushEvent event) {
        // Only events for the spread shown here react; the content is hidden and the progress view
        // is shown and told to reload.
        if (event.getiSpreadId() == iSpreadId) {
            lvContainer.setVisibility(View.GONE);
            pgLoading.setVisibility(View.VISIBLE);
            pgLoading.reload();
        }
    }
}
