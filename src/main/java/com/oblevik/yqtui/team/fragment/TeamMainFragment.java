/*
 * Runs the team tab. It loads the user's promotion list and a default promotion, shows the
 * default's counts in a header above an XListView, and lets the user open a second panel where
 * codes are typed on an in-app keyboard. loadTeamData starts two async tasks: loadAppListener
 * fills the header and list, and loadSwitchListListener fills the default-switch popup.
 * loadMoreData pages further results through loadMoreListener using pageCount. Successful codes
 * are counted in defSuccessNum until the panel closes, when updateMyDefaultData folds them into
 * mSpreadDefault, and EventBus onEvent methods reload the view or adjust counts.
 */
package com.oblevik.yqtui.team.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.ActionMode.Callback;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.auth.activity.LoginActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.event.DataUpdatePushEvent;
import com.oblevik.yqtui.global.event.HideScHomepagEvent;
import com.oblevik.yqtui.global.event.MainTeamDataChangeEvent;
import com.oblevik.yqtui.global.event.SpreadVerifyPassPushEvent;
import com.oblevik.yqtui.global.event.XieyiAuthSucced;
import com.oblevik.yqtui.global.fragment.TemplateFragment;
import com.oblevik.yqtui.my.event.IncomeExpensesEvent;
import com.oblevik.yqtui.my.event.RelieveKidEvent;
import com.oblevik.yqtui.team.adapter.MainTeamListAdapter;
import com.oblevik.yqtui.team.adapter.VerifyDefaultSpreadListAdapter;
import com.oblevik.yqtui.team.bean.VerifyDefaultSpreadDataStruct;
import com.oblevik.yqtui.team.bean.VerifyDefaultSpreadSwitchStruct;
import com.oblevik.yqtui.team.bean.VerifyListDateDetailItem;
import com.oblevik.yqtui.team.bean.VerifySpreadDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifyDefaultSpreadSwitchList;
import com.oblevik.yqtui.team.interfaces.INotifySpreadList;
import com.oblevik.yqtui.team.interfaces.INotifyVerifyCodeDetail;
import com.oblevik.yqtui.team.task.LoadDefaultSpreadSwitchAsyncTask;
import com.oblevik.yqtui.team.task.LoadMySpreadListAsyncTask;
import com.oblevik.yqtui.team.task.LoadVerifyCodeAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;
import com.oblevik.yqtui.ui.XListView.IXListViewListener;
import com.oblevik.yqtui.ui.keyboard.MyKeyboardView;
import com.oblevik.yqtui.ui.sortlistview.CustomVerifyCodeInfoDialog;
import com.oblevik.yqtui.utils.Data;
import com.oblevik.yqtui.utils.IntentOpre;
import com.oblevik.yqtui.yqtuiApplication;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The view tree is built in onCreateView. The data listeners below assume initView has already
 * bound every header and panel view they write to.
 */
public class TeamMainFragment extends TemplateFragment {

	private Context mContext;
	private FrameLayout relContainer;
	// loading
	private ProgressView pgLoading;
	private MainTeamListAdapter teamAdapter;
	private TextView tvNoData;
	private XListView listContent;
	private LinearLayout linearOffline;
	private RelativeLayout rlNoData;

	private Handler mHandler;
	/**
	 * Cleared by the handler after it refreshes the adapter.
	 */
	private Boolean bUpdate = false;

	private List<VerifySpreadDataStruct> spreadListData;
	private VerifyDefaultSpreadDataStruct mSpreadDefault;
	private List<VerifyDefaultSpreadSwitchStruct> defaultSpreadSwitchDatas;

	/**
	 * Read from the "select" argument in onCreateView and passed to each MainTeamListAdapter that
	 * initListView creates.
	 */
	private Boolean bSelect = false;
	/**
	 * Holds the last non-empty day string from a full load; it is handed to the adapter and to the
	 * today-data detail screen.
	 */
	private String strToday;
	/**
	 * Gates onLoadMore. It is true after a first page of more than 8 items or any non-empty extra
	 * page, and false after a short first page or an empty extra page.
	 */
	private boolean bMoreData = true;
	/**
	 * Next page number for loadMoreData. A full load fetches page 1 and resets this to 2, and each
	 * non-empty extra page adds one, so later requests ask for pages 2, 3 and so on.
	 */
	private int pageCount = 2;
	/**
	 * Successful verifications in the open panel that are not yet added to mSpreadDefault;
	 * updateMyToday adds it for display only.
	 */
	private int defSuccessNum = 0;

	private View rootView;
	private SwipeRefreshLayout sr;
	private LinearLayout llHead;
	private LinearLayout llHeadTitle, llHeadData,llHeadInputbox,llHeadData1,llHeadData2;
	private TextView tvHeadTitle, tvHeadTodayData, numHeadTodayData,
			numHeadTotalData,tvHeadInputbox;
	private ImageView imgHeadTitle;
	private View headView,contentView;
	private LinearLayout llScHomepage, llScHomepageTop,llScHomepageBottom;
	private RelativeLayout rlScHomepageMid;
	private TextView tvScTitle, tvScResult, tvScMyDataToday;
	private ImageView imgScCodeDelete,imgPulldown;
	private EditText etScCode;
	private View rgMain;
	private ListView lvPopwin;

