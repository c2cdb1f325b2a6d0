/*
 * Shows the team members of one spread and lets the user invite people, switch join verification
 * on or off, and remove members. onCreate reads the spread from the "detail" extra, builds the
 * share text and link, wires the views, and starts an async load. That load's listener fills the
 * member list and syncs the verification choice. The choice is kept in the lVerify list, which is
 * shared by the dialog adapter and the result label. Member screens started for result return the
 * positions of deleted members, and those rows are removed from the shown list.
 */
package com.oblevik.yqtui.team.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.my.adapter.MyUserSexAdapter;
import com.oblevik.yqtui.team.adapter.VerifyGroupCreateFriendListAdapter;
import com.oblevik.yqtui.team.adapter.VerifyGroupCreateTypeAdapter;
import com.oblevik.yqtui.team.bean.VerifyDetailDataStruct;
import com.oblevik.yqtui.team.bean.VerifyGroupCreateDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifyGroupCreate;
import com.oblevik.yqtui.team.task.LoadVerifyGroupCreateAsyncTask;
import com.oblevik.yqtui.team.task.LoadVerifyGroupCreateSetCheckAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.WrapContentGridView;
import com.oblevik.yqtui.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerifyGroupCreateActivity extends BaseActivity{

	/**
	 * Set once from the intent in onCreate; every share, navigation and task call reads its
	 * fields.
	 */
	private VerifyDetailDataStruct detailData;
	/**
	 * Stays null until a load returns at least one member, so the click handlers check it before
	 * use.
	 */
	private VerifyGroupCreateDataStruct groupData;

	private Context mContext;
	private WrapContentGridView gdTypes;
	private VerifyGroupCreateTypeAdapter typeAdapter;

	private MyUserSexAdapter sexAdapter;
	private AlertDialog mAlertDialog;
	private PopupWindow popupwindow;

	private TextView tvVerifyData;

	/**
	 * Two maps: index 0 means verification is needed, index 1 means it is not. The label sits
	 * under the key "sex" because MyUserSexAdapter reads that key, and "select" holds a Boolean.
	 * The click handler and renderList leave exactly one entry selected.
	 */
	private List<Map<String, Object>> lVerify;
	private VerifyGroupCreateFriendListAdapter adapter;
	private ListView lvFriendList;

	private ProgressView pgLoading;

	private final String strTitle ="邀请加入团队";
	/**
	 * onCreate appends the spread id, so an id of 42 makes the link end in spread_id=42.
	 */
	private String strUrl ="http://www.share-host.example/weixin/spread-info?spread_id=";
	private String strContent="";

	/**
	 * Shared by the QQ and WeChat shares; only errors are logged, and completion and cancel show
	 * nothing to the user.
	 */
	private PlatformActionListener shareListener=new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
			LogUtil.i("微信分享 " + throwable.getMessage() + "   " + throwable.toString() + "   " + throwable.getLocalizedMessage());
		}

		@Override
		public void onCancel(Platform platform, int i) {
			System.out.println("123");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_group_create_activity);
		mContext =this;
		// The caller must supply "detail", because the next lines dereference it straight away.
		detailData = (VerifyDetailDataStruct)getIntent().getSerializableExtra("detail");
		strContent="我正在推广"+detailData.strSpreadName+"。快来下载易企推，搜索团队编号"+detailData.strTeamNumber+"，加入团队一起赚钱吧。 ";
		// Must run before initView so that every share handler sees the full link.
		strUrl=strUrl+detailData.iSpreadId;
		initView();
		loadData();
	}

	private void initView(){
		initTitle();
		initContent();
	}
	private void initTitle(){
		// title
		setTitle("团队成员");
		ImageView imgRight = (ImageView)this.findViewById(R.id.app_title_share);
		imgRight.setImageResource(R.mipmap.team_2);
		imgRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showQuitMenu(v);
			}
		});
	}
	private void initContent(){
		// 内容
		LinearLayout linearInviteFriendsContent = (LinearLayout) findViewById(R.id.verify_group_create_content);
		linearInviteFriendsContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (groupData != null) {
					Intent intent = new Intent();
					intent.setClass(mContext, VerifyFriendEditActivity.class);
					intent.putExtra("team_number", detailData.strTeamNumber);
					intent.putExtra("type", 3);
					intent.putParcelableArrayListExtra("friends", groupData.lFriendList);
					startActivity(intent);
				}
			}
		});
		// 内容（推荐方式）
		gdTypes = (WrapContentGridView)findViewById(R.id.verify_group_create_type);
		typeAdapter = new VerifyGroupCreateTypeAdapter(mContext);
		gdTypes.setAdapter(typeAdapter);
		gdTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Grid positions follow the order of VerifyGroupCreateTypeAdapter: 0 phonebook, 1
				// WeChat, 2 QQ, 3 QR code. Any other position is ignored.
				switch (i) {
				case 0://手机好友列表
					startInviteByPhonebook();
					break;
				case 1:
					shareToWx();
					break;
				case 2:
					shareToQQ();
					break;
				case 3://电子二维码
					startQrcode();
					break;
				default:
					break;
				}
			}
		});

		LinearLayout layout = (LinearLayout) findViewById(R.id.verify_group_create_auth);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWindow();
			}
		});

		tvVerifyData =(TextView)findViewById(R.id.verify_group_create_auth_result);

		lvFriendList = (ListView)findViewById(R.id.verify_group_create_friends);

		// 进度
		pgLoading = (ProgressView)findViewById(R.id.verify_group_create_progress);
		// A retry reruns the same load, and its listener updates this progress view again.
		pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
			@Override
			public void onRetry() {
				loadData();
			}
		});
	}
	private void startInviteByPhonebook(){

		Intent intent = new Intent();
		intent.setClass(mContext, VerifyFriendEditActivity.class);
		intent.putExtra("type", 1);
		// Forwards the original serializable extra unchanged, so the edit screen gets the same
		// spread data.
		intent.putExtra("detail", getIntent().getSerializableExtra("detail"));
		startActivity(intent);
	}

	private void shareToQQ() {
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle(strTitle);
		sp.setTitleUrl(strUrl); // 标题的超链接
		sp.setText(strContent);
		sp.setImageUrl(detailData.strIconAddress);
		sp.setSite(mContext.getResources().getString(R.string.app_name));
		sp.setSiteUrl(strUrl);
		Platform qq = ShareSDK.getPlatform(
				QQ.NAME);
		qq.SSOSetting(true);
		qq.setPlatformActionListener(shareListener);
		qq.share(sp);
	}

	private void shareToWx() {
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setShareType(1);
		sp.setImageUrl(detailData.strIconAddress);
		sp.setTitle(strTitle);
		sp.setText(strContent);
		sp.setTitleUrl(strUrl);
		sp.setSite(mContext.getResources().getString(R.string.app_name));
		sp.setSiteUrl(strUrl);
		Platform wechat = ShareSDK.getPlatform(
				Wechat.NAME);
		wechat.SSOSetting(true);
		wechat.setPlatformActionListener(shareListener);
		wechat.share(sp);
	}

	private void startQrcode(){
		Intent intent = new Intent();
		intent.setClass(mContext, VerifyQrcodeActivity.class);
		intent.putExtra("title", detailData.strSpreadName);
		intent.putExtra("number", detailData.strTeamNumber);
		startActivity(intent);
	}

	/**
	 * Seeds the choice from the spread's bNeedVerify flag; renderList later overwrites it with the
	 * server's bCheck.
	 */
	private List<Map<String, Object>> initUserSelectData(){
		List<Map<String, Object>> lVerify = new ArrayList<Map<String, Object>>();

		Map<String, Object> mItem = new HashMap<String, Object>();
		mItem.put("sex", "需要审核");
		mItem.put("select", detailData.bNeedVerify);
		lVerify.add(mItem);

		mItem = new HashMap<String, Object>();
		mItem.put("sex", "不需要审核");
		mItem.put("select", !detailData.bNeedVerify);
		lVerify.add(mItem);

		return lVerify;
	}

	private AdapterView.OnItemClickListener onClickListener =new AdapterView.OnItemClickListener(){


		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// Example: entry 1 is selected and the user taps 0. Entry 0 was false, so
			// updateCheckState(true) is sent, entry 0 becomes true and fills the label, and entry
			// 1 becomes false. Tapping the entry that is already selected sends nothing.
			for(int i=0;i<lVerify.size();i++){
				Map<String, Object> mItem = lVerify.get(i);
				if(position == i) {
					if(!(Boolean)mItem.get("select"))
						updateCheckState(position == 0);
					mItem.put("select", true );
					tvVerifyData.setText(mItem.get("sex").toString());
				}else{
					mItem.put("select", false );
				}
				lVerify.set(i, mItem);
			}

			// The dialog closes whether or not a request was sent.
			mAlertDialog.dismiss();
		}

	};

	private void showWindow(){


		// Builds the list lazily, because the dialog can be opened before any load has finished.
		if(lVerify==null ||lVerify.size()==0){
			lVerify = initUserSelectData();
		}

		// The dialog is built once. Later calls refresh the adapter, since renderList or a failed
		// update may have changed the lVerify maps in place.
		if(sexAdapter==null){

			sexAdapter = new MyUserSexAdapter(mContext,lVerify);
			View view = LayoutInflater.from(mContext).inflate(R.layout.my_detail_info_set_sex, null);
			TextView tvTitle =(TextView)view.findViewById(R.id.my_detail_info_set_title);
			tvTitle.setText("开启审核");
			ListView listview =(ListView)view.findViewById(R.id.my_detail_info_set_detail);
			listview.setAdapter(sexAdapter);
			listview.setOnItemClickListener(onClickListener);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			mAlertDialog = builder.create();
			// The custom view is set after show(), because the dialog installs its default layout
			// when first shown and would cover a view set earlier.
			mAlertDialog.show();
			mAlertDialog.getWindow().setContentView(view);
			mAlertDialog.setCancelable(true);
			mAlertDialog.setCanceledOnTouchOutside(true);
			mAlertDialog.getWindow().setLayout( WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
		}else{
			sexAdapter.notifyDataSetChanged();
			mAlertDialog.show();
		}
	}
	/**
	 * Inverts every entry to undo the click handler's choice after a failed update. With two
	 * entries and one selected, this swaps the selection back, and the label shows whichever entry
	 * is now true.
	 */
	private void resetSelect(){


		for(int i=0;i<lVerify.size();i++){
			Map<String, Object> mItem = lVerify.get(i);
			mItem.put("select", !(Boolean)mItem.get("select") );
			if((Boolean)mItem.get("select")){
				tvVerifyData.setText(mItem.get("sex").toString());

			}
		}
	}

	private INotifyCommon updateListener=new INotifyCommon(){
		@Override
		public void notifyChange(int iFlag,String strMessage) {
			// Any flag other than 1 counts as failure, which restores the previous choice and
			// shows the server message.
			if(iFlag !=1){
				resetSelect();
				Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};
	public void loadData(){

		// Each call starts a new task, so a retry can issue another request while an earlier one
		// is still pending.
		LoadVerifyGroupCreateAsyncTask loadTask = new LoadVerifyGroupCreateAsyncTask(loadListener, detailData.iSpreadId);
		loadTask.execute();
	}

	private INotifyGroupCreate loadListener =new INotifyGroupCreate(){
		@Override
		public void notifyChange(int iErrNum, String strMsg,VerifyGroupCreateDataStruct groupData) {
			// Only 1 counts as success. A null or empty member list shows the empty placeholder,
			// and any other code shows an error with a retry option.
			if (iErrNum == 1) {
				if(groupData!=null && groupData.lFriendList!=null &&groupData.lFriendList.size()>0){
					renderList(groupData);
					pgLoading.loadSuccess();
				}else {
					pgLoading.setNoFriend("暂无团队成员", R.mipmap.team_default_team);
				}
			}else{
				Toast.makeText(mContext,strMsg , Toast.LENGTH_SHORT).show();
				pgLoading.loadError();
			}
		}
	};

	/**
	 * Replaces groupData and the adapter on every successful load, then aligns the verification
	 * choice with the server's bCheck.
	 */
	private void renderList(VerifyGroupCreateDataStruct data){
		groupData=data;
		adapter = new VerifyGroupCreateFriendListAdapter(mContext, groupData.lFriendList);
		lvFriendList.setAdapter(adapter);

		lvFriendList.setVisibility(View.VISIBLE);

		lvFriendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int iUserId = groupData.lFriendList.get(position).iUserId;
				Intent intent = new Intent();
				intent.setClass(mContext, VerifyFriendDetailActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("user_index", position);
				intent.putExtra("user_id", iUserId);
				intent.putExtra("spread_id", detailData.iSpreadId);
				// Request code 0 is shared with the delete screen, and onActivityResult handles
				// both alike.
				startActivityForResult(intent, 0);
			}
		});

		if(lVerify==null ||lVerify.size()==0){
			lVerify = initUserSelectData();
		}
		if (groupData.bCheck) {
			lVerify.get(0).put("select",true);
			lVerify.get(1).put("select",false);
			tvVerifyData.setText(lVerify.get(0).get("sex").toString());
		}else{
			lVerify.get(0).put("select",false);
			lVerify.get(1).put("select",true);
			tvVerifyData.setText(lVerify.get(1).get("sex").toString());
		}
	}

	/**
	 * Expects positions in ascending order. Each removal shifts later items down by one, so iCount
	 * is subtracted. Example: [1,3] on five members removes item 1, then index 3-1=2, which is the
	 * original item 3. Out-of-range positions are skipped without counting. The argument is an
	 * int, so remove works by position, not by value.
	 */
	private void updateList(ArrayList<Integer> lDelUser) {
		int iCount = 0;
		for (int i=0; i<lDelUser.size(); i++) {
			if (groupData.lFriendList.size() > lDelUser.get(i) - iCount) {
				groupData.lFriendList.remove(lDelUser.get(i) - iCount);
				iCount ++;
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void updateCheckState(Boolean bCheck){
		LoadVerifyGroupCreateSetCheckAsyncTask updateCheck = new LoadVerifyGroupCreateSetCheckAsyncTask(updateListener, detailData.iSpreadId, bCheck);
		updateCheck.execute();
	}

	private void showQuitMenu(View v) {
		View customView = getLayoutInflater().inflate(
				R.layout.verify_detail_menu, null, false);
		// The fixed starting size is replaced straight away by wrap-content on the next two lines.
		popupwindow = new PopupWindow(customView, 120, 280);
		popupwindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupwindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that setOutsideTouchable can dismiss the popup when the
		// user touches outside it.
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		popupwindow.setOutsideTouchable(true);
		// Any touch on the menu content closes it and clears the field, so the next tap on the
		// icon builds a new popup.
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
		// Places the menu just below the title bar by adding the title height to the status bar
		// height.
		float fTop = getResources().getDimension(R.dimen.app_title_height) + getStatusHeight();
		popupwindow.showAtLocation(v, Gravity.NO_GRAVITY,
				location[0] + v.getWidth(), (int) fTop);

		TextView tvQuit = (TextView)customView.findViewById(R.id.verify_detail_menu_quit);
		tvQuit.setText("删除成员");
		tvQuit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				popupwindow = null;
				// Opens the delete screen only when members are shown; the popup closes in either
				// case.
				if (groupData!=null && groupData.lFriendList!=null && groupData.lFriendList.size()>0) {
					Intent intent = new Intent();
					intent.setClass(mContext, VerifyFriendEditActivity.class);
					intent.putExtra("type", 2);
					intent.putParcelableArrayListExtra("friends", groupData.lFriendList);
					intent.putExtra("spread_id", detailData.iSpreadId);
					startActivityForResult(intent, 0);
				}
			}
		});
	}
	/**
	 * Reads the platform's internal status_bar_height resource through reflection. Any failure is
	 * caught and returns 0, which puts the menu right under the title height.
	 */
	private int getStatusHeight() {
		int statusHeight = 0;
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			statusHeight = getResources().getDimensionPixelSize(height);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}

	@Override
	public void onActivityResult(int iRequestCode, int iResultCode, Intent data) {
		switch (iRequestCode) {
			case 0:
				// On RESULT_OK, "del_user" holds the positions to drop from the list. Any other
				// result returns without calling super.
				if (iResultCode == RESULT_OK) {
					ArrayList<Integer> lDelUser = data.getIntegerArrayListExtra("del_user");
					updateList(lDelUser);
					break;
				}
				return;
			default:
				// Other request codes fall through to the base class handling.
				break;
		}
		super.onActivityResult(iRequestCode, iResultCode, data);
	}
}
