/*
 * Shows the user's friends in a list sorted by PinyinComparator, with a letter side bar that jumps
 * to the first entry under a letter. onCreate binds the views and then starts the first page load.
 * Each LoadMyFriendListAsyncTask reports to one of two listeners: loadListener builds the adapter
 * from the first page, and loadMoreListener appends later pages to the same lData list. bLoading
 * is raised while a task runs and cleared in both listeners, so the list's load-more callback
 * never starts a request while another is running. Tapping a friend opens a detail screen, and an
 * OK result removes that user from the list.
 */
package com.oblevik.yqtui.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.my.bean.MyFriendItem;
import com.oblevik.yqtui.my.interfaces.INotifyMyFriend;
import com.oblevik.yqtui.my.task.LoadMyFriendListAsyncTask;
import com.oblevik.yqtui.team.activity.VerifyFriendDetailActivity;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;
import com.oblevik.yqtui.ui.sortlistview.MyFriendListAdapter;
import com.oblevik.yqtui.ui.sortlistview.PinyinComparator;
import com.oblevik.yqtui.ui.sortlistview.SideBar;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.Collections;
import java.util.List;

public class MyFriendListActivity extends BaseActivity {
	private Context mContext;
	private XListView lvContent;
	private ProgressView pgLoading;
	private TextView tvNewFriend;
	private SideBar sideBar;
	
	/**
	 * True from the moment a page task is started until either listener receives its result;
	 * onLoadMore checks it so requests do not overlap.
	 */
	private Boolean bLoading = false;
	/**
	 * Page number sent with the first load; it stays 1, and later page numbers come from
	 * getCurrentPage instead.
	 */
	private int iPage = 1;
	
