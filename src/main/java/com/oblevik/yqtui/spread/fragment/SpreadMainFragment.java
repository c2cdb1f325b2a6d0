/*
 * Shows a paged list of spread items fetched by LoadSpreadListAsyncTask, with a progress view, a
 * swipe refresh and an offline view around it. A first load (arguments 1, 1) fills or replaces the
 * list, and a load-more (argument 2 plus the current data's sort value) appends to it. Each result
 * comes back through one of two INotifySpreadList callbacks. These update the views and pass the
 * data to initListView. The two callbacks and initListView share appListData, which the adapter
 * also holds, along with the bLoading and bMoreData flags.
 */
package com.oblevik.yqtui.spread.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.event.XieyiAuthSucced;
import com.oblevik.yqtui.global.fragment.TemplateFragment;
import com.oblevik.yqtui.spread.adapter.MainSpreadListAdapter;
import com.oblevik.yqtui.spread.bean.SpreadListDataStruct;
import com.oblevik.yqtui.spread.interfaces.INotifySpreadList;
import com.oblevik.yqtui.spread.task.LoadSpreadListAsyncTask;
import com.oblevik.yqtui.spread.ui.lib.CycleViewPager;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;

public class SpreadMainFragment extends TemplateFragment {

	private View rootView;
	private FrameLayout relContainer;
	private XListView listContent;
	private ProgressView pgLoading;
	private LinearLayout linearOffline;
	private MainSpreadListAdapter appAdapter;
	private SpreadListDataStruct appListData;
	private SwipeRefreshLayout sr;
	private CycleViewPager cycleViewPager;
	private Context mContext;
	/**
	 * Set after each task starts and cleared in either callback; only the offline view's click
	 * checks it.
	 */
	private Boolean bLoading = false;
	/**
	 * Set by initListView from the size of the latest page, and checked before onLoadMore starts a
	 * request.
	 */
	private boolean bMoreData = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_app_fragment, null);
		mContext = getActivity();
		initView();
		// The inherited bInitFragment guard makes the first load run once, even if the view is
		// created again.
		initFragment();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		relContainer = (FrameLayout) rootView.findViewById(R.id.main_app_fragment_list_container);
		listContent = (XListView) rootView.findViewById(R.id.main_app_fragment_list_content);
		// List pull-to-refresh stays off; refreshing goes through the SwipeRefreshLayout instead.
		listContent.setPullRefreshEnable(false);
		pgLoading = (ProgressView) rootView.findViewById(R.id.main_app_fragment_list_loading);
		pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {

			@Override
			public void onRetry() {
				loadSpreadData();
			}
		});
		sr = (SwipeRefreshLayout) rootView.findViewById(R.id.verify_spread_sr);
		sr.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright);
		sr.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadSpreadData();
			}

		});
		
		linearOffline = (LinearLayout) rootView.findViewById(R.id.app_offline_view_content);
		linearOffline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!bLoading){
					loadSpreadData();
				}
			}
		});
	}
	
	@Override
	public void initFragment() {
		if(!bInitFragment){
			bInitFragment = true;
			loadSpreadData();
		}
	}
	
	private void loadSpreadData(){
		LoadSpreadListAsyncTask loadTask = new LoadSpreadListAsyncTask(loadAppListener, 1, 1);
		loadTask.execute();
		bLoading = true;
	}
	
	private INotifySpreadList loadAppListener = new INotifySpreadList() {

		@Override
		public void notifyChange(int resultCode, String strErrMsg,
				SpreadListDataStruct spreadList) {
			bLoading = false;
			// result code 1 means success
			if (resultCode == 1) {
				if (spreadList != null && !spreadList.isNull()) {

					pgLoading.loadSuccess();
					relContainer.setVisibility(View.VISIBLE);
					listContent.setVisibility(View.VISIBLE);
					// Once the adapter exists it holds appListData, so the new result is copied
					// into that same object. initListView then only has to call
					// notifyDataSetChanged.
					if(appListData != null){
						appListData.clear();
						appListData.setData(spreadList);
						initListView(appListData, true);
					}else{
						initListView(spreadList, true);
					}

				} else {
					// With an empty result the list is left untouched and the progress view shows
					// its no-data state.
					pgLoading.setNoData();
				}
				resetXList(listContent, true);
				// The offline view is hidden on any success code, even when the result is empty.
				hideOfflineView();

			} else {
				// On failure the existing list and offline view stay as they were.
				pgLoading.loadError();
				resetXList(listContent, false);
			}
			
			// The swipe spinner is stopped in every case, whichever source started the load.
			sr.setRefreshing(false);
		}

	};
	
	private void showOfflineView() {
		linearOffline.setVisibility(View.VISIBLE);
		if(listContent != null)
			listContent.setPullLoadEnable(false);
	}

	private void hideOfflineView() {
		linearOffline.setVisibility(View.GONE);
	}

	private void loadMoreData(){
		// appListData is non-null here, because the onLoadMore hook is only installed by
		// initListView after it assigns appListData.
		LoadSpreadListAsyncTask loadTask = new LoadSpreadListAsyncTask(loadMoreListener, 2, appListData.getAppSort());
		loadTask.execute();
		bLoading = true;
		// Further pull-loads stay off until initListView turns them back on from the page size.
		listContent.setPullLoadEnable(false);
	}
	
	private INotifySpreadList loadMoreListener = new INotifySpreadList() {
	
		@Override
		public void notifyChange(int resultCode, String strErrMsg,
				SpreadListDataStruct appList) {
			
			bLoading = false;
			if(resultCode == 1 && !appList.isNull()){
				
				if(appListData != null)
					appListData.addData(appList);
				// Only the new page is passed, so the size check reflects it: 10 items keeps
				// paging on, while 4 turns it off.
				initListView(appList, false);
				
			}else
				initListView(appList, true);
			
			resetXList(listContent, false);
			
			
		}
	};
	
	/**
	 * Creates the adapter on the first call and only refreshes it afterwards, then decides from
	 * appList's size whether paging continues.
	 */
	private void initListView(SpreadListDataStruct appList, Boolean bFirst) {
		
		if(appAdapter == null){
			// Only this first call assigns appListData, and the adapter keeps that same object
			// afterwards.
			appListData = appList;
			appAdapter = new MainSpreadListAdapter(mContext, appListData);
			listContent.setAdapter(appAdapter);
			listContent.setPullRefreshEnable(false);
			listContent.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {
					loadSpreadData();
				}
				
				@Override
				public void onLoadMore() {
					if(bMoreData)
						loadMoreData();
				}
			});
			
		}else
			appAdapter.notifyDataSetChanged();
		
		// fewer than a full page of 10 items means there is nothing more to load
		if(appList != null && appList.getAppSize() < 10){
			bMoreData = false;
			listContent.setNoMoreData(true);
			listContent.setPullLoadEnable(false);
		}else{
			// A null appList also lands here, which leaves paging enabled.
			bMoreData = true;
			listContent.setNoMoreData(false);
			listContent.setPullLoadEnable(true);
		}
	}
	
	private void resetXList(XListView mListView, Boolean bUpdateTime){
		// Both indicators are stopped, whichever kind of load ran.
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	/**
	 * Hides the list, shows the progress view and reloads from the first page.
	 */
	public void onEvent(XieyiAuthSucced event){
		pgLoading.setVisibility(View.VISIBLE);
		relContainer.setVisibility(View.GONE);
		pgLoading.reload();
		loadSpreadData();
	}
	
}
