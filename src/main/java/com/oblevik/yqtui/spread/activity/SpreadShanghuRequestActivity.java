/*
 * Shows the team requests for one spread, whose id comes from the "spread_id" intent extra, in a
 * paged list. Loading, paging and clearing each run an async task that reports back through one of
 * three listener fields. The first page, fetched on create, on retry or on event, fills or
 * replaces lApplyData; further pages use the last item's iSort as a cursor and are appended.
 * lApplyData is created only together with listAdapter, so when it is non-null the adapter exists
 * too. EventBus handlers reload the list or patch item statuses in place.
 */
package com.oblevik.yqtui.spread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.event.TeamRequestEvent;
import com.oblevik.yqtui.global.event.XieyiAuthSucced;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.my.event.NoticeRequestEvent;
import com.oblevik.yqtui.team.adapter.VerifyGroupRequestListAdapter;
import com.oblevik.yqtui.team.bean.VerifySpreadApplyDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifyGroupApplyList;
import com.oblevik.yqtui.team.task.LoadVerifyGroupApplyClearAsyncTask;
import com.oblevik.yqtui.team.task.LoadVerifyGroupApplyListAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SpreadShanghuRequestActivity extends BaseActivity
{
	private Context mContext;
	private XListView lvContent;
	private VerifyGroupRequestListAdapter listAdapter;
	private RelativeLayout rlNoData;
	private ProgressView pgLoading;
	
	private List<VerifySpreadApplyDataStruct> lApplyData;
	/**
	 * Stays -1 when the launching intent carries no "spread_id" extra, and -1 is then passed to
	 * the tasks as is.
	 */
	private int iSpreadId = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_group_request_activity);
		
		// Read before loadData below, because every load task is built with this id.
		iSpreadId = getIntent().getIntExtra("spread_id", -1);
		
		mContext = this;
		initView();
		loadData();
	}

	private void initView()
	{
		initTitle();
		initContent();
	}
	
	private void initTitle()
	{
		setTitle("团队请求");
		TextView tvRight = (TextView) findViewById(R.id.app_title_right);
		tvRight.setText("清空");
		tvRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				clearList();
			}
		});
	}
	
	private void initContent()
	{
		lvContent = (XListView) findViewById(R.id.verify_group_request_list);
		rlNoData = (RelativeLayout) findViewById(R.id.rl_no_data);
		pgLoading = (ProgressView) findViewById(R.id.verify_group_request_progress);
		// A failed first-page load shows the progress view's error state, and its retry runs the
		// same first-page load again.
		pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener()
		{
			@Override
			public void onRetry()
			{
				loadData();
			}
		});
	}
	
	// 加载第一页的数据
	private void loadData()
	{
		// Mode 1 with cursor 0 asks for the first page; the result goes to loadListener.
		LoadVerifyGroupApplyListAsyncTask loadApply = new LoadVerifyGroupApplyListAsyncTask(loadListener, 1, iSpreadId, 0);
		loadApply.execute();
	}
	
	// 加载更多数据
	private void loadMoreData()
	{
		// With nothing loaded yet there is no last item to take a cursor from, so a full
		// first-page load is done instead.
		if (lApplyData == null || lApplyData.size() == 0)
		{
			loadData();
		}
		else
		{
			// Mode 2 pages on from the last loaded item's iSort: if the list ends with iSort 57,
			// the next request passes 57.
			LoadVerifyGroupApplyListAsyncTask loadApply = new LoadVerifyGroupApplyListAsyncTask(loadMoreListener, 2, iSpreadId, lApplyData.get(lApplyData.size() - 1).iSort);
			loadApply.execute();
		}
	}
	
	private INotifyGroupApplyList loadListener = new INotifyGroupApplyList()
	{
		@Override
		public void notifyChange(int resultCode, String strErrMsg, List<VerifySpreadApplyDataStruct> spreadList)
		{
			if(resultCode == 1)
			{
				// Sent on every successful first-page load, whether or not it returned rows.
				EventBus.getDefault().post(new NoticeRequestEvent(2));
				
				if(spreadList == null || spreadList.size() == 0)
				{
					pgLoading.loadSuccess();
					rlNoData.setVisibility(View.VISIBLE);
				}
				else
				{
					pgLoading.loadSuccess();
					rlNoData.setVisibility(View.GONE);
					initListView(spreadList);
				}
			}
			else
			{
				// On failure the empty-state layout is hidden so that only the progress view's
				// error state shows.
				rlNoData.setVisibility(View.GONE);
				pgLoading.loadError();
			}
		}
	};
	
	private INotifyGroupApplyList loadMoreListener = new INotifyGroupApplyList()
	{
		@Override
		public void notifyChange(int resultCode, String strErrMsg, List<VerifySpreadApplyDataStruct> spreadList)
		{
			if(resultCode == 1)
			{
				updateListView(spreadList);
			}
			// Runs whatever the result, so the list's load-more indicator always stops even after
			// a failed page.
			resetXList(lvContent, false);
		}
	};
	
	private INotifyCommon clearListener = new INotifyCommon()
	{
		@Override
		public void notifyChange(int resultCode, String strMessage)
		{
			if(resultCode == 1)
			{
				// Both are null if the list was never filled, and then only the visibility is
				// switched.
				if(lApplyData != null && listAdapter != null)
				{
					lApplyData.clear();
					listAdapter.notifyDataSetChanged();
				}
				lvContent.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			}
			else
			{
				// On failure the server's message is shown and the list is left as it was.
				Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 初始化ListView
	 * @param lData
	 */
	private void initListView(final List<VerifySpreadApplyDataStruct> lData)
	{
		// The first filled result builds the adapter around this same list object; later results
		// copy into that object, so the adapter keeps its reference.
		if(listAdapter == null)
		{
			lApplyData = lData;
			listAdapter = new VerifyGroupRequestListAdapter(mContext, lApplyData);
			lvContent.setAdapter(listAdapter);
			lvContent.setVisibility(View.VISIBLE);
			lvContent.setPullRefreshEnable(false);
			lvContent.setXListViewListener(new XListView.IXListViewListener()
			{
				@Override
				public void onRefresh()
				{
					loadData();
				}

				@Override
				public void onLoadMore()
				{
					loadMoreData();
				}
			});
			lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The click position is one ahead of the data index, so position 1 opens
					// element 0.
					String teamNumber = lApplyData.get(position - 1).teamNumber;
					Intent intent = new Intent(SpreadShanghuRequestActivity.this,SpreadShanghuApplyDetailActivity.class);
					intent.putExtra("team_number", teamNumber);
					intent.putExtra("spread_id", lApplyData.get(position - 1).iSpreadId);
					intent.putExtra("spread_name", lApplyData.get(position - 1).strSpreadTitle);
					intent.putExtra("allow", lApplyData.get(position - 1).iApplyStatus);
					mContext.startActivity(intent);
				}
			});
			// A page of 10 or more rows is taken to mean more may follow, so pull-to-load stays
			// on; fewer marks the end.
			if(lData != null && lData.size() >= 10)
			{
				lvContent.setPullLoadEnable(true);
			}
			else
			{
				lvContent.setNoMoreData(true);
				lvContent.setPullLoadEnable(false);
			}
		}
		else
		{
			// Cleared and refilled in place instead of reassigned, because the adapter holds this
			// list object.
			lApplyData.clear();
			lApplyData.addAll(lData);
			listAdapter.notifyDataSetChanged();
			lvContent.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 更新列表
	 */
	private void updateListView(List<VerifySpreadApplyDataStruct> lData)
	{
		// The same 10-row rule as the first page decides whether more pages can be pulled.
		if(lData != null && lData.size() >= 10)
		{
			lvContent.setPullLoadEnable(true);
		}
		else
		{
			lvContent.setNoMoreData(false);
			lvContent.setPullLoadEnable(false);
		}
		// lApplyData and listAdapter already exist here, since load-more is only wired up after
		// initListView has built them.
		lApplyData.addAll(lData);
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 重置标识
	 * @param mListView
	 * @param bUpdateTime	是否更新时间
	 */
	private void resetXList(XListView mListView, Boolean bUpdateTime)
	{
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	
	/**
	 * 清空
	 */
	private void clearList()
	{
		LoadVerifyGroupApplyClearAsyncTask clearList = new LoadVerifyGroupApplyClearAsyncTask(clearListener);
		clearList.execute();
	}
	
	//接受协议成功
		public void onEvent(XieyiAuthSucced event)
		{
			// Any XieyiAuthSucced event refetches the first page.
			loadData();
		}
		
		public void onEvent(TeamRequestEvent event)
		{
			if(lApplyData != null && lApplyData.size() > 0){
				for (int i = 0; i < lApplyData.size(); i++) {
					// Every row with a matching team number is updated, not only the first one
					// found.
					if(event.strTeamNum.equals(lApplyData.get(i).teamNumber)){
						// Type 0 sets status 3 and type 1 sets status 2; any other type leaves the
						// row unchanged.
						if(event.type == 0){
							lApplyData.get(i).iApplyStatus = 3;
						}else if(event.type == 1){
							lApplyData.get(i).iApplyStatus = 2;
						}
						
					}
					
				}
				
				// One refresh after the loop covers every changed row; the adapter exists because
				// lApplyData is non-empty.
				listAdapter.notifyDataSetChanged();
			}
			
		}
}