	private MyKeyboardView keyboardView;
	private Keyboard k1; // 字母键盘
	private Keyboard k2; // 数字键盘
	private boolean isnum = true;// 是否数字键盘
	private boolean isupper = false;// 是否大写

	/**
	 * Chooses which outcome the detail dialog shows: true after result code 1, false after code 2.
	 */
	private boolean isVerifySuccess;
	private CustomVerifyCodeInfoDialog codeInfoDialog;
	private VerifyListDateDetailItem verifyDetail;
	
	private PopupWindow popWin;
	private boolean isScHomepage = false;
	private TextView btnUnlogin;
	
	/**
	 * Rebuilds the popup each time a non-empty switch list arrives, so the header title opens the
	 * latest list. On failure or an empty list, any earlier popup stays in place.
	 */
	private INotifyDefaultSpreadSwitchList loadSwitchListListener = new INotifyDefaultSpreadSwitchList(){
		@Override
		public void notifyChange(int resultCode, String strErrMsg,List<VerifyDefaultSpreadSwitchStruct> defaultSpreadSwitchList) {
			if(resultCode==1){
				if(defaultSpreadSwitchList!=null&&defaultSpreadSwitchList.size()>0){
					initPopWin();
					VerifyDefaultSpreadListAdapter lvAdapter = new VerifyDefaultSpreadListAdapter(mContext, defaultSpreadSwitchList,popWin);
					lvPopwin.setAdapter(lvAdapter);
				}
			}
		}
	};
	
