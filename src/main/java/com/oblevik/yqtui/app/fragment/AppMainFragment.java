/*
 * Shows a paged, pull-to-refresh list of apps: loadAppData fetches the first page and loadMoreData
 * each next one through LoadAppListAsyncTask, whose result reaches loadAppListener or
 * loadMoreListener on the main thread. The first list shown becomes appListData, and the adapter
 * keeps that object, so later refreshes and pages are merged into it rather than replacing it.
 * After data changes, updateAppState scans a copy of the items on a worker thread for installed
 * and downloaded flags, and the handler then redraws the adapter.
 */
package com.oblevik.yqtui.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.app.adapter.MainAppListAdapter;
import com.oblevik.yqtui.app.bean.AppListAppItemDataStruct;
import com.oblevik.yqtui.app.bean.AppListDataStruct;
import com.oblevik.yqtui.app.interfaces.INotifyAppList;
import com.oblevik.yqtui.app.task.LoadAppListAsyncTask;
import com.oblevik.yqtui.global.event.AppDownloadStateEvent;
import com.oblevik.yqtui.global.fragment.TemplateFragment;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;
import com.oblevik.yqtui.utils.FileUtils;

public class AppMainFragment extends TemplateFragment {

	private View rootView;

	private Context mContext;

	private Boolean bLoading = false;
	/**
	 * While true, updateAppState starts no new scan; the handler sets it back to false after
	 * redrawing.
	 */
	private Boolean bUpdate = false;

	private FrameLayout relContainer;
	private XListView listContent;
	private ProgressView pgLoading;

	private LinearLayout linearOffline;

	/**
	 * Set by initListView from the size of the latest page; onLoadMore only requests a page while
	 * it is true.
	 */
	private boolean bMoreData = false;

	private MainAppListAdapter appAdapter;
	private AppListDataStruct appListData;

	private Handler mHandler;

