/*
 * Shows the profile of one user, whose id comes from the launching intent, and lets the viewer
 * call that user or delete the friendship. onCreate reads the extras, initView wires the views and
 * retry, and loadData starts an async fetch; detailListener either fills the views through
 * renderFriendDetail or puts the progress view into its error state, whose retry fetches again.
 * Deletion runs from the title-bar popup menu through delFriend and delListener, which hands the
 * user id and list index back to the caller and finishes. The add flow chains two dialogs, then
 * sends a request whose listener also returns the user id.
 */
package com.oblevik.yqtui.team.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.my.bean.MyFriendRequestDataStruct;
import com.oblevik.yqtui.team.bean.VerifyFriendDetailDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifyFriendDetail;
import com.oblevik.yqtui.team.task.LoadVerifyDelFriendAsyncTask;
import com.oblevik.yqtui.team.task.LoadVerifyFriendApplyAsyncTask;
import com.oblevik.yqtui.team.task.LoadVerifyFriendDetailAsyncTask;
import com.oblevik.yqtui.ui.CustomAddFriendDialog;
import com.oblevik.yqtui.ui.CustomAddFriendRemarkDialog;
import com.oblevik.yqtui.ui.CustomVerifyQuitDialog;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.utils.Data;
import com.oblevik.yqtui.utils.IntentOpre;
import com.oblevik.yqtui.utils.LogUtil;
import com.oblevik.yqtui.utils.ToastUtils;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.ArrayList;

public class VerifyFriendDetailActivity extends BaseActivity {
	/**
	 * Defaults to 0, and onCreate passes this value as the fallback when the "user_id" extra is
	 * missing.
	 */
	private int iUserId;
	private int iSpreadId;
	/**
	 * Position of this user in the caller's list; it is returned in the "del_user" extra so the
	 * caller can remove that row.
	 */
	private int iIndex;

	private LinearLayout linearContent;
	private LinearLayout linearMarkName;
	private ImageView imgHead;
	private TextView tvUserName;
	private TextView tvUserSex;
	private TextView tvUserMark;
	private TextView tvUserPhone;
	private TextView tvRemark;
	private TextView tvButton;
	private View viewRemark;

	private TextView btnRight;
	private ProgressView pgLoading;
	/**
	 * Set only by renderFriendDetail; addFriendNext reads its phone, so the add flow needs the
	 * detail to have loaded first.
	 */
	private VerifyFriendDetailDataStruct friendData;
	private CustomAddFriendDialog addFriendDialog;
	private CustomAddFriendRemarkDialog addFriendNextDialog;

	/**
	 * Either null or the menu built by the last delFriendMenu call; the handlers that dismiss it
	 * also reset it to null so the next tap builds a fresh one.
	 */
	private PopupWindow popupwindow;
	private Context mContext;

