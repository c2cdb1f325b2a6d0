/*
 * Code-verification screen in which the code is typed on a custom KeyboardView, with number and
 * qwerty layouts, into an EditText whose system soft keyboard and text-selection menu are
 * suppressed. Key events arrive in keyboardActionListener.onKey, which edits the text at the
 * cursor, switches layouts or submits the text to LoadVerifyCodeAsyncTask along with the spread
 * id. The text watcher keeps the clear icon and the status line in step with the field.
 * notifyChange stores the result in verifyDetail and verifySuccess; on success it raises the
 * displayed today count, adds the returned money to the shared user balance and posts an income
 * event. onDestroy posts one MainTeamDataChangeEvent with the total number of successes, if there
 * were any.
 */
package com.oblevik.yqtui.team.activity;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.event.MainTeamDataChangeEvent;
import com.oblevik.yqtui.my.event.IncomeExpensesEvent;
import com.oblevik.yqtui.team.bean.VerifyListDateDetailItem;
import com.oblevik.yqtui.team.interfaces.INotifyVerifyCodeDetail;
import com.oblevik.yqtui.team.task.LoadVerifyCodeAsyncTask;
import com.oblevik.yqtui.ui.keyboard.MyKeyboardView;
import com.oblevik.yqtui.ui.sortlistview.CustomVerifyCodeInfoDialog;
import com.oblevik.yqtui.utils.Data;
import com.oblevik.yqtui.utils.IntentOpre;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 核销界面
 */
public class VerifyCodeCheckActivity1 extends BaseActivity {
	private Context mContext;
	/**
	 * iMyToday is today's count from the intent, 0 if absent. The screen shows it plus
	 * verifySuccessCount.
	 */
	private int iSpreadId,iMyToday;
    private String iTitle,date;
	private CustomVerifyCodeInfoDialog codeInfoDialog;
	private VerifyListDateDetailItem verifyDetail;
	/**
	 * Passed to the detail dialog. It is set true after result 1 and false after result 2, and
	 * other results leave it unchanged.
	 */
	private boolean verifySuccess;
	private EditText verifyCodeEt;
	private TextView verifyTitleTv,verifyStateTv;
	private ImageView verifyCodeDeletImg, btnRight;
	private TextView tvMyToday;
	private int verifySuccessCount = 0;

