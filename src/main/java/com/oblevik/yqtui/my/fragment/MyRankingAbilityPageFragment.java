/*
 * Shows one ranking list page. onCreateView reads type from the arguments, binds the views, then
 * starts a load. The first view creation, pull-to-refresh and the progress view's retry all call
 * the same loadData. loadData runs a LoadRankingAbilityAsyncTask with type and page and gives it
 * myRankingDataListener. The listener picks the screen state from the result (filled list, no data
 * or no network) and always ends the refresh spinner. initView must run before loadData because
 * the listener writes to the views that initView binds.
 */
package com.oblevik.yqtui.my.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.fragment.TemplateFragment;
import com.oblevik.yqtui.my.adapter.MyRankingAbilityAdapter;
import com.oblevik.yqtui.my.bean.MyRankingAbilityShanghuList;
import com.oblevik.yqtui.my.bean.MyRankingShanghuItem;
import com.oblevik.yqtui.my.interfaces.INotifyMyRankingAbility;
import com.oblevik.yqtui.my.task.LoadRankingAbilityAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;

import java.util.List;

/**
 * 我的-我的排名-top列表
 */

public class MyRankingAbilityPageFragment extends TemplateFragment {

	private Context mContext;
	private View rootView;
	private ListView listView;
	private ProgressView pgLoading;
	private SwipeRefreshLayout sr;
	private TextView tvTitle;
	private View viewBg;

	/**
	 * Ranking type sent with every load. newInstance sets it, and onCreateView reads it back from
	 * the arguments; it stays 0 only if no arguments exist.
	 */
	private int type = 0;
	/**
	 * Page number handed to the task. Nothing in this class changes it, so every load asks for
	 * page 1.
	 */
	private int page = 1;

	private MyRankingAbilityAdapter myRankingAbilityAdapter;

	public MyRankingAbilityPageFragment() {

	}

	public static MyRankingAbilityPageFragment newInstance(int type) {

		final Bundle args = new Bundle();
		args.putInt("type", type);
		MyRankingAbilityPageFragment fragment = new MyRankingAbilityPageFragment();
		// The type goes into both the field and the Bundle. When the system recreates the fragment
		// through the empty constructor, only the Bundle survives, which is why onCreateView
		// rereads it.
		fragment.type = type;
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_ranking_data_page_fragment, null);
		mContext = getActivity();
		if (getArguments() != null) {
			type = getArguments().getInt("type", type);
		}
		initView();
		loadData();
		return rootView;
	}


	private void initView() {
		sr = (SwipeRefreshLayout) rootView.findViewById(R.id.verify_spread_sr);
		sr.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_blue_bright,
				android.R.color.holo_blue_bright,
				android.R.color.holo_blue_bright);
		sr.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadData();
			}
		});

		viewBg = (View) rootView.findViewById(R.id.view_bg);
		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		listView = (ListView) rootView.findViewById(R.id.list);
		pgLoading = (ProgressView) rootView.findViewById(R.id.pb);
		pgLoading
				.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {

					@Override
					public void onRetry() {
						loadData();
					}
				});

	}

	@Override
	public void initFragment() {

	}

	private void loadData() {
		LoadRankingAbilityAsyncTask task = new LoadRankingAbilityAsyncTask(
				myRankingDataListener, type, page);
		task.execute();
	}

	INotifyMyRankingAbility myRankingDataListener = new INotifyMyRankingAbility() {

		@Override
		public void notifyChange(int resultCode, String strErrMsg,
								 MyRankingAbilityShanghuList myRankingDataShanghuList) {
			// Only result code 1 counts as success. Any other code shows the no-network state.
			if (resultCode == 1) {
				if (myRankingDataShanghuList != null
						&& myRankingDataShanghuList.getList() != null) {
					// A non-null but empty list is handled like a missing one: both show the
					// no-data state.
					if (myRankingDataShanghuList.getList().size() > 0) {
						pgLoading.loadSuccess();
						pgLoading.setVisibility(View.GONE);
						tvTitle.setText(myRankingDataShanghuList.getStart());
						viewBg.setVisibility(View.VISIBLE);
						// The caller's own entry from getMe() goes in at index 0 of the received
						// list, so the adapter shows it above the ranking. For example, a 10-item
						// list becomes 11 items with the own entry first.
						myRankingDataShanghuList.getList().add(0, myRankingDataShanghuList.getMe());
						initListView(myRankingDataShanghuList.getList());
					} else {
						pgLoading.setNoData();
					}
				} else {
					pgLoading.setNoData();
				}
			} else {
				pgLoading.setNoNetwork();
			}
			// Runs on every branch, so the swipe spinner stops after both success and failure.
			sr.setRefreshing(false);
		}
	};


	private void initListView(List<MyRankingShanghuItem> list) {
		// The task may report after the fragment has left its host. With no context, no adapter is
		// built and the list keeps its old content.
		if (getContext() == null) {
			return;
		}
		// Each successful load builds a new adapter that replaces the old one.
		myRankingAbilityAdapter = new MyRankingAbilityAdapter(getActivity(), list);
		listView.setAdapter(myRankingAbilityAdapter);
	}

}