	private MyFriendRequestDataStruct friendRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_friend_detail_activity);
		iUserId = getIntent().getIntExtra("user_id", iUserId);
		iIndex = getIntent().getIntExtra("user_index", 0);
		mContext = this;
		initView();
		loadData();
	}

	private void initView() {
		setTitle("个人详情");
		btnRight = (TextView) findViewById(R.id.app_title_right);
		btnRight.setText("更多");
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				delFriendMenu(view);
			}
		});

		linearContent = (LinearLayout) findViewById(R.id.verify_friend_detail_content);
		linearMarkName = (LinearLayout) findViewById(R.id.verify_friend_detail_lmarkname);
		pgLoading = (ProgressView) findViewById(R.id.verify_friend_detail_progress);
		// Retry simply reruns loadData with the same user id.
		pgLoading
				.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
					@Override
					public void onRetry() {
						loadData();
					}
				});
		imgHead = (ImageView) findViewById(R.id.verify_friend_detail_head);
		tvUserName = (TextView) findViewById(R.id.verify_friend_detail_nick);
		tvUserSex = (TextView) findViewById(R.id.verify_friend_detail_sex);
		tvUserMark = (TextView) findViewById(R.id.verify_friend_detail_mark_name);
		tvUserPhone = (TextView) findViewById(R.id.verify_friend_detail_phone);
		tvRemark = (TextView) findViewById(R.id.verify_friend_detail_remark);
		tvButton = (TextView) findViewById(R.id.verify_friend_detail_op);
		viewRemark = findViewById(R.id.view_remark);
	}

	private void loadData() {
		LoadVerifyFriendDetailAsyncTask detailTask = new LoadVerifyFriendDetailAsyncTask(detailListener, iUserId);
		detailTask.execute();
	}

	private INotifyFriendDetail detailListener = new INotifyFriendDetail() {
		@Override
		public void notifyChange(int resultCode, String strErrMsg,
				VerifyFriendDetailDataStruct friendData) {
			// Only code 1 counts as success; any other code switches the progress view to its
			// error state and leaves the content hidden.
			if (resultCode == 1) {
				pgLoading.loadSuccess();
				renderFriendDetail(friendData);
			} else {
				pgLoading.loadError();
			}
		}
	};

	private void renderFriendDetail(final VerifyFriendDetailDataStruct friendData) {
		this.friendData = friendData;
		// The listener captures the loaded phone number, so the call button gets its action only
		// once the detail has arrived.
		tvButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentOpre.startCall(VerifyFriendDetailActivity.this, friendData.strUserPhone);
			}
		});

		yqtuiApplication.imageLoader.displayImage(friendData.strUserHead, imgHead,
				yqtuiApplication.options);
		tvUserName.setText(friendData.strUserNick);
		ImageView imgAuthStatus=(ImageView) findViewById(R.id.img_auth_status);
		imgAuthStatus.setVisibility(View.VISIBLE);
		// Credit type 0, 2 and 1 pick the unverified, personal and enterprise icons; any other
		// value leaves the image as it was, though still made visible.
		switch (friendData.iCreditType){
			case 0:
				imgAuthStatus.setImageResource(R.mipmap.not_certified);break;
			case 2:
				imgAuthStatus.setImageResource(R.mipmap.personal_authentication);break;
			case 1:
				imgAuthStatus.setImageResource(R.mipmap.enterprise_certification);break;
		}

		// 1 shows the male label; every other value, 0 included, shows the female label.
		tvUserSex.setText(friendData.iUserSex == 1 ? "男" : "女");
		// The mark-name row is revealed only for a real value: null, empty and the placeholder "无"
		// all keep it in its layout state.
		if (friendData.strUserMarkName != null
				&& !"".equals(friendData.strUserMarkName)
				&& !"无".equals(friendData.strUserMarkName)) {
			tvUserMark.setText(friendData.strUserMarkName);
			LogUtil.i("好友详情备注名",friendData.strUserMarkName);
			linearMarkName.setVisibility(View.VISIBLE);
		}
		tvUserPhone.setText(friendData.strUserPhone);
		// The content block is revealed only after every field is filled.
		linearContent.setVisibility(View.VISIBLE);
	}

	private INotifyCommon addListener = new INotifyCommon() {
		@Override
		public void notifyChange(int resultCode, String strMessage) {
			if (resultCode == 1) {

				// The user id is returned with RESULT_OK so the launching screen knows which entry
				// the request was sent for.
				Intent intent = new Intent();
				intent.putExtra("user_id",iUserId);
				setResult(RESULT_OK,intent);
				ToastUtils.showRetInfo(yqtuiApplication.mContext,"请求发送成功");
				finish();
			} else {
				Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private INotifyCommon delListener = new INotifyCommon() {
		@Override
		public void notifyChange(int resultCode, String strMessage) {
			// Hidden before either branch so the "正在删除" progress opened in delFriend closes on
			// failure as well as success.
			hideProgress();
			if(resultCode == 1) {
				ArrayList<Integer> lSelect = new ArrayList<>();
				lSelect.add(iIndex);
				Intent intent = new Intent();
				intent.putExtra("user_id",iUserId);
				intent.putIntegerArrayListExtra("del_user", lSelect);
				setResult(RESULT_OK,intent);
				ToastUtils.showRetInfo(yqtuiApplication.mContext,"删除成功");
				finish();
			} else {
				Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void addFriend() {
		// Sending a request to the logged-in user's own id is refused before any dialog opens.
		if (iUserId == Data.getUserId()) {
			ToastUtils.showRetInfo(this,"添加失败，不允许添加自己为好友");
			return;
		}
		addFriendDialog = new CustomAddFriendDialog(mContext, new CustomAddFriendDialog.OnCustomAddFriendDialogListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onSuccess(String strMark) {
				// The mark from the first dialog is held until the second dialog succeeds, then
				// sent as the remark.
				addFriendNext(strMark);
			}
		});
		addFriendDialog.show();
	}

	private void addFriendNext(final String strRemark) {
		addFriendNextDialog = new CustomAddFriendRemarkDialog(mContext, new CustomAddFriendRemarkDialog.OnCustomAddFriendRemarkDialogListener() {
			@Override
			public void onCancel() {

			}

			@Override
			public void onSuccess(String strName, String strPhone) {
				sendAddRequest(strName, strPhone, strRemark);
			}
		}, friendData.strUserPhone);
		addFriendNextDialog.show();
	}

	private void sendAddRequest( String strName, String strPhone,String strRemark) {
		LoadVerifyFriendApplyAsyncTask addTask = new LoadVerifyFriendApplyAsyncTask(addListener,
				iUserId, strName, strPhone,strRemark);
		addTask.execute();
	}

	private void delFriend() {
		this.showProgress("正在删除");
		// The user id is sent as a string; iSpreadId is passed as the field currently holds it.
		LoadVerifyDelFriendAsyncTask delTask = new LoadVerifyDelFriendAsyncTask(delListener, iSpreadId, String.valueOf(iUserId));
		delTask.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Request code 0 fills the remark name and 1 the remark phone of the second add
				// dialog, so that dialog must already exist when these results arrive.
				case 0: {
					String strValue = data.getStringExtra("value");
					addFriendNextDialog.setRemarkName(strValue);
					break;
				}
				case 1: {
					String strValue = data.getStringExtra("value");
					addFriendNextDialog.setRemarkPhone(strValue);
					break;
				}
			}
			// super is reached only for RESULT_OK results.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	private void delFriendMenu(View v){
		// Tapping "更多" while the menu is open closes it; otherwise a new menu is built and shown.
		if(popupwindow != null && popupwindow.isShowing()){
			popupwindow.dismiss();
		}else{
			// 利用layoutInflater获得View
			LayoutInflater layoutInflater =  getLayoutInflater();
			View customView = layoutInflater.inflate(R.layout.verify_friend_menu, null,false);
			// The 120 by 280 size is replaced at once by WRAP_CONTENT on both axes.
			popupwindow = new PopupWindow(customView,120, 280);
			popupwindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
			popupwindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			// A background drawable is set so that setOutsideTouchable lets a touch outside the
			// menu dismiss it.
			popupwindow.setBackgroundDrawable(new BitmapDrawable());
			popupwindow.setOutsideTouchable(true);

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
			// The menu's top is the title bar height plus the status bar height, and its left edge
			// is the right edge of the "更多" button; for example, a 48 px bar under a 24 px status
			// bar puts it at y = 72.
			float fTop = getResources().getDimension(R.dimen.app_title_height) + getStatusHeight();
			popupwindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth(), (int) fTop);

			TextView btnDelFriend = (TextView) customView.findViewById(R.id.verify_detail_menu_quit);
			btnDelFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The menu is closed and cleared before the delete starts, so the progress
					// dialog is not covered by it.
					popupwindow.dismiss();
					popupwindow = null;
					delFriend();
				}
			});
		}

	}

	/**
	 * Looks up the status bar height through reflection on an internal resource class; any
	 * exception yields 0, so the menu would then sit at the title bar height alone.
	 */
	private int getStatusHeight() {
		int statusHeight = 0;
		try {
			Class<?> clazz = null;
			clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int sbar = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			statusHeight = getResources().getDimensionPixelSize(sbar);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusHeight;
	}


	/**
	 * Asks for confirmation first; only onSuccess starts the delete, while cancel does nothing.
	 */
	private void showQuitWindow() {
		CustomVerifyQuitDialog quitDialog = new CustomVerifyQuitDialog(mContext, new CustomVerifyQuitDialog.OnCustomVerifyQuitDialogListener() {
			@Override
			public void onCancel() {

			}

			@Override
			public void onSuccess() {
				delFriend();
			}
		});
		quitDialog.show();
	}

}
