/*
 * Shows one spread's team detail (a header with income, notice and parent info) above a paged
 * member list, and keeps both current as results and bus events arrive. onCreateView restores the
 * arguments, builds the views and starts a chain: the detail task runs first, its listener renders
 * the header and stores the team number, and only then is page 1 of the list requested. List
 * results are merged into one shared mGroupData whose lData list is also the adapter's backing
 * list, so it is mutated in place rather than replaced. Pages hold 10 rows, and the current page
 * is derived from the list size. The onEvent handlers either switch back to the progress view and
 * call reload, or patch the first row or the income labels in place.
 */
package com.oblevik.yqtui.spread.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.event.DataUpdatePushEvent;
import com.oblevik.yqtui.global.event.MainTeamDataChangeEvent;
import com.oblevik.yqtui.global.event.TeamRequestEvent;
import com.oblevik.yqtui.global.event.XieyiAuthSucced;
import com.oblevik.yqtui.global.fragment.TemplateFragment;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.my.event.IncomeExpensesEvent;
import com.oblevik.yqtui.spread.activity.SpreadShanghuApplyDetailActivity;
import com.oblevik.yqtui.team.adapter.VerifyGroupDataAdapter;
import com.oblevik.yqtui.team.bean.VerifyDetailDataStruct;
import com.oblevik.yqtui.team.bean.VerifyGroupDataDataStruct;
import com.oblevik.yqtui.team.bean.VerifyGroupDataItemDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifyGroupDataList;
import com.oblevik.yqtui.team.interfaces.INotifyVerifyDetailList;
import com.oblevik.yqtui.team.task.LoadVerifyDetailAsyncTask;
import com.oblevik.yqtui.team.task.LoadVerifyGroupDataAsyncTask;
import com.oblevik.yqtui.team.task.LoadVerifyQuitAsyncTask;
import com.oblevik.yqtui.ui.CircleImageView;
import com.oblevik.yqtui.ui.CustomVerifyCheckDialog;
import com.oblevik.yqtui.ui.CustomVerifyQuitDialog;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;
import com.oblevik.yqtui.utils.IntentOpre;
import com.oblevik.yqtui.yqtuiApplication;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 推广数据列表页面
 * 
 */
public class SpreadMygroupFragment extends TemplateFragment {

	/**
	 * iSpreadId selects the detail, list and quit requests; iByCode is only passed on when a
	 * member row opens its detail screen.
	 */
	private int iSpreadId,iByCode;
	private VerifyGroupDataAdapter	dataAdapter;
	private Context	mContext;
	private RelativeLayout	relativeLayout;
	private View btnParentInfo;
	private TextView tvToday,tvTotal;
	private CustomVerifyCheckDialog	checkDialog;
	private ProgressView	pgLoading;
	private LinearLayout scrollContent;
	private XListView					lvContent;
	private SwipeRefreshLayout			sr;
	private List<VerifyGroupDataItemDataStruct>	lData;
	private VerifyGroupDataDataStruct mGroupData;
	private VerifyDetailDataStruct verifyDetail;
	private int									iType	= 0;
	private String								d;
	private String strTeamNumber; //团队编号，用于加载列表数据
	/**
	 * Filled with the signed-in user's id in initContent and passed as the parent id for every
	 * own-account row except the first.
	 */
	private int iParentUserId=0;
	private PopupWindow				popupwindow;
	
	/**
	 * @param iSpreadId
	 * @param iByCode
	 * @param d
	 * @return
	 */
	public static SpreadMygroupFragment newInstance(int iSpreadId, int iByCode, String d) {
		// The bundle keys written here must match the ones onCreateView reads back.
		Bundle args = new Bundle();
		SpreadMygroupFragment fragment = new SpreadMygroupFragment();
		
		// The values are kept in fields and also in the arguments bundle, so a recreated fragment can restore them.
		fragment.iSpreadId = iSpreadId;
		fragment.iByCode=iByCode;
		fragment.d = d;
		args.putInt("iSpreadId", iSpreadId);
		args.putInt("iByCode", iByCode);
		args.putString("d", d);
		fragment.setArguments(args);
		return fragment;
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.spread_mygroup_fragment, null);
		// Values from the arguments replace the fields whenever the iSpreadId key is present, so a
		// fragment rebuilt through the no-arg constructor still gets its spread id.
		Bundle args = getArguments();
		if (args != null && args.containsKey("iSpreadId")) {
			iSpreadId = args.getInt("iSpreadId");
			iByCode = args.getInt("iByCode");
			d = args.getString("d");
		}
		