	private MyFriendListAdapter myAdapter;
	/**
	 * Same list object the adapter was built with, so changing this list and calling
	 * notifyDataSetChanged is how the view is updated.
	 */
	private List<MyFriendItem> lData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_friend_list_activity);
		mContext = this;
		
		initView();
		loadData();
	}
	
	private void initView(){
		setTitle("通讯录");
		
		tvNewFriend = (TextView)findViewById(R.id.my_friend_list_new);
		if( yqtuiApplication.globalState.iNewFriend == 0 ){
			tvNewFriend.setVisibility(View.GONE);
		}else{
			tvNewFriend.setVisibility(View.GONE);
		}
		
		
		lvContent = (XListView)findViewById(R.id.my_friend_list_content);
		pgLoading = (ProgressView)findViewById(R.id.my_friend_list_load);
		pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {	
			@Override
			public void onRetry() {
				loadData();
			}
		});
		
		LinearLayout linearFriendNew = (LinearLayout)findViewById(R.id.my_friend_list_new_content);
		linearFriendNew.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, MyFriendRequestActivity.class);
				startActivity(intent);
			}
		});
		
		sideBar = (SideBar)findViewById(R.id.sidebar);
		sideBar.setOnTouchingLetterChangedListener( new SideBar.OnTouchingLetterChangedListener(){
            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection is given the first character of the touched letter; -1
                // means no friend sorts under it, so the list is left where it is.
                int position = myAdapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                	lvContent.setSelection(position);                                
                }
             }
          });
	}
	
	private void loadData(){
		// loadListener is a field initializer, so it is already set when this runs from onCreate
		// or from the retry callback.
		LoadMyFriendListAsyncTask loadFriend = new LoadMyFriendListAsyncTask(loadListener, iPage);
		loadFriend.execute();
		bLoading = true;
	}
	
	private void loadMoreData(){
		if( lData != null && lData.size() != 0 ){
			int iSort = lData.get(lData.size() - 1).iSort;
			// Asks for the page after the ones already held; for example 20 loaded friends give
			// getCurrentPage() 2, so page 3 is requested.
			LoadMyFriendListAsyncTask loadFriend = new LoadMyFriendListAsyncTask(loadMoreListener, getCurrentPage()+1);
			loadFriend.execute();
			bLoading = true;
		}else{
			// With nothing loaded yet, this falls back to a first-page load so the result goes
			// through loadListener and builds the adapter.
			loadData();
		}
	}
	
	private void renderListViewForMy( List<MyFriendItem> lMessage ){
		if( lMessage != null  ){
			lData = lMessage;
			
			PinyinComparator pinyinComparator = new PinyinComparator();
	        // The received list is sorted in place before the adapter sees it; items appended
	        // later by updateListView are not re-sorted.
	        Collections.sort(lData, pinyinComparator);
			
			myAdapter = new MyFriendListAdapter(mContext,lData);
			lvContent.setAdapter(myAdapter);
			lvContent.setPullRefreshEnable(false);
			pgLoading.loadSuccess();
			pgLoading.setVisibility(View.GONE);
			lvContent.setVisibility(View.VISIBLE);
			
			if( lData.size() > 0 ){
				sideBar.setVisibility(View.VISIBLE);
			}
			
			lvContent.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {}
				
				@Override
				public void onLoadMore() {
					if( bLoading == false ){
						loadMoreData();
					}
				}
			});
			
			lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions include the XListView header row, so position 1 maps to lData
					// index 0.
					int iUserId = lData.get(position -1).iUserId;
					startFriendDetailActivity(iUserId);
				}
			});
			
			// A first page shorter than 10 items is taken as the whole list; a full page of 10 or
			// more enables pull-to-load-more.
			if( lMessage.size() < 10 ){
				lvContent.setNoMoreData(true);
			}else{
				lvContent.setPullLoadEnable(true);
			}
		}else{
			pgLoading.setNoData();
		}
	}
	
	private INotifyMyFriend loadListener = new INotifyMyFriend(){
		@Override
		public void notifyChange(int resultCode, String strErrMsg, List<MyFriendItem> lMessage) {
			bLoading = false;
			// resultCode 1 is success; any other value shows the error state and a toast with the
			// task's message.
			if( resultCode == 1 ){
				if( lMessage != null && lMessage.size() > 0 ){
					renderListViewForMy(lMessage);
				}else{
					// A successful but empty result shows a no-friends message instead of the
					// list.
					pgLoading.setNoFriend("暂无好友");
				}
			}else{
				pgLoading.loadError();
				Toast.makeText(mContext, strErrMsg, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private INotifyMyFriend loadMoreListener = new INotifyMyFriend(){
		@Override
		public void notifyChange(int resultCode, String strErrMsg, List<MyFriendItem> lMessage) {
			bLoading = false;
			if( resultCode == 1 ){
				if( lMessage != null && lMessage.size() > 0 ){
					updateListView(lMessage);
				}else{
					pgLoading.setNoData();
				}
			}else{
				pgLoading.loadError();
				Toast.makeText(mContext, strErrMsg, Toast.LENGTH_SHORT).show();
			}
			// Runs on every outcome, so the load-more footer stops spinning even after an error.
			resetXList(lvContent,false);
		}
	};
	
	private void updateListView(List<MyFriendItem> lMessage){
		if( lMessage != null ){
			lData.addAll(lMessage);
			myAdapter.notifyDataSetChanged();
			
			// A page shorter than 10 items means nothing more to fetch, so further loading is
			// switched off.
			if( lMessage.size() < 10 ){
				lvContent.setNoMoreData(false);
				lvContent.setPullLoadEnable(false);
			}
		}else{
			lvContent.setNoMoreData(false);
			lvContent.setPullLoadEnable(false);
		}
	}
	
	private void resetXList(XListView mListView,Boolean bUpdateTime){
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	private void startFriendDetailActivity(int iUserId) {
		Intent intent = new Intent();
		intent.setClass(mContext, VerifyFriendDetailActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("user_id", iUserId);
		// Request code 1 is matched in onActivityResult, which removes the friend when the detail
		// screen returns RESULT_OK.
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if( requestCode == 1 && resultCode == RESULT_OK ){
			// Removes only the first entry with the returned user_id; 0 is used if the extra is
			// missing.
			int iUserId = data.getIntExtra("user_id", 0);
			
			for( int i = 0; i < lData.size(); i ++ ){
				if( iUserId == lData.get(i).iUserId ){
					lData.remove(i);
					myAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	
	public int getCurrentPage(){
	    // Counts loaded pages of 10 and rounds a partial page up: 25 items give ceil(2.5) = 3. An
	    // empty or not yet loaded list gives 0.
	    return lData == null || lData.size() == 0 ? 0 : (int) Math.ceil(lData.size() / 10.0);
	}
}
