/*
 * Shows one of three list screens chosen by the integer "type" extra: 1 reads the phone book, 2
 * lists the members passed in the "friends" extra for deletion, and 3 pages through the user's
 * friends for a group invitation. onCreate reads the type, builds the views, creates the Handler
 * and only then starts the load, and a retry from the progress view repeats that same load.
 * Contacts are read on a plain thread and handed back through the Handler. Deletion, invitation
 * and friend pages go through async tasks whose listeners fill the list, show a message or close
 * the screen. In mode 2 a successful delete returns the removed user ids as "del_user" with
 * RESULT_OK.
 */
package com.oblevik.yqtui.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.bean.ContactsDataStruct;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.my.bean.MyFriendItem;
import com.oblevik.yqtui.my.interfaces.INotifyMyFriend;
import com.oblevik.yqtui.my.task.LoadMyFriendListAsyncTask;
import com.oblevik.yqtui.team.adapter.VerifyFriendEditAdapter;
import com.oblevik.yqtui.team.adapter.VerifyFriendEditDelAdapter;
import com.oblevik.yqtui.team.adapter.VerifyFriendEditMyAdapter;
import com.oblevik.yqtui.team.bean.VerifyDetailDataStruct;
import com.oblevik.yqtui.team.bean.VerifyGroupCreateFriendItemDataStruct;
import com.oblevik.yqtui.team.task.LoadVerifyDelTeamMembersAsyncTask;
import com.oblevik.yqtui.team.task.LoadVerifyInviteFriendsAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;
import com.oblevik.yqtui.utils.ReadContactsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
* 类描述：通讯录/群邀请，删除成员
 */
public class VerifyFriendEditActivity extends BaseActivity {
	
	/**
	 * Screen mode from the "type" extra (1 contacts, 2 delete, 3 invite); any other value,
	 * including the default 0, matches no case, so nothing is loaded and the title is not set.
	 */
	private int iEditType;
	
	private Context mContext;
	
	private XListView lvContent;
	
	private ProgressView pgLoading;
	
	private VerifyFriendEditDelAdapter delAdapter;
	
	private VerifyFriendEditMyAdapter myAdapter;
	
	private TextView tvDelConfirm;
	
	/**
	 * Set after a friend-page request starts and cleared in both page listeners, so onLoadMore
	 * does not start a second page request while one is pending.
	 */
	private Boolean bLoading = false;
	
	/**
	 * Page number for the first friend request only; later pages are derived by getCurrentPage
	 * from how many items are loaded.
	 */
	private int iPage = 1;
	
	/**
	 * Friends shown in mode 3; the same list object is given to myAdapter, so appending here and
	 * notifying the adapter shows later pages.
	 */
	private List<MyFriendItem> lFriendData;
	