	//原生自带键盘
	private Keyboard qwertyKeyboard;
	private Keyboard numberKeyboard;
	/**
	 * Starts true to match numberKeyboard, which initKeyboard shows first. isupper records the
	 * current letter case of qwertyKeyboard, and changeKey flips it.
	 */
	private boolean isnum = true;//数字字母切换标志
	public boolean isupper = false;//大小写切换标志
	private MyKeyboardView keyboardView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_code_check_activity1);
		mContext = this;
		iSpreadId = getIntent().getIntExtra("spread_id", -1);
		iMyToday = getIntent().getIntExtra("my_today", 0);
		iTitle = getIntent().getStringExtra("title");
        date = getIntent().getStringExtra("d");
		initView();
		loadData();
	}

	private void initView() {
		verifyCodeEt = (EditText)findViewById(R.id.verify_sc_code_et);
		verifyStateTv = (TextView)findViewById(R.id.verify_sc_homepage_result_tv);
		verifyTitleTv = (TextView)findViewById(R.id.verify_sc_homepage_title_tv);
		verifyCodeDeletImg = (ImageView)findViewById(R.id.verify_sc_code_detel_img);
		tvMyToday = (TextView) findViewById(R.id.verify_sc_homepage_today_mydata_tv);
		setTitle("输码验证", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		btnRight = (ImageView)findViewById(R.id.app_title_share);
		// The button is hidden, though its click listener is still attached below.
		btnRight.setVisibility(View.GONE);
		btnRight.setImageResource(R.mipmap.team_icon_information);
	   	btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentOpre.startMyDataDetail(VerifyCodeCheckActivity1.this,"今日数据",null,0,
                        iSpreadId,UserInfoDataStruct.getInstance().getUserId(),1,1);
            }
        });
        
        initKeyboard();
	}
	
	/**
	 * 初始化系统自带键盘
	 */
	private void initKeyboard(){
		qwertyKeyboard = new Keyboard(mContext,R.xml.qwerty);
		numberKeyboard = new Keyboard(mContext,R.xml.number);
		keyboardView = (MyKeyboardView)findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(numberKeyboard);
		keyboardView.setEnabled(true);
		keyboardView.setOnKeyboardActionListener(keyboardActionListener);
		// Turns off the enlarged key preview popup on key press.
		keyboardView.setPreviewEnabled(false);
	}

	private void loadData() {
		verifyTitleTv.setText(iTitle);
		tvMyToday.setText("今日数据\n"+String.valueOf(iMyToday));
		tvMyToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IntentOpre.startMyDataDetail(VerifyCodeCheckActivity1.this,"今日数据", date,iMyToday,iSpreadId, Data.getUserId(),1,1);
			}
		});
		verifyCodeDeletImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the text also fires the text watcher, which hides the icon and clears
				// the status as well.
				verifyCodeEt.setText("");
				verifyStateTv.setText("");
				verifyCodeDeletImg.setVisibility(View.GONE);
			}
		});


		// Long click is disabled and onCreateActionMode returns false, so no copy or paste menu
		// appears. Text can only enter through the custom keyboard.
		verifyCodeEt.setLongClickable(false);
		verifyCodeEt.setSelected(false);

		verifyCodeEt.setCustomSelectionActionModeCallback(
				new ActionMode.Callback() {
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						return false;
					}
			 
					public void onDestroyActionMode(ActionMode mode) {
			 
					}
			 
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						return false;
					}
			 
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						return false;
					}
				}
				);

		//设置文本输入监听器
		TextWatcher watcher = new TextWatcher(){
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			public void afterTextChanged(Editable s) {
				if(s!=null && s.length()>0) {
					verifyCodeDeletImg.setVisibility(View.VISIBLE);
				}else{
					verifyCodeDeletImg.setVisibility(View.GONE);
				}
				// Every edit clears the status, so a shown result always refers to the text as it
				// was when that result arrived.
				verifyStateTv.setText("");
			}
		};
		verifyCodeEt.addTextChangedListener(watcher);


		verifyCodeEt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the system soft keyboard on tap so that only the custom keyboard is used.
				imm.hideSoftInputFromWindow(verifyCodeEt.getWindowToken(),0);
			}
		});


		verifyStateTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Besides the error text, the only status texts are the two set together with
				// verifyDetail, so verifyDetail is non-null when the dialog is built.
				if(verifyStateTv.getText()!=null && !"".equals(verifyStateTv.getText()) && !"验证码错误，请重新输入".equals(verifyStateTv.getText())){
					codeInfoDialog = new CustomVerifyCodeInfoDialog(mContext, iTitle, verifyDetail.strCode, verifyDetail.strUseTime, verifyDetail.strNickName, verifySuccess);
					codeInfoDialog.show();

				}
			}
		});
	}

	//核销回调接口
	private INotifyVerifyCodeDetail codeCheckListener = new INotifyVerifyCodeDetail() {
		@Override
		public void notifyChange(int resultCode, String strErrMsg, VerifyListDateDetailItem verifyCodeDetail) {
			if(resultCode  == 1){//验证成功
				verifyDetail = verifyCodeDetail;
				verifySuccess = true;
				verifyStateTv.setText("验证成功，查看详情>>");
				// The count is raised before updateMyToday so that the displayed total includes
				// this success.
				verifySuccessCount++;
				updateMyToday();
				updateAccountMoney(verifyCodeDetail.money);
			}else if(resultCode  == 2){//验证码已被使用
				verifyDetail = verifyCodeDetail;
				verifySuccess = false;
				verifyStateTv.setText("验证码已被使用，查看详情>>");
			}else{
				verifyStateTv.setText("验证码错误，请重新输入");
			}
		}
	};

	//申请核销功能实现
	private void applyVerifyCode(String strCode, INotifyVerifyCodeDetail codeCheckListener){
		Map<String, String> mParam = new HashMap<String, String>();
		mParam.put("spread_id", String.valueOf(iSpreadId));
		mParam.put("code", strCode);
		LoadVerifyCodeAsyncTask loadVerifyCodeAsyncTask = new LoadVerifyCodeAsyncTask(codeCheckListener, mParam);
		loadVerifyCodeAsyncTask.execute();
	}

	//核销成功更新账户金额
	private void updateAccountMoney(double money){
		// Read-modify-write on the shared balance. For example, a balance of 10.0 with money 2.5
		// becomes 12.5, and 2.5 is then posted on EventBus.
		UserInfoDataStruct.getInstance().setdBalance(UserInfoDataStruct.getInstance().getdBalance() + money);
		EventBus.getDefault().post(new IncomeExpensesEvent(3, money));
	}

	//核销成功动态更新我的今日数据
	private void updateMyToday(){
		// For example, with iMyToday 5 and two successes this shows "今日数据\n7".
		tvMyToday.setText("今日数据\n" + String.valueOf(iMyToday + verifySuccessCount));
	}

	//使用自带键盘键盘事件监听
	private KeyboardView.OnKeyboardActionListener keyboardActionListener = new KeyboardView.OnKeyboardActionListener(){

		//键盘按下
		@Override
		public void onPress(int primaryCode) {

		}

		//键盘弹起
		@Override
		public void onRelease(int i) {

		}

		//输入按键事件
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// The selection start acts as the cursor. Inserts and deletes happen there, not at the
			// end of the text.
			Editable editable = verifyCodeEt.getText();
			int start = verifyCodeEt.getSelectionStart();

			// Submits the whole text regardless of the cursor position, and ignores an empty
			// field.
			if (primaryCode == -4) {//核销
				String strCode = editable.toString();
				if(strCode!=null&&strCode.length()>0){
					applyVerifyCode(strCode, codeCheckListener);
				}
			} else if (primaryCode == -8) {//空格
				editable.insert(start, " ");
			} else if (primaryCode == -5) {//删除
				if (editable != null && editable.length() > 0) {
					if (start > 0) {
						// Removes the character before the cursor. Nothing happens when the cursor
						// is at position 0.
						editable.delete(start - 1, start);
					}
				}
			} else if (primaryCode == -1) {//大小写切换
				// Toggles the letter case, then always shows the qwerty layout, even if the number
				// layout was visible.
				changeKey();
				keyboardView.setKeyboard(qwertyKeyboard);

			} else if (primaryCode == -2) {//数字字母切换
				if(isnum){
					isnum = false;
					keyboardView.setKeyboard(qwertyKeyboard);
				} else {
					isnum = true;
					keyboardView.setKeyboard(numberKeyboard);
				}
				// Passes the new mode to keyboardView after each layout switch.
				keyboardView.setIsnum(isnum);

			} else if (primaryCode == 57419) {//光标前移动
				// These bounds checks keep the cursor within 0..length of the text.
				if (start > 0) {
					verifyCodeEt.setSelection(start - 1);
				}
			} else if (primaryCode == 57421) {//光标后移动
				if (start < verifyCodeEt.length()) {
					verifyCodeEt.setSelection(start + 1);
				}
			} else {
				// Any other code is inserted as the character with that code; for example, 97
				// inserts "a".
				editable.insert(start, Character.toString((char)primaryCode));
			}
		}

		@Override
		public void onText(CharSequence charSequence) {

		}

		@Override
		public void swipeLeft() {

		}

		@Override
		public void swipeRight() {

		}

		@Override
		public void swipeDown() {

		}

		@Override
		public void swipeUp() {

		}
	};

	//系统自带键盘大小写切换
	private void changeKey() {
		// The keys are changed in place, so qwertyKeyboard keeps the new labels and codes the next
		// time it is shown.
		List<Keyboard.Key> keylist = qwertyKeyboard.getKeys();
		if(isupper){//大写切换小写

			isupper = false;
			qwertyKeyboard.setShifted(false);

			for(Keyboard.Key key:keylist){
				if(key.label!=null && isword(key.label.toString())){
					key.label = key.label.toString().toLowerCase();
					// Adding 32 turns an upper-case code into lower case, as 'A' 65 becomes 'a'
					// 97. The upper-case branch below subtracts 32 instead.
					key.codes[0] = key.codes[0] + 32;
				}else if(key.codes[0] == -1){
					
				}
			}
		}else {
			isupper = true;
			qwertyKeyboard.setShifted(true);

			for(Keyboard.Key key:keylist){
				if(key.label!=null && isword(key.label.toString())){
					key.label = key.label.toString().toUpperCase();
					key.codes[0] = key.codes[0] - 32;
				}else if(key.codes[0] == -1){
					
				}
			}
		}
	}

	@Override
	public void showKeyboard() {
		int visibility = keyboardView.getVisibility();
		// Makes the keyboard visible if it is GONE or INVISIBLE, and does nothing if it is already
		// shown.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 判断是否26个字母中的一个
	 */
	private boolean isword(String str){
		String wordstr = "abcdefghijklmnopqrstuvwxyz";
		// Matches when the lower-cased label occurs in the alphabet string, so a single letter in
		// either case counts as a word key.
		if (wordstr.indexOf(str.toLowerCase())>-1) {
			return true;
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Posts only when at least one code was verified. The event carries the spread id and the
		// number of successes.
		if(verifySuccessCount!=0){
			EventBus.getDefault().post(new MainTeamDataChangeEvent(iSpreadId, verifySuccessCount));
		}
		super.onDestroy();
	}
	

	
	
}
