/*
 * Shows a paged list of income records for one type; a page is taken to hold 10 items. loadData
 * asks for page 1, because the page field is never changed, and its listener replaces the list.
 * loadMoreData asks for the next page, derived from the list size, and its listener appends to the
 * list. Both listeners end in initListView, which creates the adapter once and then only notifies
 * it. It then enables or disables load-more depending on whether the list size is a multiple of
 * 10. Swipe refresh, XListView refresh and the retry button all go through loadData.
 */
package com.oblevik.yqtui.my.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.fragment.TemplateFragment;
import com.oblevik.yqtui.my.adapter.MyIncomeAdapter;
import com.oblevik.yqtui.my.bean.MyIncomeItem;
import com.oblevik.yqtui.my.interfaces.INotifyIncomeList;
import com.oblevik.yqtui.my.task.LoadIncomeListAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;
import com.oblevik.yqtui.utils.IntentOpre;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收益
 *
 */
public class MyIncomeFragment extends TemplateFragment {
	private Context mContext;
	private int page =1;

	private XListView listView;
	private List<MyIncomeItem> list;
	private SwipeRefreshLayout sr;
	private View viewBg;
	private ProgressView pgLoading;
	private MyIncomeAdapter myIncomeAdapter;

	private int type=0;

	private View rootView;

	/**
	 * Type picks which income list loads and is passed on to the detail screen; it is kept in the
	 * field and in the arguments Bundle.
	 */
	public static MyIncomeFragment newInstance(int type){
		Bundle args = new Bundle();
		args.putInt("type", type);
		MyIncomeFragment fragment = new MyIncomeFragment();
		fragment.setArguments(args);
		// The type is set both in the field and in the arguments; onCreateView reads it back from
		// the arguments, so a re-created fragment keeps its type.
		fragment.type = type;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_income_fragment,null);
		mContext = getActivity();
		if (getArguments() != null)
			type = getArguments().getInt("type", type);
		initView();
		loadData();
		return rootView;
	}

	private void initView(){
		list = new ArrayList<MyIncomeItem>();
		sr = (SwipeRefreshLayout) rootView.findViewById(R.id.verify_spread_sr);
		sr.setColorSchemeResources(android.R.color.holo_blue_bright,android.R.color.holo_blue_bright,android.R.color.holo_blue_bright,android.R.color.holo_blue_bright);
		sr.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
		viewBg = rootView.findViewById(R.id.view_bg);
		listView = (XListView) rootView.findViewById(R.id.list);
		// Pull-to-refresh on the list is turned off here; refreshing comes from the surrounding
		// SwipeRefreshLayout instead.
		listView.setPullRefreshEnable(false);
		pgLoading = (ProgressView) rootView.findViewById(R.id.pb);
		pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
			@Override
			public void onRetry() {
				loadData();
			}
		});
	}

	@Override
	public void initFragment() {
	}
	private void loadData(){
		LoadIncomeListAsyncTask task = new LoadIncomeListAsyncTask(incomeListener,type,page,0);
		task.execute();
	}
	private void loadMoreData(){
		LoadIncomeListAsyncTask task = new LoadIncomeListAsyncTask(loadMoreListener,type,getCurrentPage()+1,0);
		task.execute();
		// Load-more is disabled while the request is running so no second request starts;
		// initListView enables it again if a full page came back.
		listView.setPullLoadEnable(false);
	}
	/**
	 * The page count is the list size divided by 10, rounded up. For example, 20 items give page
	 * 2, so loadMoreData asks for page 3; 25 items give ceil(2.5) = 3; an empty list gives 0, so
	 * the next page asked for is 1.
	 */
	public int getCurrentPage(){
		int CurrentPage = 0;
		if(list==null||list.size()==0)
			return CurrentPage;
		else
			CurrentPage = (int) Math.ceil((double)list.size()/10)  ;
		return CurrentPage;
	}

	INotifyIncomeList incomeListener = new INotifyIncomeList(){

		@Override
		public void notifyChange(int resultCode,String strErrMsg,List<MyIncomeItem> data) {
			if (resultCode == 1)			// 拉取成功
			{
				// An empty result shows the no-data state and leaves any earlier items in the list
				// untouched.
				if (data != null && data.size() > 0) {
					list.clear();
					list.addAll(data);
					pgLoading.loadSuccess();
					pgLoading.setVisibility(View.GONE);
					viewBg.setVisibility(View.VISIBLE);
					initListView(true);
				} else
					pgLoading.setNoData();
			} else
				pgLoading.setNoNetwork();
			// The list's refresh and load-more indicators are stopped in every outcome. The swipe
			// spinner is cleared only in this listener, because load-more never starts it.
			resetXList(listView, false);
			sr.setRefreshing(false);
		}
	};
	INotifyIncomeList loadMoreListener = new INotifyIncomeList(){

		@Override
		public void notifyChange(int resultCode,String strErrMsg,List<MyIncomeItem> data) {
			if (resultCode == 1)			// 拉取成功
			{
				pgLoading.loadSuccess();
				if (data != null && data.size() > 0) {
					// A short page passes true, which lets initListView show the no-more-data
					// state. An empty page also passes true. A full page of 10 passes false.
					if(data.size()<10){
						list.addAll(data);
						initListView(true);
					}else{
						list.addAll(data);
						initListView(false);
					}
				} else
					initListView(true);
			} else
				pgLoading.setNoNetwork();
			resetXList(listView, false);
		}
	};

	private void initListView(boolean bFirst){
		if(myIncomeAdapter==null) {
			myIncomeAdapter = new MyIncomeAdapter(getActivity(), list);
			listView.setAdapter(myIncomeAdapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position is shifted down by one before indexing the list, so row
					// positions run one ahead of list indexes.
					IntentOpre.startMyIncomeDetails(mContext, type, list.get(position-1).getiUserChargeLogId());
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
		}else{
			myIncomeAdapter.notifyDataSetChanged();
		}
		// A size that is not a multiple of 10 means the last page was partial. For example, 23
		// items turn load-more off, while 30 leave it on.
		if(list!=null&&list.size()%10!=0) {
			listView.setPullLoadEnable(false);
			listView.setNoMoreData(bFirst);
		}else
			listView.setPullLoadEnable(true);
	}

	private void resetXList(XListView mListView, Boolean bUpdateTime)
	{
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
}