	private Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_friend_edit_activity);
		iEditType = getIntent().getIntExtra("type", 0);
		mContext = this;
		initView();
		// The Handler must exist before loadFriendList, because in mode 1 the contacts thread
		// posts to mHandler as soon as it finishes.
		initHandler();
		loadFriendList();
	}
	
	private void initView() {
		lvContent = (XListView) findViewById(R.id.verify_friend_edit_content);
		pgLoading = (ProgressView) findViewById(R.id.verify_friend_edit_progress);
		pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
				
				@Override
				public void onRetry() {
					loadFriendList();
				}
			});
		tvDelConfirm = (TextView) findViewById(R.id.verify_friend_edit_delete);
		tvDelConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The confirm button acts only in modes 2 and 3, the modes in which it is made
				// visible below.
				String strIds;
				switch (iEditType) {
				case 2:
					if (delAdapter != null) {
						strIds = delAdapter.getSelect();
						delFriend(strIds);
					}
					break;
				case 3:
					// The team number is read from the launching intent at click time and sent
					// with the selected ids.
					String strTeamNumber = getIntent().getStringExtra("team_number");
					if (myAdapter != null) {
						strIds = myAdapter.getSelectFriends();
						inviteFriendsByUserId(strTeamNumber, strIds);
					}
					break;
				default:
					break;
				}
			}
		});
		switch (iEditType) {
		case 1:
			setTitle("通讯录邀请");
			setRightTitle();
			tvDelConfirm.setVisibility(View.GONE);
			break;
		case 2:
			setTitle("删除成员");
			setRightTitle();
			tvDelConfirm.setVisibility(View.VISIBLE);
			break;
		case 3:
			setTitle("邀请成员");
			setRightTitle();
			tvDelConfirm.setVisibility(View.VISIBLE);
			tvDelConfirm.setText("邀请");
			break;
		default:
			break;
		}
	}
	
	/**
	 * In modes 2 and 3 the right-hand title becomes a select-all button for that mode's adapter;
	 * the null checks cover a tap before the list has loaded.
	 */
	private void setRightTitle() {
		TextView tvRight = (TextView) findViewById(R.id.app_title_right);
		switch (iEditType) {
		case 1:
			tvRight.setVisibility(View.GONE);
			break;
		case 2:
			tvRight.setText("全选");
			tvRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (delAdapter != null) {
						delAdapter.selectAll();
					}
				}
			});
			break;
		case 3:
			tvRight.setText("全选");
			tvRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (myAdapter != null) {
						myAdapter.selectAll();
					}
				}
			});
			break;
		default:
			break;
		}
	}
	
	private void loadFriendList() {
		switch (iEditType) {
		case 1:
			loadFriendByPhoneBook();
			break;
		case 2:
			loadFriendByIntent();
			break;
		case 3:
			loadFriendByUserId();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 读取手机通讯录
	 */
	private void loadFriendByPhoneBook() {
		Thread thread = new Thread(loadContacts);
		thread.start();		
	}
	
	/**
	 * 解析传入的集合数据
	 */
	private void loadFriendByIntent() {
		// A missing extra yields null, which renderListViewForDel shows as the no-data state.
		List<VerifyGroupCreateFriendItemDataStruct> lData = getIntent().getParcelableArrayListExtra("friends");
		renderListViewForDel(lData);
	}
	
	/**
	 * 显示删除列表
	 * @param lData
	 */
	private void renderListViewForDel(List<VerifyGroupCreateFriendItemDataStruct> lData) {
		if (lData != null) {
			delAdapter = new VerifyFriendEditDelAdapter(mContext, lData);
			lvContent.setAdapter(delAdapter);
			// All members arrive at once, so both pull-to-load and pull-to-refresh are turned off.
			lvContent.setPullLoadEnable(false);
			lvContent.setPullRefreshEnable(false);
			pgLoading.loadSuccess();
			lvContent.setVisibility(View.VISIBLE);
		} else {
			pgLoading.setNoData();
		}
	}
	
	/**
	 * 删除成员
	 */
	private void delFriend(String strIds) {
		// 0 is the default when the extra is absent, and then no delete request is sent.
		int iSpreadId = getIntent().getIntExtra("spread_id", 0);
		if (iSpreadId != 0) {
			LoadVerifyDelTeamMembersAsyncTask delTask = new LoadVerifyDelTeamMembersAsyncTask(
					delListener, iSpreadId, strIds);
			delTask.execute();
		}
	}
	
	/**
	 * 首次进入我的群邀请页面，加载好友信息
	 */
	private void loadFriendByUserId() {
		// bLoading is set after execute, which blocks load-more until loadListener clears it.
		LoadMyFriendListAsyncTask loadFriend = new LoadMyFriendListAsyncTask(loadListener, iPage);
		loadFriend.execute();
		bLoading = true;
	}
	
	/**
	 * 上拉加载下一页好友
	 */
	private void loadMoreFriendByUserId() {
		int iSort;
		if (lFriendData == null || lFriendData.size() == 0) {
			iSort = 0;
		} else {
			iSort = lFriendData.get(lFriendData.size() - 1).iSort;
		}
		// Asks for the page after the last full one, e.g. 20 loaded friends give getCurrentPage 2
		// and a request for page 3.
		LoadMyFriendListAsyncTask loadFriend = new LoadMyFriendListAsyncTask(
				loadMoreListener, getCurrentPage() + 1);
		loadFriend.execute();
		bLoading = true;
	}
	
	/**
	 * 显示获取到的我的好友数据
	 * @param lMessage
	 */
	private void renderListViewForMy(List<MyFriendItem> lMessage) {
		if (lMessage != null) {
			// updateFriendState marks and returns the same list it is given, so lFriendData and
			// the adapter's list are one object and the second call only marks it again.
			lFriendData = updateFriendState(lMessage);
			myAdapter = new VerifyFriendEditMyAdapter(mContext, updateFriendState(lMessage));
			lvContent.setAdapter(myAdapter);
			lvContent.setPullLoadEnable(true);
			lvContent.setPullRefreshEnable(false);
			pgLoading.loadSuccess();
			pgLoading.setVisibility(View.GONE);
			lvContent.setVisibility(View.VISIBLE);
			lvContent.setXListViewListener(new XListView.IXListViewListener() {
				
				@Override
				public void onRefresh() {
					
				}
				
				@Override
				public void onLoadMore() {
					if (!bLoading) {
						loadMoreFriendByUserId();
					}
				}
			});
			// A first page shorter than 10 items is taken as the whole list and switches the
			// footer to its no-more-data state.
			if (lFriendData.size() < 10) {
				lvContent.setNoMoreData(true);
			} else {
				lvContent.setPullLoadEnable(true);
			}
		} else {
			pgLoading.setNoData();
		}
	}
	
	private void resetXList(XListView mListView, Boolean bUpdateTime) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	/**
	 * Appends a load-more page: null is ignored, an empty page only stops the loading indicators,
	 * and a page under 10 items marks the end of the data.
	 */
	private void updateListView(List<MyFriendItem> lMessage) {
		if (lMessage == null) {
			return;
		}
		if (lMessage.size() == 0) {
			resetXList(lvContent, false);
		} else {
			List<MyFriendItem> lData = updateFriendState(lMessage);
			lFriendData.addAll(lData);
			myAdapter.notifyDataSetChanged();
			// 停止下拉刷新和上拉加载
			resetXList(lvContent, false);
			if (lMessage.size() < 10) {
				lvContent.setNoMoreData(true);
			} else {
				lvContent.setPullLoadEnable(true);
			}
		}
	}
	
	/**
	 * Friends whose user id appears in the "friends" extra get iState -1; items are changed in
	 * place and the same list is returned.
	 */
	private List<MyFriendItem> updateFriendState(List<MyFriendItem> lMessage) {
		List<VerifyGroupCreateFriendItemDataStruct> lData = getIntent().getParcelableArrayListExtra("friends");
		for (int i = 0; i < lMessage.size(); i++) {
			MyFriendItem item = lMessage.get(i);
			if (checkFriendInList(item.iUserId, lData)) {
				item.iState = -1;
			}
		}
		return lMessage;
	}
	
	/**
	 * Linear search by user id that returns true on the first match.
	 */
	private Boolean checkFriendInList(int iUserId, List<VerifyGroupCreateFriendItemDataStruct> lData) {
		for (int i = 0; i < lData.size(); i++) {
			VerifyGroupCreateFriendItemDataStruct item = lData.get(i);
			if (item.iUserId == iUserId) {
				return true;
			}
		}
		return false;
	}
	
	private void inviteFriendsByUserId(String strTeamNumber, String strIds) {
		// An empty id string sends no request, so tapping invite with nothing selected does
		// nothing.
		if (strIds.length() > 0) {
			LoadVerifyInviteFriendsAsyncTask inviteTask = new LoadVerifyInviteFriendsAsyncTask(
					inviteListener, strTeamNumber, strIds);
			inviteTask.execute();
		}
	}
	
	private void initHandler() {
		// Created during onCreate on the main thread, so handleMessage runs there and may touch
		// views; what 0 carries the contact list and what 1 shows the no-data state.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					@SuppressWarnings("unchecked")
					List<ContactsDataStruct> lData = (List<ContactsDataStruct>) msg.obj;
					renderListViewForPhonebook(lData);
					break;
				case 1:
					pgLoading.setNoData();
				default:
					break;
				}
			}
			
		};
	}
	
	/**
	 * 读取手机通讯录，多个号码的联系人拆成多条
	 */
	private Runnable loadContacts = new Runnable() {
		
		@Override
		public void run() {
			List<ContactsDataStruct> fList = ReadContactsUtils.getContactsList(mContext);
			List<ContactsDataStruct> adapterList = new ArrayList<ContactsDataStruct>();
			int iNext;
			int dataInitSize = fList.size();
			// Each contact whose mobile field joins several numbers with "|" is replaced by one
			// entry per number, appended at the end; dataInitSize counts only the originals still
			// to scan, so appended entries are not scanned again. Example: [A "1|2", B "3"]
			// appends A1 and A2, removes A and steps the index back to 0, so B is checked next and
			// the result is [B, A1, A2].
			for (int index = 0; index < dataInitSize; index = iNext) {
				ContactsDataStruct item = fList.get(index);
				if (item.getUserMobile().contains("|")) {
					// split takes a regular expression, so the bar is escaped.
					String[] phoneList = item.getUserMobile().split("\\|");
					for (String strPhone : phoneList) {
						ContactsDataStruct newIContact = new ContactsDataStruct(item.getUserId());
						newIContact.setUserName(item.strUserHoleName, item.strFirstName, 
								item.strMiddleName, item.strLastName);
						newIContact.setUserMobile(strPhone);
						fList.add(newIContact);
					}
					fList.remove(index);
					iNext = index - 1;
					dataInitSize--;
				} else {
					iNext = index;
				}
				iNext++;
			}
			if (fList != null) {
				// Still on the worker thread; the list is posted to the Handler so rendering
				// happens on the main thread.
				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				msg.obj = fList;
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(1);
			}
		}
	};
	
	/**
	 * Mode 1 list; the team number and spread name shown by the adapter come from the serializable
	 * "detail" extra.
	 */
	private void renderListViewForPhonebook(List<ContactsDataStruct> lUserData) {
		if (lUserData != null) {
			VerifyDetailDataStruct detailData = (VerifyDetailDataStruct) getIntent().getSerializableExtra("detail");
			
			VerifyFriendEditAdapter friendAdapter = new VerifyFriendEditAdapter(mContext, lUserData, 
					detailData.strTeamNumber, detailData.strSpreadName);
			lvContent.setAdapter(friendAdapter);
			lvContent.setPullLoadEnable(false);
			lvContent.setPullRefreshEnable(false);
			pgLoading.loadSuccess();
			lvContent.setVisibility(View.VISIBLE);
		} else {
			pgLoading.setNoData();
		}
	}
	
	/**
	 * 群内删除好友回调
	 */
	private INotifyCommon delListener = new INotifyCommon() {
		
		@Override
		public void notifyChange(int resultCode, String strMessage) {
			// On success the ids selected in the adapter go back to the caller as "del_user" and
			// the screen closes; otherwise the returned message is shown.
			if (resultCode == 1) {
				ArrayList<Integer> lSelect = delAdapter.getDeleteUser();
				Intent intent = new Intent();
				intent.putIntegerArrayListExtra("del_user", lSelect);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * 第一次进入我的群邀请页面，加载完成后的回调
	 */
	private INotifyMyFriend loadListener = new INotifyMyFriend() {
		
		@Override
		public void notifyChange(int resultCode, String strErrMsg,
				List<MyFriendItem> lMessage) {
			// Cleared before the result check so a failed first load does not block later
			// requests.
			bLoading = false;
			if (resultCode == 1) {
				renderListViewForMy(lMessage);
			} else {
				Toast.makeText(mContext, strErrMsg, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * On a failed page the footer is reset so it stops showing its loading state, and bLoading is
	 * cleared so the user can pull again.
	 */
	private INotifyMyFriend loadMoreListener = new INotifyMyFriend() {
		
		@Override
		public void notifyChange(int resultCode, String strErrMsg,
				List<MyFriendItem> lMessage) {
			bLoading = false;
			if (resultCode == 1) {
				updateListView(lMessage);
			} else {
				resetXList(lvContent, false);
				Toast.makeText(mContext, strErrMsg, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private INotifyCommon inviteListener = new INotifyCommon() {
		
		@Override
		public void notifyChange(int resultCode, String strMessage) {
			// A successful invite closes the screen without setting a result.
			if (resultCode == 1) {
				finish();
			} else {
				Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Number of 10-item pages held, rounded up: 0 when empty, and 25 items give 3.
	 */
	public int getCurrentPage() {
		return lFriendData == null || lFriendData.size() == 0 ? 0 : 
			(int) Math.ceil(lFriendData.size() / (double) 10);
	}
}