	/**
	 * Snapshot of the items handed to the scan thread; volatile so the worker sees the list
	 * assigned on the main thread.
	 */
	private volatile List<AppListAppItemDataStruct> lScanItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_app_fragment, null);
		mContext = getActivity();
		initView();
		// Created here on the main thread, so its messages are handled there and may touch the
		// adapter.
		initHandler();
		return rootView;
	}

	private void initView() {
		relContainer = (FrameLayout) rootView
				.findViewById(R.id.main_app_fragment_list_container);
		listContent = (XListView) rootView
				.findViewById(R.id.main_app_fragment_list_content);
		pgLoading = (ProgressView) rootView
				.findViewById(R.id.main_app_fragment_list_loading);
		// Retry from the loading view and a tap on the offline bar both repeat the first-page
		// load.
		pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {

			@Override
			public void onRetry() {
				loadAppData();
			}
		});
		linearOffline = (LinearLayout) rootView
				.findViewById(R.id.app_offline_view_content);
		linearOffline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadAppData();
			}
		});
	}

	@Override
	public void initFragment() {
		// Only the first call loads data; every call rescans the install and download state of the
		// current items.
		if (!bInitFragment) {
			bInitFragment = true;
			loadAppData();
		}
		updateAppState();
	}

	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (appAdapter != null) {
						appAdapter.notifyDataSetChanged();
					}
					bUpdate = false;
					break;
				}
			};
		};
	}

	private void loadAppData() {
		// Type 1 with sort 0 asks for the first page.
		LoadAppListAsyncTask loadTask = new LoadAppListAsyncTask(
				loadAppListener, 1, 0);
		loadTask.execute();
		bLoading = true;
	}

	private void showOfflineView() {
		linearOffline.setVisibility(View.VISIBLE);
		if (listContent != null) {
		}

	}

	private void hideOfflineView() {
		linearOffline.setVisibility(View.GONE);
	}

	private void loadMoreData() {
		// Type 2 sends the sort value taken from appListData; initListView sets appListData before
		// bMoreData can become true, so it is non-null here.
		LoadAppListAsyncTask loadTask = new LoadAppListAsyncTask(
				loadMoreListener, 2, appListData.getAppSort());
		loadTask.execute();
		bLoading = true;
	}

	// result codes: 1 = loaded, 99 = network error, anything else = load error
	private INotifyAppList loadAppListener = new INotifyAppList() {

		@Override
		public void notifyChange(int resultCode, String strErrMsg,
				AppListDataStruct appList) {
			bLoading = false;
			if (resultCode == 1) {
				// Code 1 arrives only when the server's retcode was 1, and in that case the task
				// built a non-null list.
				if (appList.isNull()) {
					pgLoading.setNoData();
				} else {
					pgLoading.loadSuccess();
					listContent.setVisibility(View.VISIBLE);
					relContainer.setVisibility(View.VISIBLE);
					// The adapter holds appListData, so a refresh clears and refills that same
					// object.
					if (appListData != null) {
						appListData.clear();
						appListData.setData(appList);
						initListView(appListData, true);
					} else {
						initListView(appList, true);
					}
				}
				resetXList(listContent, true);
				hideOfflineView();
			} else if (resultCode == 99) {
				// With nothing shown yet the loading view reports no network; otherwise the old
				// list stays visible together with the offline bar.
				if (appListData == null || appListData.getSize() == 0) {
					pgLoading.setNoNetwork();
				} else {
					relContainer.setVisibility(View.VISIBLE);
					showOfflineView();
				}
				resetXList(listContent, false);
			} else {
				// Any other code, such as 2 for a parse error or a server retcode other than 1 or
				// 99, shows the error state.
				hideOfflineView();
				pgLoading.loadError();
				resetXList(listContent, false);
			}
		}
	};

	private INotifyAppList loadMoreListener = new INotifyAppList() {

		@Override
		public void notifyChange(int resultCode, String strErrMsg,
				AppListDataStruct appList) {
			bLoading = false;
			if (resultCode == 1) {
				if (!appList.isNull()) {
					if (appListData != null) {
						// New items are appended to the adapter's list; the page alone is passed
						// on, so the end-of-list check uses only its size.
						appListData.addData(appList);
					}
					initListView(appList, false);
				}
			} else if (resultCode == 99) {
				if (appListData == null || appListData.getSize() == 0) {
					pgLoading.setNoNetwork();
				} else {
					// A network failure while paging stops further load-more requests.
					listContent.setPullLoadEnable(false);
					listContent.setNoMoreData(true);
				}
			}
			// Runs for every result, so both indicators are stopped whatever the outcome.
			resetXList(listContent, false);
		}
	};

	private void initListView(AppListDataStruct appList, Boolean bFirst) {
		if (appAdapter == null) {
			// The first list shown becomes appListData and the adapter's data; later calls only
			// rescan.
			appListData = appList;
			appAdapter = new MainAppListAdapter(mContext, appListData);
			listContent.setAdapter(appAdapter);
			updateAppState();
			listContent.setPullRefreshEnable(true);
			listContent.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {
					loadAppData();
				}

				@Override
				public void onLoadMore() {
					if (bMoreData) {
						loadMoreData();
					}

				}
			});
		} else {
			updateAppState();
		}
		// fewer items than a full page means the list has reached its end
		if (appList.getAppSize() < 10) {
			// Example: a page of 7 apps clears bMoreData and marks no more data, while a full page
			// of 10 keeps paging on; 10 matches the length the task requests.
			bMoreData = false;
			listContent.setPullLoadEnable(true);
			listContent.setNoMoreData(true);
		} else {
			bMoreData = true;
			listContent.setPullLoadEnable(true);
			listContent.setNoMoreData(false);
		}

	}

	private void resetXList(XListView mListView, Boolean bUpdateTime) {
		// Stops both the refresh and the load-more indicator, whichever one started the load.
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	private void updateAppState() {
		// No scan runs when there are no items or while bUpdate is set.
		if (appListData == null || appListData.lAppItems.size() == 0 || bUpdate) {

		} else {
			// The copy lets the worker iterate while appListData changes on the main thread; the
			// item objects are shared, so their flags change in place.
			lScanItems = new ArrayList<AppListAppItemDataStruct>(appListData.lAppItems);
			new Thread(updateAppThread).start();
		}
	}

	private Runnable updateAppThread = new Runnable() {
		@Override
		public void run() {
			List<AppListAppItemDataStruct> items = lScanItems;
			for (int i = 0; i < items.size(); i++) {
				AppListAppItemDataStruct appItem = items
						.get(i);
				appItem.bInstalled = FileUtils.checkAppExist(mContext,
						appItem.strAppPackageName);
				appItem.bDownloaded = FileUtils
						.checkFileExist(appItem.strAppPackageName);
			}
			// Message 0 makes the handler redraw the list with the new flags.
			mHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Each download state event rescans the flags of the current items.
	 */
	public void onEvent(AppDownloadStateEvent event) {
		updateAppState();
	}
}