		mContext = getActivity();
		initView();
		// The view is returned before any data arrives; the listeners fill it in later.
		loadData();
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void initFragment() {
	}
	
	private View	rootView;
	private View	headView;
	/**
	 * 初始化组件
	 */
	private void initView() {
		initContent();
		if (iType != 0) {
			EventBus.getDefault().post(new XieyiAuthSucced());
		}
	}
	
	private void initContent() {
		lvContent = (XListView) rootView.findViewById(R.id.verify_group_data_content);
		sr = (SwipeRefreshLayout) rootView.findViewById(R.id.verify_group_data_content_sr);
		sr.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_blue_bright, android.R.color.holo_blue_bright,
				android.R.color.holo_blue_bright);
		// A swipe reruns the whole chain, detail first and then page 1; loadGroupListener stops
		// the spinner.
		sr.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
		// 添加headview
		headView = getActivity().getLayoutInflater().inflate(R.layout.team_mygroup_head, null);
		// The click handler treats list positions below 2 as non-data rows, so this header is
		// among the rows ahead of the first member.
		lvContent.addHeaderView(headView);
		
		btnParentInfo = headView.findViewById(R.id.btn_parent_info);
		relativeLayout = (RelativeLayout) rootView.findViewById(R.id.verify_detail_relativelayout);
		scrollContent = (LinearLayout) headView.findViewById(R.id.verify_detail_content);
		pgLoading = (ProgressView) rootView.findViewById(R.id.verify_detail_progress);
		// Retry also restarts from the detail request, since the list needs the team number that
		// the detail returns.
		pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {

			@Override
			public void onRetry() {
				loadData();
			}
		});

		// Read once per view creation; a later change of signed-in user is not picked up here.
		iParentUserId= UserInfoDataStruct.getInstance().getUserId();

	}
	
	/**
	 * 数据加载
	 */
	private void loadData() {
		// The detail always comes first, because loadGroupData needs strTeamNumber from its
		// result.
		LoadVerifyDetailAsyncTask loadDetail = new LoadVerifyDetailAsyncTask(loadListener, iSpreadId);
		loadDetail.execute();
	}
	
	private INotifyVerifyDetailList	loadListener	= new INotifyVerifyDetailList() {
		@Override
		public void notifyChange(int resultCode, String strErrMsg, VerifyDetailDataStruct verifyDetail) {
			// A resultCode of 1 means success; any other code shows the error state, no list
			// request is made and the existing list stays as it was.
			if (resultCode == 1) {
				// 渲染详情
				renderDetail(verifyDetail);
				// This must be set before loadGroupData runs, because that request reads the
				// field.
				strTeamNumber=verifyDetail.strTeamNumber;
				// 再加载列表
				loadGroupData();
			} else {
				pgLoading.loadError();
			}
		}
	};
	
	/**
	 * 加载列表数据
	 */
	private void loadGroupData() {
		// Always requests page 1; loadGroupListener replaces the list contents with the result.
		LoadVerifyGroupDataAsyncTask loadGroupData = new LoadVerifyGroupDataAsyncTask(loadGroupListener, strTeamNumber, 1);
		loadGroupData.execute();
	}
	
	/**
	 * 加载更多列表数据
	 */
	private void loadMoreGroupData() {
		// Asks for the page after the current one; with 20 rows getCurrentPage() is 2, so page 3
		// is requested.
		LoadVerifyGroupDataAsyncTask loadMoreData = new LoadVerifyGroupDataAsyncTask(loadMoreGroupListener, strTeamNumber, this.getCurrentPage() + 1);
		loadMoreData.execute();
	}
	
	private INotifyGroupDataList	loadGroupListener	= new INotifyGroupDataList() {
		
		@Override
		public void notifyChange(int resultCode, String strErrMsg, VerifyGroupDataDataStruct groupData) {
			if (resultCode == 1) {
				// A null result shows the no-data state and leaves any earlier mGroupData
				// untouched.
				if(groupData==null){
					pgLoading.setNoData();
				}else{
					// The first result is kept as is; later ones copy only lData into the existing
					// list, because the adapter holds that list object, and iChildCount keeps the
					// first result's value.
					if (mGroupData==null) {
						mGroupData = groupData;
						rendGroupDataDetail(true);
					}else {
						if(groupData!=null&&mGroupData!=null){
							mGroupData.lData.clear();
							mGroupData.lData.addAll(groupData.lData);
							rendGroupDataDetail(true);
						}
					}
				}
			} else {
				pgLoading.loadError();
			}
			// Both outcomes stop the XListView refresh and load-more indicators as well as the
			// swipe spinner.
			resetXList(lvContent, false);
			sr.setRefreshing(false);
		}
	};
	
	private INotifyGroupDataList	loadMoreGroupListener	= new INotifyGroupDataList() {
		
		@Override
		public void notifyChange(int resultCode, String strErrMsg, VerifyGroupDataDataStruct groupData) {
			if (resultCode == 1) {
				// New rows are appended to the shared list, so the adapter sees them without being
				// rebuilt.
				pgLoading.loadSuccess();
				if (groupData != null && groupData.lData != null && groupData.lData.size() > 0) {
					//当返回列表数据数量小于10，则不可再加载更多
					if (groupData.lData.size() < 10) {
						mGroupData.lData.addAll(groupData.lData);
						rendGroupDataDetail(true);
					}else {
						mGroupData.lData.addAll(groupData.lData);
						rendGroupDataDetail(false);
					}
				} else {
					// An empty page appends nothing and re-renders with bFirst true; the footer's
					// load-more state then depends only on the current size modulo 10.
					rendGroupDataDetail(true);
				}
			} else {
				// On failure the rows already loaded stay and only the progress view reports the
				// error.
				pgLoading.loadError();
			}
			resetXList(lvContent, false);
		}
	};
	
	/**
	 * Rounds up the row count divided by the page size of 10: 0 rows or no data gives 0, 20 rows
	 * gives 2, and 25 rows gives 3.
	 */
	public int getCurrentPage(){
		if(mGroupData==null||mGroupData.lData.size()==0){
			return 0;
		}
		return (int)Math.ceil(mGroupData.lData.size()/10.0);
	}
	/**
	 * 渲染列表数据
	 * 
	 * @param bFirst
	 */
	private void rendGroupDataDetail(boolean bFirst) {
		// 渲染内容
		if (dataAdapter == null) {
			// The adapter is built once, on the live lData list and the first iChildCount; later
			// calls only notify it.
			dataAdapter = new VerifyGroupDataAdapter(mContext, mGroupData.lData, mGroupData.iChildCount);
			lvContent.setAdapter(dataAdapter);
			lvContent.setVisibility(View.VISIBLE);
			relativeLayout.setVisibility(View.VISIBLE);
			// XListView's own pull-to-refresh is off; the SwipeRefreshLayout handles refresh, and
			// onLoadMore is the path used for paging.
			lvContent.setPullRefreshEnable(false);
			lvContent.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {
					loadGroupData();
				}
				
				@Override
				public void onLoadMore() {
					loadMoreGroupData();
				}
			});
			lvContent.setAdapter(dataAdapter);
			pgLoading.loadSuccess();
			lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// Positions 0 and 1 are not data rows and are ignored; data row k sits at
					// position k + 2.
					if (i >= 2) {
						
						int iAccountType = 0; // 前iChildCount条为0，其后为1
						// With iChildCount 3, positions 2 to 4 get type 0 and position 5 onward
						// gets type 1.
						if ((i - 2) < mGroupData.iChildCount) {
							iAccountType = 0;
						} else {
							iAccountType = 1;
						}
						// Type 1 rows pass parent 0 and mode 2. Among type 0 rows, the first data
						// row passes parent 0, and the rest pass the signed-in user's id with mode
						// 1.
						if(iAccountType==1){
							IntentOpre.startGroupDataDetail(mContext, iByCode, iSpreadId, mGroupData.lData.get(i - 2).iUserId, 0, 2,iAccountType);
						}else{
							if(i==2){
								IntentOpre.startGroupDataDetail(mContext, iByCode, iSpreadId, mGroupData.lData.get(i - 2).iUserId, 0, 1,iAccountType);
							}else{
								IntentOpre.startGroupDataDetail(mContext, iByCode, iSpreadId, mGroupData.lData.get(i - 2).iUserId, iParentUserId, 1, iAccountType);
							}
						}
					}
				}
			});
		} else {
			lvContent.setVisibility(View.VISIBLE);
			relativeLayout.setVisibility(View.VISIBLE);
			dataAdapter.notifyDataSetChanged();
		}
		// 设置是否可以加载更多
		if (mGroupData.lData.size()%10 != 0) {
			lvContent.setPullLoadEnable(false);
			lvContent.setNoMoreData(bFirst);
		}else {
			lvContent.setPullLoadEnable(true);
		}
		
		// Once rows are rendered the progress view is hidden, and the header content is shown.
		pgLoading.setVisibility(View.GONE);
		pgLoading.loadSuccess();
		scrollContent.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 停止listview控件的刷新和加载更多
	 */
	private void resetXList(XListView mListView, Boolean bUpdateTime) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	private void renderDetail(final VerifyDetailDataStruct data) {
		// Stored so that click handlers and IncomeExpensesEvent work on the latest detail; the
		// income handler changes this object's totals directly.
		verifyDetail = data;
		//上级信息点击事件
		btnParentInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The parent team number is read from verifyDetail at click time, not at render
				// time.
				String teamNumber=verifyDetail.strParentTeamNumber;
				Intent intent=new Intent(getActivity(),SpreadShanghuApplyDetailActivity.class);
				intent.putExtra("team_number",teamNumber);
				intent.putExtra("type",1);
				startActivity(intent);
			}
		});
		
		// 渲染提醒
		if (data.strNotice != null && data.strNotice.length() > 0) {
			TextView tvNotice = (TextView) headView.findViewById(R.id.verify_detail_notice);
			tvNotice.setText(data.strNotice);
			tvNotice.setVisibility(View.VISIBLE);
		}
		// 渲染headView（今日收入、总收入）
		tvToday = (TextView) headView.findViewById(R.id.verify_detail_today_num);
		// This label is replaced a few lines below when the detail's iByCode is not 1.
		tvToday.setText(verifyDetail.dIncomeToday+"\n"+"今日收入");
		tvTotal = (TextView) headView.findViewById(R.id.verify_detail_yesterday_num);
		tvTotal.setText("总收入(元)\n"+verifyDetail.dIncomeTotal);

		tvTotal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentOpre.startMyIncomeListActivity(getActivity(), verifyDetail.iSpreadId,verifyDetail.dIncomeTotal);
			}
		});
		// Kid accounts never see the total income view or its link to the income list.
		if(yqtuiApplication.isKidAccount()){
			tvTotal.setVisibility(View.GONE);
		}

		
		final TextView view = (TextView) rootView.findViewById(R.id.verify_tv);
		final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.verify_tv_content);
		if (1 != data.iByCode) {
			tvToday.setText(verifyDetail.dIncomeToday+"\n"+"新增收入");
		}
		CircleImageView imgParentHead = (CircleImageView) headView.findViewById(R.id.img_parent_icon);
		TextView tvParentName = (TextView) headView.findViewById(R.id.tv_parent_name);
		// Loads the owner's icon asynchronously through the application-wide image loader and its
		// shared options.
		yqtuiApplication.imageLoader.displayImage(verifyDetail.strIconAddress, imgParentHead, yqtuiApplication.options);
		tvParentName.setText(verifyDetail.strOwnerName);

		LinearLayout btnGourpRequest= (LinearLayout) headView.findViewById(R.id.verify_detail_create_group);
		btnGourpRequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IntentOpre.startGourpRequest(mContext, verifyDetail.iSpreadId);
			}
		});

	}
	
	/**
	 * Acts as a toggle: a call while the menu is showing only dismisses it, and otherwise a new
	 * popup is built.
	 */
	private void showQuitMenu(View v) {
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
		} else {
			View customView = getActivity().getLayoutInflater().inflate(R.layout.verify_detail_menu, null, false);
			// The 120 by 280 size given to the constructor is replaced by wrap-content right
			// after.
			popupwindow = new PopupWindow(customView, 120, 280);
			popupwindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// On older Android versions a PopupWindow is dismissed by outside touches only when it
			// has a background, so one is set here together with setOutsideTouchable.
			popupwindow.setBackgroundDrawable(new BitmapDrawable());
			popupwindow.setOutsideTouchable(true);
			// Any touch on the menu dismisses it and clears the field; returning false still lets
			// the touch reach child views such as the quit text.
			customView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
						popupwindow = null;
					}
					return false;
				}
			});
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			// The popup is placed at the anchor's right edge horizontally and just below the title
			// bar plus the status bar vertically.
			float fTop = getResources().getDimension(R.dimen.app_title_height) + getStatusHeight();
			popupwindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth(), (int) fTop);
			TextView tvQuit = (TextView) customView.findViewById(R.id.verify_detail_menu_quit);
			tvQuit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the field makes the next showQuitMenu call build a fresh popup
					// instead of toggling a stale one.
					popupwindow.dismiss();
					popupwindow = null;
					showQuitWindow();
				}
			});
		}
	}
	
	/** 获取状态栏高度 */
	private int getStatusHeight() {
		// Reads the status bar dimension id by reflection on the platform's internal resource
		// class, then converts it to pixels; any exception returns 0, which places the menu right
		// under the title height.
		int statusHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			statusHeight = Integer.parseInt(field.get(obj).toString());
			statusHeight = getResources().getDimensionPixelSize(statusHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}
	
	private void showQuitWindow() {
		// Only a confirmed dialog starts the quit request; cancel does nothing.
		CustomVerifyQuitDialog quitDialog = new CustomVerifyQuitDialog(mContext, new CustomVerifyQuitDialog.OnCustomVerifyQuitDialogListener() {
			@Override
			public void onCancel() {
			}
			
			@Override
			public void onSuccess() {
				quitTeam();
			}
		});
		quitDialog.show();
	}
	
	private void quitTeam() {
		LoadVerifyQuitAsyncTask quitTask = new LoadVerifyQuitAsyncTask(quitListener, iSpreadId);
		quitTask.execute();
	}
	
	private INotifyCommon	quitListener	= new INotifyCommon() {
		@Override
		public void notifyChange(int resultCode, String strMessage) {
			// On success, posts XieyiAuthSucced so that listening screens reload, then closes the
			// host activity; on failure, shows the returned message in a toast.
			if (resultCode == 1) {
				EventBus.getDefault().post(new XieyiAuthSucced());
				getActivity().finish();
			} else {
				Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * 重新加载数据
	 * 
	 * @param event
	 */
	public void onEvent(XieyiAuthSucced event) {
		// Hides the header content and list, then asks the progress view to reload.
		scrollContent.setVisibility(View.GONE);
		relativeLayout.setVisibility(View.GONE);
		pgLoading.setVisibility(View.VISIBLE);
		pgLoading.reload();
	}

	public void onEvent(TeamRequestEvent event){
		// Only requests of type 1 trigger the reload; other types are ignored.
		if(event.type ==1 ){
			scrollContent.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.GONE);
			pgLoading.setVisibility(View.VISIBLE);
			pgLoading.reload();
		}
	}

	/**
	 * 已有数据更新的监听显示（第一条数据）
	 * @param event
	 */
	public void onEvent(MainTeamDataChangeEvent event){
		// Events for other spread ids are ignored.
		if(event.getiSpreadId()==iSpreadId){
			updateMyselfDataFromResult(event.getiValue());
		}
	}

	/**
	 * 新数据加入推送监听
	 * @param event
	 */
	public void onEvent(DataUpdatePushEvent event){
		if(event.getiSpreadId()==iSpreadId){
			scrollContent.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.GONE);
			pgLoading.setVisibility(View.VISIBLE);
			pgLoading.reload();
		}
	}

	/**
	 * 更新第一条数据显示
	 * @param result
	 */
	private void updateMyselfDataFromResult(int result){
		// Does nothing until a non-empty list has loaded, so events that arrive before that are
		// dropped.
		if (mGroupData == null || mGroupData.lData.isEmpty()) {
			return;
		}
		// The same delta is added to both the today and total counts of row 0; for example, a
		// delta of 2 turns 5 and 40 into 7 and 42.
		mGroupData.lData.get(0).iVerifyToday+=result;
		mGroupData.lData.get(0).iVerifyTotal+=result;
		dataAdapter.notifyDataSetInvalidated();
	}

	/**
	 * 收入变化时更新收入显示
	 * @param event
	 */
	public void onEvent(IncomeExpensesEvent event){
		// Only type 3 changes the income; other types are ignored, as is any event that arrives
		// before the detail has loaded.
		switch (event.getType()){
			case 3:
			if (verifyDetail == null) {
				break;
			}
			// The amount is added to both totals in the stored detail, so a later click on the
			// total opens the income list with the updated value.
			verifyDetail.dIncomeToday+=event.getMoney();
			verifyDetail.dIncomeTotal+=event.getMoney();
			tvToday.setText(verifyDetail.dIncomeToday+"\n"+"今日收入");
			tvTotal.setText(verifyDetail.dIncomeTotal+"\n"+"全部收入");
			break;
		}
	}


}