	/**
	 * Handles a full reload of page 1. It resets paging, redraws the header from the default
	 * promotion or an empty state, and replaces the list contents; on failure it shows the loading
	 * view's error state instead.
	 */
	private INotifySpreadList loadAppListener = new INotifySpreadList() {
		@Override
		public void notifyChange(int resultCode, String strErrMsg,
				List<VerifySpreadDataStruct> spreadList,
				VerifyDefaultSpreadDataStruct defaultSpread,String today) {
			if (resultCode == 1) {
				// The page just loaded was page 1, so the next load-more asks for page 2.
				pageCount = 2;
				if (today != null && today.length() > 0) {
					strToday = today;
				}
				if (defaultSpread != null) {
					mSpreadDefault = defaultSpread;
					rlNoData.setVisibility(View.GONE);
					tvHeadTitle.setText(mSpreadDefault.strSpreadName);
					llHeadTitle.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (popWin != null) {
								popWin.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
							}
						}
					});
					// llHeadData is bound here rather than in initView, so it stays null until a
					// default promotion has arrived; showSecondHomepage and hideSecondHomepage
					// call it directly.
					llHeadData = (LinearLayout) rootView.findViewById(R.id.verify_homepage_data_ll);
					llHeadData.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							IntentOpre.startSpreadDetail(mContext,mSpreadDefault.iSpreadId);
						}
					});
					// Status 1 enables the input box, and its click opens the verification panel.
					// Any other status greys the box out and marks it not clickable.
					if(defaultSpread.iSpreadStatus==1){
						tvHeadTodayData.setText("今日数据");
						numHeadTodayData.setText(String.valueOf(mSpreadDefault.iVerifyToday));
						numHeadTotalData.setText(String.valueOf(mSpreadDefault.iVerifyTotal));
						llHeadInputbox.setBackgroundResource(R.drawable.homepage_verify_edit_bg_enable);
						llHeadInputbox.setClickable(true);
						llHeadInputbox.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								showSecondHomepage();
							}
						});;
						tvHeadInputbox.setText("请输入易企推核销码");
						tvHeadInputbox.setTextColor(getResources().getColor(R.color.homepage_inputbox_tv_enable));
						tvHeadTitle.setText(mSpreadDefault.strSpreadName);
						imgHeadTitle.setVisibility(View.VISIBLE);
					}else{
						// For a promotion with a status other than 1, iByCode 1 changes only the
						// label of the first count.
						if(defaultSpread.iByCode==1){
							tvHeadTodayData.setText("新增数据");
						}else{
							tvHeadTodayData.setText("今日数据");
						}
						numHeadTodayData.setText(String.valueOf(mSpreadDefault.iVerifyToday));
						numHeadTotalData.setText(String.valueOf(mSpreadDefault.iVerifyTotal));
						llHeadInputbox.setBackgroundResource(R.drawable.homepage_verify_edit_bg_unable);
						llHeadInputbox.setClickable(false);
						tvHeadInputbox.setText("不可用");
						tvHeadInputbox.setTextColor(getResources().getColor(R.color.homepage_inputbox_tv_unable));
						tvHeadTitle.setText(mSpreadDefault.strSpreadName);
						imgHeadTitle.setVisibility(View.VISIBLE);
					}
				} else {
					// With no default promotion the header shows zero counts, a disabled input and
					// no arrow, the same empty header initFragment shows for user id -1.
					tvHeadTodayData.setText("今日数据");
					numHeadTodayData.setText("0");
					numHeadTotalData.setText("0");
					llHeadInputbox.setBackgroundResource(R.drawable.homepage_verify_edit_bg_unable);
					llHeadInputbox.setClickable(false);
					tvHeadInputbox.setText("不可用");
					tvHeadInputbox.setTextColor(getResources().getColor(R.color.homepage_inputbox_tv_unable));
					tvHeadTitle.setText("没有可验证的推广");
					imgHeadTitle.setVisibility(View.GONE);							
				}

				if (spreadList != null && spreadList.size() != 0) {
					// Dropping the adapter makes initListView build a new one, rebinding the list
					// and its listeners to the current data.
					teamAdapter = null;
					tvNoData.setVisibility(View.GONE);
					rlNoData.setVisibility(View.GONE);
					pgLoading.loadSuccess();
					relContainer.setVisibility(View.VISIBLE);
					// A first page of more than 8 items enables pull-to-load; for example, 10
					// items enable it and 8 disable it.
					if (spreadList.size() > 8) {
						bMoreData = true;
						listContent.setPullLoadEnable(true);
					} else {
						bMoreData = false;
						listContent.setPullLoadEnable(false);
					}
					// Refilling in place keeps spreadListData the same object that the new adapter
					// is built with, so later appends in loadMoreListener go to that list.
					if (spreadListData != null && spreadListData.size() > 0) {
						spreadListData.clear();
						spreadListData.addAll(spreadList);
						initListView(spreadListData, true);
					} else {
						initListView(spreadList, true);
					}

				} else {
					relContainer.setVisibility(View.VISIBLE);
					pgLoading.setVisibility(View.GONE);
					// An empty result still gets a fresh empty list, so spreadListData is not null
					// after a successful load.
					spreadListData = new ArrayList<VerifySpreadDataStruct>();
					TextView tvNoData = ((TextView) rootView.findViewById(R.id.homepage_nodata_tv));
					// The empty message depends on whether a default promotion exists at all.
					if(defaultSpread==null){
						tvNoData.setText("还没有申请推广任务");
					}else{
						tvNoData.setText("暂无更多推广");
					}				
					rlNoData.setVisibility(View.VISIBLE);
					initListView(spreadListData, true);
				}
				resetXList(listContent, true);
				hideOfflineView();
			} else {
				// On failure both no-data views are hidden so only the loading view's error state
				// shows.
				tvNoData.setVisibility(View.GONE);
				rlNoData.setVisibility(View.GONE);
				pgLoading.loadError();
				resetXList(listContent, false);
			}
			// Runs after both success and failure, so the swipe spinner always stops.
			sr.setRefreshing(false);
		}
	};
	
	/**
	 * Only onKey does any work. Each key edits etScCode at its cursor, so the field is filled only
	 * through this keyboard.
	 */
	private KeyboardView.OnKeyboardActionListener keyboardActionListener = new OnKeyboardActionListener() {
		@Override
		public void swipeUp() {

		}

		@Override
		public void swipeRight() {

		}

		@Override
		public void swipeLeft() {

		}

		@Override
		public void swipeDown() {

		}

		@Override
		public void onText(CharSequence text) {

		}

		@Override
		public void onRelease(int primaryCode) {

		}

		@Override
		public void onPress(int primaryCode) {

		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = etScCode.getText();
			int start = etScCode.getSelectionStart();
			// Done submits the current text and ignores an empty field; the result comes back
			// through codeCheckListener.
			if (primaryCode == Keyboard.KEYCODE_DONE) {
				String strCode = editable.toString();
				if (strCode != null && strCode.length() > 0) {
					applyVerifyCode(strCode, codeCheckListener);
				}
			} else if (primaryCode == -8) { // 空格
				editable.insert(start, " ");
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {// 回退
				// Removes the character before the cursor; at position 0 nothing happens.
				if (editable != null && editable.length() > 0 && start > 0) {
					editable.delete(start - 1, start);
				}
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {// 大写锁定/解除
				// changeKey flips the case of the letter keys in k1 in place, and k1 is set again
				// so the new labels are drawn.
				changeKey();
				keyboardView.setKeyboard(k1);
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {// 字母数字键盘切换
				// isnum tracks which layout is on screen and is passed to keyboardView after every
				// toggle.
				if (isnum) {// 是否数字键盘
					isnum = false;
					keyboardView.setKeyboard(k1);
				} else {
					isnum = true;
					keyboardView.setKeyboard(k2);
				}
				keyboardView.setIsnum(isnum);
			} else if (primaryCode == 57419) { // left
				// Cursor moves are kept between 0 and the text length.
				if (start > 0) {
					etScCode.setSelection(start - 1);
				}
			} else if (primaryCode == 57421) { // right
				if (start < etScCode.length()) {
					etScCode.setSelection(start + 1);
				}
			} else {
				// Any other code is inserted as a character at the cursor; for example, 97 inserts
				// 'a', and after shift 65 inserts 'A'.
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}
	};
	
	/**
	 * Result code 1 is a successful verification, 2 is a code already used, and anything else is
	 * an error. Only code 1 changes the counts and the balance.
	 */
	private INotifyVerifyCodeDetail codeCheckListener = new INotifyVerifyCodeDetail() {
		@Override
		public void notifyChange(int resultCode, String strErrMsg,
				VerifyListDateDetailItem verifyCodeDetail) {
			if (resultCode == 1) {
				verifyDetail = verifyCodeDetail;
				isVerifySuccess = true;
				tvScResult.setText("验证成功，查看详情>>");
				// Successes are counted here rather than written into mSpreadDefault. They are
				// folded into the stored counts when the panel closes (pull-down or Back).
				defSuccessNum++;
				updateMyToday();
				updateAccountMoney(verifyCodeDetail.money);
			} else if(resultCode == 2){
				verifyDetail = verifyCodeDetail;
				isVerifySuccess = false;
				tvScResult.setText("验证码已被使用，查看详情>>");
			}else{
				tvScResult.setText("验证码错误，请重新输入");
			}
			// The click listener is set again on every result and reads verifyDetail and
			// isVerifySuccess only when clicked, so it shows the latest outcome.
			tvScResult.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Only a success or an already-used result opens the dialog; empty text or the
					// error message does nothing.
					if (tvScResult.getText() != null
							&& !"".equals(tvScResult.getText())
							&& !"验证码错误，请重新输入".equals(tvScResult.getText())) {
						codeInfoDialog = new CustomVerifyCodeInfoDialog(
								mContext, mSpreadDefault.strSpreadName,
								verifyDetail.strCode,
								verifyDetail.strUseTime,
								verifyDetail.strNickName, isVerifySuccess);
						codeInfoDialog.show();
					}					
				}
			});			
		}
	};
	
	/**
	 * Handles pages after the first. A non-empty page is appended to spreadListData and advances
	 * pageCount, while an empty page turns pull-to-load off; a failed request only stops the
	 * load-more footer.
	 */
	private INotifySpreadList loadMoreListener = new INotifySpreadList() {
		@Override
		public void notifyChange(int resultCode, String strErrMsg,
				List<VerifySpreadDataStruct> spreadList,
				VerifyDefaultSpreadDataStruct defaultSpread,String today) {
			if (resultCode == 1 && spreadList != null) {
				if (spreadListData != null && spreadList.size() > 0) {
					spreadListData.addAll(spreadList);
					bMoreData = true;
					listContent.setPullLoadEnable(bMoreData);
					pageCount++;
					// teamAdapter already exists at this point, so initListView only calls
					// notifyDataSetChanged on it.
					initListView(spreadList,false);
				} else {
					bMoreData = false;
					listContent.setPullLoadEnable(bMoreData);
					initListView(spreadList,true);
				}
			}
			resetXList(listContent, false);
		}
	};
	
	/**
	 * The flag travels in the arguments Bundle under "select", so it is still there when the
	 * system recreates the fragment.
	 */
	public static TeamMainFragment newInstance(Boolean bSelect) {
		TeamMainFragment fragment = new TeamMainFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("select", bSelect);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Order matters here: initView binds every view and adds the list header before initFragment,
	 * which may write to header views and start loading.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
		userInfo.getUserId();
		rootView = inflater.inflate(R.layout.main_team_fragment, null);
		mContext = getActivity();

		initView();
		initHandler();
		initFragment();

		Bundle bundle = getArguments();
		if (bundle != null) {
			bSelect = bundle.getBoolean("select", false);
		}

		return rootView;

	}

	/**
	 * Makes the register/login text open LoginActivity.
	 */
	private void initUnloginView() {
		btnUnlogin = (TextView) rootView.findViewById(R.id.tv_team_regorlogin);
		btnUnlogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,LoginActivity.class);
				mContext.startActivity(intent);
			}
		});
	}
	
	/**
	 * Binds views and points three retry paths at loadTeamData: swipe refresh, the loading view's
	 * retry, and a tap on the offline view.
	 */
	private void initView() {
		relContainer = (FrameLayout) rootView
				.findViewById(R.id.main_app_fragment_list_container);
		tvNoData = (TextView) rootView
				.findViewById(R.id.tv_no_data);
		sr = (SwipeRefreshLayout) rootView
				.findViewById(R.id.verify_homepage_sr);
		sr.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_blue_bright,
				android.R.color.holo_blue_bright,
				android.R.color.holo_blue_bright);

		sr.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadTeamData();
			}
		});
		listContent = (XListView) rootView
				.findViewById(R.id.main_app_fragment_list_content);
		listContent.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The header is added before any adapter is set on the list, which ListView requires on
		// older platforms.
		addHeadView();
		pgLoading = (ProgressView) rootView
				.findViewById(R.id.main_app_fragment_list_loading);
		pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
			@Override
			public void onRetry() {
				loadTeamData();
			}
		});
		linearOffline = (LinearLayout) rootView
				.findViewById(R.id.app_offline_view_content);
		linearOffline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTeamData();
			}
		});
		rlNoData = (RelativeLayout) rootView.findViewById(R.id.homepage_nodata_rl);
		llHead = (LinearLayout) rootView.findViewById(R.id.verify_homepage_top_ll);
		llHeadTitle = (LinearLayout) rootView.findViewById(R.id.verify_homepage_title_ll);
		tvHeadTitle = (TextView) rootView.findViewById(R.id.verify_homepage_title_tv);
		imgHeadTitle = (ImageView) rootView.findViewById(R.id.verify_homepage_title_img);
		llHeadInputbox = (LinearLayout) rootView.findViewById(R.id.verify_homepage_input_ll);
		tvHeadInputbox = (TextView) rootView.findViewById(R.id.verify_homepage_input_tv);
		tvHeadTodayData = (TextView) rootView.findViewById(R.id.verify_homepage_data_today_tv);
		numHeadTodayData = (TextView) rootView.findViewById(R.id.verify_homepage_data_today_num);
		numHeadTotalData = (TextView) rootView.findViewById(R.id.verify_homepage_data_total_num);
		llScHomepage = (LinearLayout) rootView.findViewById(R.id.verify_sc_homepage_ll);
		llScHomepageTop = (LinearLayout) rootView.findViewById(R.id.verify_sc_homepage_top_ll);
		rlScHomepageMid = (RelativeLayout) rootView.findViewById(R.id.verify_sc_homepage_mid_rl);
		llScHomepageBottom = (LinearLayout) rootView.findViewById(R.id.verify_sc_homepage_bottom_ll);
		tvScTitle = (TextView) rootView.findViewById(R.id.verify_sc_homepage_title_tv);
		tvScResult = (TextView) rootView.findViewById(R.id.verify_sc_homepage_result_tv);
		tvScMyDataToday = (TextView) rootView.findViewById(R.id.verify_sc_homepage_today_mydata_tv);
		etScCode = (EditText) rootView.findViewById(R.id.verify_sc_code_et);
		imgScCodeDelete = (ImageView) rootView.findViewById(R.id.verify_sc_code_detel_img);
		imgPulldown = (ImageView) rootView.findViewById(R.id.verify_sc_homepage_pulldown_img);
	}

	private void addHeadView() {
		headView = LayoutInflater.from(mContext).inflate(
				R.layout.verify_homepage_list_head, null);
		listContent.addHeaderView(headView);
		listContent.setHeaderDividersEnabled(false);
	}

	/**
	 * A user id of -1 gets the empty header and the no-data view without any request. Otherwise
	 * the first call loads data, and once bInitFragment is set, later calls skip the load.
	 */
	@Override
	public void initFragment() {
		UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
		int dUserId = userInfo.getUserId();
		if(dUserId==-1){
			tvHeadTodayData.setText("今日数据");
			numHeadTodayData.setText("0");
			numHeadTotalData.setText("0");
			llHeadInputbox.setBackgroundResource(R.drawable.homepage_verify_edit_bg_unable);
			llHeadInputbox.setClickable(false);
			tvHeadInputbox.setText("不可用");
			tvHeadInputbox.setTextColor(getResources().getColor(R.color.homepage_inputbox_tv_unable));
			tvHeadTitle.setText("没有可验证的推广");
			imgHeadTitle.setVisibility(View.GONE);
			
			relContainer.setVisibility(View.VISIBLE);
			pgLoading.setVisibility(View.GONE);
			rlNoData.setVisibility(View.VISIBLE);
		}else if(dUserId!=-1&&!bInitFragment){
			bInitFragment = true;
			loadTeamData();
		}
		
	}

	/**
	 * Message 0 refreshes the adapter if one exists and clears bUpdate; no other message code is
	 * handled.
	 */
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0: {
					if (teamAdapter != null)
						teamAdapter.notifyDataSetChanged();
					bUpdate = false;
				}
					break;
				}
			}
		};
	}
	
	/**
	 * Starts two independent requests, page 1 of the list and the list for the default-switch
	 * popup, and each result goes to its own listener.
	 */
	private void loadTeamData() {
		LoadMySpreadListAsyncTask loadTask = new LoadMySpreadListAsyncTask(
				loadAppListener, 1, 1, 0);
		loadTask.execute();

		LoadDefaultSpreadSwitchAsyncTask switchListLoadTask = new LoadDefaultSpreadSwitchAsyncTask(loadSwitchListListener);
		switchListLoadTask.execute();
	}
	
	/**
	 * Builds a new popup on each call, replacing contentView and lvPopwin.
	 */
	private void initPopWin(){
		contentView = LayoutInflater.from(mContext).inflate(R.layout.homepage_defaultspread_switch_popupwindow, null);
		// The height is scaled against 1920 and multiplied before dividing so integer math keeps
		// precision; for example, a 1280 px screen gives 1280*1166/1920 = 777.
		popWin = new PopupWindow(contentView,yqtuiApplication.SCREEN_WIDTH, yqtuiApplication.SCREEN_HEIGHT*1166/1920, true);
		popWin.setContentView(contentView);
		popWin.setAnimationStyle(R.style.popwin_anim_style);
		// A background drawable is set so that outside touches can dismiss the popup.
		popWin.setBackgroundDrawable(new BitmapDrawable());
		popWin.setOutsideTouchable(true);
		ImageView imgPopupWindowClose = (ImageView) contentView.findViewById(R.id.homepage_popupwindow_close_img);
		imgPopupWindowClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWin.dismiss();
			}
		});
		lvPopwin = (ListView) contentView.findViewById(R.id.homepage_popupwindow_lv);
		lvPopwin.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
	
	/**
	 * Opens the verification panel over the list. It disables the header, swipe refresh and list
	 * item clicks, slides away the activity's main_rg view, and animates the three panel parts in.
	 * It needs mSpreadDefault, teamAdapter and llHeadData, which are set only after a load that
	 * returned a default promotion.
	 */
	private void showSecondHomepage() {
		isScHomepage = true;
		llHead.setEnabled(false);
		llHeadTitle.setClickable(false);
		llHeadData.setClickable(false);
		llHeadInputbox.setClickable(false);
		sr.setEnabled(false);
		teamAdapter.setbClickable(false);
		imgPulldown.setClickable(true);
		// hideSecondHomepage clears this global flag again.
		yqtuiApplication.bIsScHomepage = true;
		etScCode.requestFocus();

		tvScTitle.setText(mSpreadDefault.strSpreadName);
		tvScResult.setText("");
		// Shows the stored count only, because both close paths reset defSuccessNum to 0.
		tvScMyDataToday.setText("今日数据\n"+String.valueOf(mSpreadDefault.iMyVerifyToday));
		tvScMyDataToday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentOpre.startMyDataDetail(mContext, "今日数据", strToday, mSpreadDefault.iMyVerifyToday, mSpreadDefault.iSpreadId, Data.getUserId(),1,1);
			}
		});
		
		
		initScInputbox();
		// initKeyboard creates both keyboards again and shows the number pad first.
		initKeyboard();
		
		imgPulldown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The counter must be folded into mSpreadDefault before it is reset, here and on
				// Back (HideScHomepagEvent); hideSecondHomepage on its own does not.
				isScHomepage = false;
				updateMyDefaultData(defSuccessNum);
				defSuccessNum = 0;
				hideSecondHomepage();
			}
		});

		// rgMain is looked up in the activity, not in this fragment's view, and is kept so
		// hideSecondHomepage can slide it back.
		rgMain = getActivity().findViewById(R.id.main_rg);
		AnimationSet animationSet0 = new AnimationSet(true);
		// Moves rgMain down by its parent's full height over 500 ms; it is set GONE right after
		// the animation starts.
		TranslateAnimation translateAnimation0 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1);
		translateAnimation0.setDuration(500);
		animationSet0.addAnimation(translateAnimation0);
		rgMain.startAnimation(animationSet0);
		rgMain.setVisibility(View.GONE);

		llScHomepageTop.setVisibility(View.VISIBLE);
		rlScHomepageMid.setVisibility(View.VISIBLE);
		llScHomepageBottom.setVisibility(View.VISIBLE);

		AnimationSet animationSet1 = new AnimationSet(true);
		// The bottom part rises from 90% of the parent height and the middle part from 100%, both
		// reaching their laid-out positions in 500 ms while the top part fades in.
		TranslateAnimation translateAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,0.9F, Animation.RELATIVE_TO_PARENT, 0);
		translateAnimation1.setDuration(500);
		animationSet1.addAnimation(translateAnimation1);
		AnimationSet animationSet2 = new AnimationSet(true);
		TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
		translateAnimation2.setDuration(500);
		animationSet2.addAnimation(translateAnimation2);

		llScHomepageBottom.startAnimation(animationSet1);
		rlScHomepageMid.startAnimation(animationSet2);

		AnimationSet animationSet3 = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
		alphaAnimation.setDuration(500);
		animationSet3.addAnimation(alphaAnimation);
		llScHomepageTop.startAnimation(animationSet3);		
	}
	
	/**
	 * Adds successNum to all three counts of the default promotion and redraws the two header
	 * numbers. For example, counts 5/120/2 plus 3 become 8/123/5, and 0 leaves them as they are.
	 * mSpreadDefault must be set.
	 */
	private void updateMyDefaultData(int successNum){
		mSpreadDefault.iVerifyToday +=successNum;
		mSpreadDefault.iVerifyTotal +=successNum;
		mSpreadDefault.iMyVerifyToday+=successNum;
		numHeadTodayData.setText(String.valueOf(mSpreadDefault.iVerifyToday));
		numHeadTotalData.setText(String.valueOf(mSpreadDefault.iVerifyTotal));
	}
	
	/** 初始化输入框 */
	private void initScInputbox() {

		// Clears the code, the result text and the clear button together.
		imgScCodeDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etScCode.setText("");
				tvScResult.setText("");
				imgScCodeDelete.setVisibility(View.GONE);
			}
		});

		// Long-press and the selection action mode are turned off; because onCreateActionMode
		// returns false, the copy and paste bar never starts.
		etScCode.setLongClickable(false);
		etScCode.setSelected(false);
		etScCode.setCustomSelectionActionModeCallback(new Callback() {

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {

			}
		});

		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit clears the previous result text, and that also stops its click from
				// opening a dialog.
				if (s != null && s.length() > 0) {
					imgScCodeDelete.setVisibility(View.VISIBLE);
				} else {
					imgScCodeDelete.setVisibility(View.GONE);
				}
				tvScResult.setText("");
			}
		};
		etScCode.addTextChangedListener(watcher);

		etScCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The system keyboard is hidden so only the in-app keyboard edits the code.
				imm.hideSoftInputFromWindow(etScCode.getWindowToken(), 0); // 强制隐藏键盘
			}
		});

	}
	
	/**
	 * k1 holds letters and k2 digits. The number pad is shown first and key previews are off.
	 */
	private void initKeyboard() {
		k1 = new Keyboard(mContext, R.xml.qwerty);
		k2 = new Keyboard(mContext, R.xml.number);
		keyboardView = (MyKeyboardView) rootView.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(k2);
		keyboardView.setEnabled(true);
		keyboardView.setOnKeyboardActionListener(keyboardActionListener);
		keyboardView.setPreviewEnabled(false);
	}
	
	/** 切换键盘大小写 */
	private void changeKey() {
		// A letter's code differs by 32 between its cases ('a' is 97, 'A' is 65), so each letter
		// key's first code and label are changed together; other keys keep their codes.
		List<Keyboard.Key> keylist = k1.getKeys();
		if (isupper) {// 大写切换小写
			isupper = false;
			k1.setShifted(false);
			for (Key key : keylist) {
				if (key.label != null && isword(key.label.toString())) {
					key.label = key.label.toString().toLowerCase();
					key.codes[0] = key.codes[0] + 32;
				} else if (key.codes[0] == -1) {

				}
			}
		} else {// 小写切换大写
			isupper = true;
			k1.setShifted(true);
			for (Key key : keylist) {
				if (key.label != null && isword(key.label.toString())) {
					key.label = key.label.toString().toUpperCase();
					key.codes[0] = key.codes[0] - 32;
				} else if (key.codes[0] == -1) {

				}
			}
		}
	}
	
	/** 判断是否字母键 */
	private boolean isword(String str) {
		String wordstr = "abcdefghijklmnopqrstuvwxyz";
		// A label counts as a letter when its lower-case form occurs in the alphabet string, so
		// each single letter from a to z, in either case, returns true.
		if (wordstr.indexOf(str.toLowerCase()) > -1) {
			return true;
		}
		return false;
	}
	
	/** 验证核销码 */
	private void applyVerifyCode(String strCode,
			INotifyVerifyCodeDetail codeCheckListener) {
		// Sends the default promotion's id with the code, so mSpreadDefault must be set; the
		// result goes to the listener the caller passes in.
		Map<String, String> mParam = new HashMap<String, String>();
		mParam.put("spread_id", String.valueOf(mSpreadDefault.iSpreadId));
		mParam.put("code", strCode);
		LoadVerifyCodeAsyncTask loadVerifyCodeAsyncTask = new LoadVerifyCodeAsyncTask(
                codeCheckListener, mParam);
		loadVerifyCodeAsyncTask.execute();
	}
	
	/**
	 * Adds money to the stored balance and posts IncomeExpensesEvent with 3 and the same amount to
	 * other subscribers.
	 */
	private void updateAccountMoney(double money) {
		UserInfoDataStruct.getInstance().setdBalance(
				UserInfoDataStruct.getInstance().getdBalance() + money);
		EventBus.getDefault().post(
				new IncomeExpensesEvent(3, money));
	}
	
	/**
	 * Shows the stored personal count plus this session's successes without changing
	 * mSpreadDefault; for example, 4 stored and 2 new show 6.
	 */
	private void updateMyToday() {
		tvScMyDataToday.setText("今日数据\n"
				+ String.valueOf(mSpreadDefault.iMyVerifyToday + defSuccessNum));
	}
	
	/**
	 * Pull-to-load is turned off while the offline view is up.
	 */
	private void showOfflineView(){
		linearOffline.setVisibility(View.VISIBLE);
		if(listContent!=null){
			listContent.setPullLoadEnable(false);
		}
	}
	
	/**
	 * Reverses showSecondHomepage: it re-enables the header, swipe refresh and list clicks, and
	 * hides the panel parts. It uses rgMain, so it must follow a showSecondHomepage call, and it
	 * leaves defSuccessNum unchanged.
	 */
	private void hideSecondHomepage() {
		llHead.setEnabled(true);
		llHeadTitle.setClickable(true);
		llHeadData.setClickable(true);
		llHeadInputbox.setClickable(true);
		sr.setEnabled(true);
		teamAdapter.setbClickable(true);
		imgPulldown.setClickable(false);
		etScCode.setClickable(false);
		llScHomepageTop.setVisibility(View.GONE);
		rlScHomepageMid.setVisibility(View.GONE);
		llScHomepageBottom.setVisibility(View.GONE);
		yqtuiApplication.bIsScHomepage = false;

		AnimationSet animationSet0 = new AnimationSet(true);
		TranslateAnimation translateAnimation0 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
		translateAnimation0.setDuration(1000);
		animationSet0.addAnimation(translateAnimation0);
		rgMain.startAnimation(animationSet0);
		// rgMain becomes visible only when its 1000 ms slide back ends.
		animationSet0.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rgMain.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		
		AnimationSet animationSet1 = new AnimationSet(true);
		TranslateAnimation translateAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_PARENT, 1);
		translateAnimation1.setDuration(500);
		animationSet1.addAnimation(translateAnimation1);
		AnimationSet animationSet2 = new AnimationSet(true);
		TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 0.9F);
		translateAnimation2.setDuration(500);
		animationSet2.addAnimation(translateAnimation2);

		rlScHomepageMid.startAnimation(animationSet1);
		llScHomepageBottom.startAnimation(animationSet2);

		AnimationSet animationSet3 = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(500);
		animationSet3.addAnimation(alphaAnimation);
		llScHomepageTop.startAnimation(animationSet3);

	}
	
	private void hideOfflineView(){
		linearOffline.setVisibility(View.GONE);
	}
	
	/**
	 * Requests page pageCount with 2 as the second argument, where loadTeamData passes 1 and page
	 * 1; results go to loadMoreListener.
	 */
	private void loadMoreData() {
		LoadMySpreadListAsyncTask loadTask = new LoadMySpreadListAsyncTask(
				loadMoreListener, 2, pageCount, 0);
		loadTask.execute();
	}
	
	/**
	 * Creates the adapter only when none exists, taking the given list as spreadListData and
	 * wiring load-more. Otherwise it only tells the existing adapter to redraw.
	 */
	private void initListView(List<VerifySpreadDataStruct> spreadList,Boolean bFirst) {
		if(teamAdapter==null){
			spreadListData = spreadList;
			teamAdapter = new MainTeamListAdapter(mContext, spreadListData, bSelect,strToday);
			listContent.setAdapter(teamAdapter);
			// Pull-refresh on the XListView is off, so refreshing goes through the
			// SwipeRefreshLayout and this list only loads more.
			listContent.setPullRefreshEnable(false);
			listContent.setXListViewListener(new IXListViewListener() {
				@Override
				public void onRefresh() {
					loadTeamData();
				}

				@Override
				public void onLoadMore() {
					// bMoreData stops further requests after a short first page or an empty extra
					// page.
					if (bMoreData) {
						loadMoreData();
					}
				}
			});
		}else{
			teamAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Stops both the refresh header and the load-more footer of the list.
	 */
	private void resetXList(XListView mListView, Boolean bUpdateTime) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	/**
	 * EventBus calls these onEvent methods by event type. This one and the next three hide the
	 * list, show the loading view and ask it to reload.
	 */
	public void onEvent(XieyiAuthSucced event) {
		relContainer.setVisibility(View.GONE);
		pgLoading.setVisibility(View.VISIBLE);
		pgLoading.reload();
	}

	public void onEvent(SpreadVerifyPassPushEvent event) {
		// Only a passed verification starts the reload.
		if (event.bPass) {
			relContainer.setVisibility(View.GONE);
			pgLoading.setVisibility(View.VISIBLE);
			pgLoading.reload();
		}

	}

	public void onEvent(DataUpdatePushEvent event) {
		relContainer.setVisibility(View.GONE);
		pgLoading.setVisibility(View.VISIBLE);
		pgLoading.reload();
	}

	public void onEvent(RelieveKidEvent event) {
		relContainer.setVisibility(View.GONE);
		pgLoading.setVisibility(View.VISIBLE);
		pgLoading.reload();
	}
	
	/**
	 * Applies a count change posted from elsewhere. A change for the default promotion goes to the
	 * header; otherwise it goes to each list entry with that id, and the adapter is refreshed
	 * after each match.
	 */
	public void onEvent(MainTeamDataChangeEvent event) {
		if(mSpreadDefault!=null&&mSpreadDefault.iSpreadId==event.getiSpreadId()){
			updateMyDefaultData(event.getiValue());
		}else if(spreadListData!=null&&spreadListData.size()>0){
			for(int i = 0;i<spreadListData.size();i++){
				if(spreadListData.get(i).iSpreadId==event.getiSpreadId()){
					spreadListData.get(i).iMyToday += event.getiValue();
					spreadListData.get(i).iVerifyToday += event.getiValue();
					spreadListData.get(i).iVerifyTotal += event.getiValue();
					teamAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	public void onEvent(HideScHomepagEvent event) {
		// Runs the same close steps as the pull-down click: fold the counter in, reset it, then
		// hide the panel.
		updateMyDefaultData(defSuccessNum);
		defSuccessNum = 0;
		hideSecondHomepage();
	}
}
