/*
 * Shows the apps of one topic as a paged, pull-to-refresh list. onCreate reads the topic from the
 * "topic" extra and parses its strBoothDetail as the topic id. loadData fetches the first page and
 * loadMore fetches the next one, both through LoadAppTopicDetailAsyncTask. The results come back
 * to loadListener and loadMoreListener, which drive the progress view, the offline banner and the
 * list. The first successful page creates AppTopicListAdapter over lAppData, a list both classes
 * share. After that first render and on every resume, a background thread refreshes each item's
 * installed and downloaded flags and posts message 0 to redraw the rows.
 */
package com.oblevik.yqtui.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.app.adapter.AppTopicListAdapter;
import com.oblevik.yqtui.app.bean.AppListAppItemDataStruct;
import com.oblevik.yqtui.app.bean.AppTopicDetailDataStruct;
import com.oblevik.yqtui.app.interfaces.INotifyAppTopicList;
import com.oblevik.yqtui.app.task.LoadAppTopicDetailAsyncTask;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.bean.GlobalListModuleItemDataStruct;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;
import com.oblevik.yqtui.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 游戏专题详细列表
 *
 */
public class AppListActivity extends BaseActivity {
    private Context mContext;

    private XListView lAppList; //app列表
    private ProgressView pgLoading; //进度条

    private LinearLayout linearOffline;

    /**
     * Parsed from the topic's strBoothDetail and sent with every page request.
     */
    private int iTopicId;
    private RelativeLayout relContainer;
    private GlobalListModuleItemDataStruct topicData;
    private AppTopicListAdapter topicAdater;
    /**
     * Shared by reference with the adapter, so changes show after notifyDataSetChanged. A refresh
     * replaces its contents and a load-more appends to them.
     */
    private List<AppListAppItemDataStruct> lAppData;

