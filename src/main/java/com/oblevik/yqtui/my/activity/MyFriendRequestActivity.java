/*
 * Lists incoming friend requests and lets the user clear them all or open one to verify it.
 * onCreate binds the title bar and list, then starts LoadMyFriendApplyListAsyncTask, whose result
 * goes to loadListener. The first non-empty result builds the adapter; later results replace the
 * contents of the same lApplyData list. The title-bar clear action runs a separate task and
 * empties the list on success. Opening a request uses request code 0, and an OK result with a
 * user_id sets that request's status to 1 in place.
 */
package com.oblevik.yqtui.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.my.adapter.MyFriendRequestListAdapter;
import com.oblevik.yqtui.my.bean.MyFriendRequestDataStruct;
import com.oblevik.yqtui.my.interfaces.INotifyMyFriendRequest;
import com.oblevik.yqtui.my.task.LoadMyFriendApplyClearAsyncTask;
import com.oblevik.yqtui.my.task.LoadMyFriendApplyListAsyncTask;
import com.oblevik.yqtui.team.activity.VerifyFriendDetailActivity;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;

import java.util.List;

public class MyFriendRequestActivity extends BaseActivity {
	private Context mContext;
	private XListView lvContent;
	private ProgressView pgLoading;
	/**
	 * Title-bar clear button; it is hidden once there is nothing left to clear.
	 */
	private TextView tvRight;
	
	private Boolean bLoading = false;
	
	private MyFriendRequestListAdapter listAdapter;
	/**
	 * Shared with listAdapter, so after the first load it is cleared and refilled rather than
	 * reassigned.
	 */
	private List<MyFriendRequestDataStruct> lApplyData;
	
	@Override
	public void onCreate(Bundle savedInstanceStates) {
		super.onCreate(savedInstanceStates);
		setContentView(R.layout.verify_group_request_activity);
		mContext = this;
		
		initView();
		loadData();
	}
	
	private void initView(){
		initTitle();
		initContent();
	}
	
	private void initTitle(){
		setTitle("好友请求");
		tvRight = (TextView)findViewById(R.id.app_title_right);
		tvRight.setText("清空");
		tvRight.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				clearList();
			}
		});
	}
	
	private void initContent(){
		lvContent = (XListView)findViewById(R.id.verify_group_request_list);
		pgLoading = (ProgressView)findViewById(R.id.verify_group_request_progress);
		pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {			
			@Override
			public void onRetry() {
				loadData();
			}
		});
	}
	
	private void loadData(){
		LoadMyFriendApplyListAsyncTask loadApply = new LoadMyFriendApplyListAsyncTask(loadListener);
		loadApply.execute();
	}
	
	private INotifyMyFriendRequest loadListener = new INotifyMyFriendRequest(){
		@Override
		public void notifyChange(int resultCode, String strErrMsg,List<MyFriendRequestDataStruct> spreadList) {
			if( resultCode == 1 ){
				// A successful but empty result also hides the clear button, besides showing the
				// no-data state.
				if( spreadList == null || spreadList.size() == 0) {
					pgLoading.setNoData();
					tvRight.setVisibility(View.GONE);
				}else{
					pgLoading.loadSuccess();
					initListView(spreadList);
				}
			}else{
				pgLoading.loadError();
			}
		}
	};
	
	private void initListView(List<MyFriendRequestDataStruct> lData){
		// The adapter and click listener are set up only for the first non-empty result. A later
		// result, such as after a retry, swaps the list contents so the adapter keeps its
		// reference.
		if( listAdapter == null ){
			lApplyData = lData;
			
			listAdapter = new MyFriendRequestListAdapter(mContext, lApplyData);
			lvContent.setAdapter(listAdapter);
			lvContent.setVisibility(View.VISIBLE);
			lvContent.setPullRefreshEnable(false);
			lvContent.setPullLoadEnable(false);
			
			lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					intent.setClass(mContext, VerifyFriendDetailActivity.class);
					// type 1 goes to VerifyFriendDetailActivity with the user id;
					// MyFriendListActivity passes 2 to the same screen.
					intent.putExtra("type", 1);
					// Positions count the XListView header, so position 1 is lApplyData.get(0).
					intent.putExtra("user_id", lApplyData.get(position - 1).iUserId);
					startActivityForResult(intent, 0);
				}
			});
		}else{
			lApplyData.clear();
			lApplyData.addAll(lData);
			listAdapter.notifyDataSetChanged();
		}
	}
	
	private void clearList(){
		LoadMyFriendApplyClearAsyncTask clearList = new LoadMyFriendApplyClearAsyncTask(clearListener);
		clearList.execute();
	}
	
	private INotifyCommon clearListener = new INotifyCommon(){
		@Override
		public void notifyChange(int resultCode, String strMessage) {
			if( resultCode == 1 ){
				// Both stay null until a non-empty list has loaded, so a successful clear before
				// then changes nothing on screen.
				if( lApplyData != null && listAdapter != null ){
					lApplyData.clear();
					listAdapter.notifyDataSetChanged();
					tvRight.setVisibility(View.GONE);
				}
			}else{
				// Only a failure shows the server message; success updates the list silently.
				Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
			}
		}
		
	};

	@Override
	public void onActivityResult(int iRequestCode, int iResultCode, Intent data){
		switch(iRequestCode){
			// Case 0 has no break, so after an OK result control leaves the switch and reaches
			// super. Only a non-OK result returns early, and that skips the super call.
			case 0:{
				if( iResultCode == RESULT_OK ){
					// -1 is used when the extra is missing, and it matches no entry.
					int iUserId = data.getIntExtra("user_id", -1);
					updateUserState(iUserId);
				}else{
					return ;
				}
			}
		}
		super.onActivityResult(iRequestCode, iResultCode, data);
	}
	
	private void updateUserState(int iUserId){
		// Marks only the first request from this user; the adapter is refreshed whether or not a
		// match was found.
		for( int i = 0; i < lApplyData.size(); i ++ ){
			if( iUserId == lApplyData.get(i).iUserId ){
				lApplyData.get(i).iStatus = 1;
				break;
			}
		}
		listAdapter.notifyDataSetChanged();
	}
}
