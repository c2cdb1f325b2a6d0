/*
 * Shows the user's gold flow records in a pull-to-refresh list that loads older records page by
 * page. The first load and each refresh call LoadGoldFlowAsyncTask with mode 1 and time 0 and
 * report to loadListener, which rebuilds the adapter. Load-more calls mode 2 with the create time
 * of the last held record and reports to loadMoreListener, which appends to lData. Result code 1
 * is success and 99 is treated as no network. With nothing held, the whole screen shows the
 * no-network state; with records held, an offline bar appears over the list.
 */
package com.oblevik.yqtui.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.my.adapter.MyGoldFlowAdapter;
import com.oblevik.yqtui.my.bean.MyGoldFowItemDataStruct;
import com.oblevik.yqtui.my.interfaces.INotifyGoldFlow;
import com.oblevik.yqtui.my.task.LoadGoldFlowAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;

import java.util.List;

public class MyGoldFlowActivity extends BaseActivity {
	private XListView lvContent;
	private Context mContext;
	private MyGoldFlowAdapter flowAdapter;
	private ProgressView pgLoading;
	/**
	 * Offline bar shown while records are held; tapping it reloads from the start.
	 */
	private LinearLayout linearOffline;
	
	private RelativeLayout relContainer;
	
	private List<MyGoldFowItemDataStruct> lData;	//	流水的数据
	
	private Boolean bLoading = false; 				//	列表的加载状态
	
	@Override
	public void onCreate(Bundle savedInstanceStates){
		super.onCreate(savedInstanceStates);
		setContentView( R.layout.my_gold_flow_activity );
		mContext = this;
		
		initView();
		loadData();
	}
	
	private void initView(){
		initTitle();
		initContent();
	}
	
	private void initTitle(){
		setTitle( getString( R.string.my_gold_flow_title ) );
	}
	
	private void initContent(){
		lvContent = (XListView)findViewById( R.id.my_gold_flow_content );
		pgLoading = (ProgressView)findViewById( R.id.my_gold_flow_progress );
		pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {			
			@Override
			public void onRetry() {
				loadData();
			}
		});
		relContainer = (RelativeLayout)findViewById( R.id.my_gold_flow_content_container );
		
		linearOffline = (LinearLayout)findViewById( R.id.app_offline_view_content );
		linearOffline.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				loadData();
			}
		});
	}
	
	private void showOfflineView(){
		linearOffline.setVisibility(View.VISIBLE);
		if( lvContent != null ){
			// Load-more is switched off while offline; only a refresh or a tap on the bar starts
			// loading again.
			lvContent.setPullLoadEnable(false);
		}
	}
	
	private void hideOfflineView(){
		linearOffline.setVisibility(View.GONE);
	}
	
	private void loadData(){
		// Uses mode 1 and time 0, unlike loadMoreData, which sends mode 2 and a record time. This
		// call serves start-up, retry, refresh and the offline bar.
		LoadGoldFlowAsyncTask loadTask = new LoadGoldFlowAsyncTask(loadListener, 1, 0L);
		loadTask.execute();
	}
	
	private INotifyGoldFlow loadListener = new INotifyGoldFlow(){
		@Override
		public void notifyChange(int resultCode, String strErrMsg, List<MyGoldFowItemDataStruct> lFlow) {
			// Cleared first on every outcome so the next pull can start a new request.
			bLoading = false;
			if( resultCode == 1 ){
				if( lFlow != null && lFlow.size() != 0 ){
					pgLoading.loadSuccess();
					pgLoading.setVisibility(View.GONE);
					
					initListView(lFlow);
					// Also ends the pull-to-refresh animation when a refresh triggered this load.
					resetXList(lvContent,true);
				}else{
					pgLoading.setNoData();
				}
				hideOfflineView();
				
			}else if( resultCode == 99 ){
				// lData is null before the first successful load; that case gets the full-screen
				// no-network state instead of the bar.
				if( lData == null || lData.size() == 0 ){
					pgLoading.setNoNetwork();
				}else{
					showOfflineView();
				}
				
				resetXList(lvContent,false);
			}else{
				pgLoading.loadError();
				resetXList(lvContent,false);
				hideOfflineView();
			}
		}
	};
	
	private INotifyGoldFlow loadMoreListener = new INotifyGoldFlow(){
		@Override
		public void notifyChange(int resultCode, String strErrMsg, List<MyGoldFowItemDataStruct> lFlow) {
			bLoading = false;
			if( resultCode == 1 ){
				updateListView(lFlow);
			}else if( resultCode == 99 ){
				showOfflineView();
			}
			
			resetXList(lvContent,false);
		}
	};
	
	private void loadMoreData(){
		// Pages by cursor, not by number: the last held record's create time tells the task where
		// to continue. lData is non-empty here because the load-more listener is only installed by
		// initListView, which only gets non-empty lists.
		LoadGoldFlowAsyncTask loadTask = new LoadGoldFlowAsyncTask(loadMoreListener, 2, lData.get(lData.size()-1).getCreateTime());
		loadTask.execute();
	}
	
	private void initListView( List<MyGoldFowItemDataStruct> lFlow ){
		// A refresh builds a new adapter and replaces lData with the new list, which drops pages
		// appended earlier.
		flowAdapter = new MyGoldFlowAdapter(mContext,lFlow);
		lData = lFlow;
		
		lvContent.setVisibility(View.VISIBLE);
		relContainer.setVisibility(View.VISIBLE);
		lvContent.setAdapter(flowAdapter);
		
		lvContent.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Set before starting, so further pulls or load-more requests are ignored until a
				// listener clears the flag.
				if( bLoading == false ){
					bLoading = true;
					loadData();
				}
			}
			
			@Override
			public void onLoadMore() {
				if( bLoading == false ){
					bLoading = true;
					loadMoreData();
				}
			}
		});
		
		// Fewer than 10 records means there is no further page, so load-more is disabled and the
		// end marker is shown.
		if( lFlow.size() < 10 ){
			lvContent.setPullLoadEnable(false);
			lvContent.setNoMoreData(true);
		}else{
			lvContent.setPullLoadEnable(true);
		}
	}
	
	private void updateListView( List<MyGoldFowItemDataStruct> lFlow ){
		lData.addAll(lFlow);
		flowAdapter.notifyDataSetChanged();
		
		// The same 10-record rule applies to appended pages: a short page stops further loading.
		if( lFlow.size() < 10 ){
			lvContent.setPullLoadEnable(false);
			lvContent.setNoMoreData(false);
		}
	}
	
	private void resetXList(XListView mListView,Boolean bUpdateTime){
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
}