    /**
     * Set when a pull refresh or pull load-more starts and cleared by either listener, so a second
     * gesture during a request is ignored. loadData from onCreate or retry, and loadMore from the
     * offline banner, do not set it.
     */
    private Boolean bLoading = false;
    /**
     * updateAppState returns early while this is true; handler message 0 clears it.
     */
    private Boolean bUpdate = false;
    private Handler mHandler;
    /**
     * A separate list holding the same item objects as lAppData, so flags the thread sets on items
     * show up in the adapter.
     */
    private List<AppListAppItemDataStruct> lStateData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_list_activity);
        mContext = this;
        // If the extra or its strBoothDetail is missing or not numeric, the exception is caught
        // here: a toast is shown and no view is set up or loaded.
        topicData = (GlobalListModuleItemDataStruct) getIntent().getSerializableExtra("topic");
        try{
            // For example "12" gives 12, while "abc" throws NumberFormatException.
            iTopicId = Integer.parseInt(topicData.strBoothDetail);
            // Must exist before any result arrives, since renderListView appends into it.
            lAppData = new ArrayList<>();
            initView();
            initHandler();
            loadData();
        }catch (Exception e){
            Toast.makeText(mContext, "类型有误", Toast.LENGTH_SHORT).show();
        }
    }


    private void initView(){
        initTitle();
        initContent();
    }

    private void initTitle(){
        setTitle(topicData.strBoothName);
    }

    private void initContent(){
        lAppList = (XListView) findViewById(R.id.app_list_content);
        pgLoading = (ProgressView) findViewById(R.id.app_list_progress);
        
        // The progress view's retry button reloads the first page.
        pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });

        relContainer = (RelativeLayout) findViewById(R.id.app_list_content_container);

        linearOffline = (LinearLayout) findViewById(R.id.app_offline_view_content);
        // The banner only appears after a network failure while data is already listed, so tapping
        // it asks for the next page.
        linearOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore();
            }
        });
    }

    private void initHandler(){
        // Message 0 means "item flags changed, redraw"; the state thread sends one per item.
        mHandler = new Handler() {

            @Override

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if(topicAdater != null){
                            topicAdater.notifyDataSetChanged();
                        }
                        bUpdate = false;
                        break;
                }
            }

        };
    }


    /**显示网络出错提示界面**/
    private void showOfflineView(){
        linearOffline.setVisibility(View.VISIBLE);
        if(lAppList!=null){
            // Turns off the pull-load footer while offline, leaving the banner as the retry path.
            lAppList.setPullLoadEnable(false);
        }
    }

    /**关闭网络出错提示界面**/
    private void hideOfflineView(){
        linearOffline.setVisibility(View.GONE);
    }


    /**
     * Receives first-page results: the initial load, a retry and a pull refresh.
     */
    private INotifyAppTopicList loadListener = new INotifyAppTopicList(){

        @Override
        public void notifyChange(int resultCode, String strErrMsg, AppTopicDetailDataStruct appList) {
            bLoading = false;
            // 1 is success; 99 is a network failure; any other code counts as a general load
            // error.
            if(resultCode == 1){ //成功
                pgLoading.loadSuccess();

                resetXList(lAppList, true);
                renderListView(appList);
                hideOfflineView();
            }else if(resultCode == 99){
                // If a list is already shown, it is kept and the banner is added. If nothing is
                // loaded yet, the progress view shows its no-network state.
                if(lAppData!=null && lAppData.size() != 0){
                    showOfflineView();
                }else{
                    pgLoading.setNoNetwork();
                }
                resetXList(lAppList, false);
            }else {
                pgLoading.loadError();
                resetXList(lAppList, false);
                hideOfflineView();
            }
        }

    };

    /**
     * Receives next-page results; codes other than 1 and 99 only stop the footer animation.
     */
    private INotifyAppTopicList loadMoreListener = new INotifyAppTopicList(){

        @Override
        public void notifyChange(int resultCode, String strErrMsg, AppTopicDetailDataStruct topicData) {
            bLoading = false;
            resetXList(lAppList, false);

            if(resultCode == 1){
                loadMoreList(topicData);
            }else if(resultCode == 99){
                showOfflineView();
            }
        }

    };


    private void loadData(){
        // Arguments: listener, topic id, sort cursor 0 and mode 1 for the first page.
        LoadAppTopicDetailAsyncTask appList = new LoadAppTopicDetailAsyncTask(loadListener, iTopicId, 0, 1);
        appList.execute();
    }


    private void loadMore() {
        int iMaxSort = 0;
        if(lAppData != null && lAppData.size()>0){
            // The cursor is the last loaded item's iSortIndex; if the list ends at iSortIndex 35,
            // the request carries 35. An empty list sends 0.
            iMaxSort = lAppData.get(lAppData.size()-1).iSortIndex;
        }

        LoadAppTopicDetailAsyncTask appList = new LoadAppTopicDetailAsyncTask(loadMoreListener, iTopicId, iMaxSort, 2);
        appList.execute();
    }

    private void renderListView(AppTopicDetailDataStruct topicData){
        // The first success builds the adapter and wires the pull gestures; later successes
        // replace the contents in place.
        if(topicAdater == null){
            lAppData.addAll(topicData.appList);
            topicAdater = new AppTopicListAdapter(mContext, lAppData, topicData.strTopicThumb, topicData.strTopicDesc);
            lAppList.setAdapter(topicAdater);

            pgLoading.setVisibility(View.GONE);
            relContainer.setVisibility(View.VISIBLE);
            lAppList.setVisibility(View.VISIBLE);

            lAppList.setPullRefreshEnable(true);

            lAppList.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    if(!bLoading){
                        bLoading = true;
                        loadData();
                    }
                }

                @Override
                public void onLoadMore() {
                    if(!bLoading){
                        bLoading = true;
                        loadMore();
                    }
                }
            });

            // Runs only on first render; items from later refreshes get their flags on the next
            // onResume.
            updateAppState();

        }else{
            lAppData.clear();
            lAppData.addAll(topicData.appList);
            topicAdater.notifyDataSetChanged();
        }

        // Fewer than 10 items marks the last page; for example, 7 items turns pull-load off.
        if(topicData.appList.size() < 10){
            lAppList.setPullLoadEnable(false);
            lAppList.setNoMoreData(true);
        }else{
            lAppList.setPullLoadEnable(true);
        }
    }

    private void loadMoreList(AppTopicDetailDataStruct topicData){
        // Appends without checking for items already in the list.
        lAppData.addAll(topicData.appList);
        topicAdater.notifyDataSetChanged();

        if(topicData.appList.size() < 10){
            lAppList.setPullLoadEnable(false);
            lAppList.setNoMoreData(false);
        }else{
            lAppList.setPullLoadEnable(true);
        }
    }

    private void resetXList(XListView mListView, Boolean bUpdateTime){
        // Stops both header and footer animations whichever gesture started the request.
        mListView.stopRefresh();
        mListView.stopLoadMore();

    }

    /*
    * 更新app的下载和安装状态
    * */
    private void updateAppState(){
        if(lAppData==null || lAppData.size()==0 || bUpdate){
            return;
        }

        // The thread walks this copy rather than lAppData, which the UI thread clears and appends
        // to.
        lStateData = new ArrayList<>(lAppData);
        new Thread(updateAppThread).start();
    }

    /**
     * Runs off the UI thread: it checks the installed state by package name and the downloaded
     * file for each item, then posts a redraw.
     */
    private Runnable updateAppThread = new Runnable() {
        @Override
        public void run() {
            List<AppListAppItemDataStruct> lItems = lStateData;
            for(int i = 0; i < lItems.size(); i++){
                AppListAppItemDataStruct appItem = lItems.get(i);
                appItem.bInstalled = FileUtils.checkAppExist(mContext, appItem.strAppPackageName);
                appItem.bDownloaded = FileUtils.checkFileExist(appItem.strAppPackageName);

                // One message per item; 20 items give 20 redraws, so rows update as they are
                // checked.
                mHandler.sendEmptyMessage(0);
            }
        }

    };


    @Override
    public void onResume() {
        super.onResume();

        // Rechecks the flags each time the screen returns to the front, so installs or downloads
        // made elsewhere show up.
        updateAppState();
    }

}
