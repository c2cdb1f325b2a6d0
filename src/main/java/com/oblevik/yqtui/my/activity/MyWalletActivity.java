/*
 * Shows the wallet's balance, income figures and bound bank card and Alipay accounts, and lets the
 * user request a withdrawal. loadData hides the content and starts an async fetch. Its listener
 * stores the MyAccountInfo in data, then renderDetail fills the views, picks the payout radio
 * button and reveals the content. The apply button checks the typed amount against data's balance
 * and minimum, then opens a CustomPayDialog for the selected account. onEvent changes the stored
 * balance in place or reloads, depending on the event type.
 */
package com.oblevik.yqtui.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.my.bean.MyAccountInfo;
import com.oblevik.yqtui.my.event.IncomeExpensesEvent;
import com.oblevik.yqtui.my.interfaces.INotifyMyAccountInfo;
import com.oblevik.yqtui.my.task.LoadAccountInfoAsyncTask;
import com.oblevik.yqtui.ui.CustomPayDialog;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.utils.DeviceUtil;
import com.oblevik.yqtui.utils.IntentOpre;
import com.oblevik.yqtui.utils.MathUtils;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity {
    private Context mContext;
    
    /** 下面加载模块 */
    private ProgressView pgLoading;
    private View scrollView;
    
    /**
     * This is null until the first successful load. The apply button, applyWithdraw and onEvent
     * all read it.
     */
    private MyAccountInfo data;
    
    
    private RadioButton rbAlipay;
    private RadioButton rbBank;
    private RadioGroup rg;
    /**
     * The radio group switches between these two backgrounds so that only the selected account's
     * block is shown.
     */
    private View bgAlipay;
    private View bgBank;
    
    private TextView tvDesc;
    private TextView tvBalance;
    /** 今日收益 */
    private TextView tvIncomeToday;
    /** 本月收益 */
    private TextView tvIncomeMonth;
    /** 累计收益 */
    private TextView tvIncomeTotal;
    /** 银行卡类型 */
    private TextView tvBankType;
    /** 银行卡户主 */
    private TextView tvBankName;
    /** 银行卡号 */
    private TextView tvBankNumber;
    /** 支付宝户主 */
    private TextView tvAlipayName;
    /** 支付宝账号  */
    private TextView tvAlipayNumber;
    
    private EditText etMoney;
    
    /** 查看收支明细 */
    private View btnIncomeDetail;
    /** 申请提现 */
    private View btnApply;
    
    private View viewAlipayDesc;
    private View viewBankDesc;
    
    /**
     * This is hidden when only one account is bound.
     */
    private View viewLine;
    
    /**
     * Holds the last amount accepted by the apply button.
     */
    private double money = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.my_wallet_activity);
	mContext = this;
	initView();
	loadData();
    }
    
    private void initView() {
	initTitle();
	initContent();
    }
    
    private void initTitle() {
	setTitle("钱包");
	// The title's right-hand text opens the same income detail screen as btnIncomeDetail.
	TextView tvRight=(TextView)findViewById(R.id.app_title_right);
	tvRight.setText("收支明细");
	
	tvRight.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		startIncomeDetail();
	    }
	});
    }
    
    private void initContent() {
	tvDesc=(TextView)findViewById(R.id.tv_desc);
	String phoneNumber=tvDesc.getText().toString();
	SpannableString msp = new SpannableString(phoneNumber);
	// Colors the last 12 characters of the layout text blue, so that text must be at least 12
	// characters long. For a 30-character text the span covers 18 to 30.
	msp.setSpan(new ForegroundColorSpan(getResources().getColor(
		R.color.app_color_blue)), phoneNumber.length() - 12,
		phoneNumber.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	tvDesc.setText(msp);

	tvBalance = (TextView)findViewById(R.id.tv_balance);
	tvIncomeToday = (TextView)findViewById(R.id.tv_income_today);
	tvIncomeMonth = (TextView)findViewById(R.id.tv_income_month);
	tvIncomeTotal = (TextView)findViewById(R.id.tv_income_total);
	tvBankType = (TextView)findViewById(R.id.tv_bank_type);
	tvBankName = (TextView)findViewById(R.id.tv_bank_username);
	tvBankNumber = (TextView)findViewById(R.id.tv_bank_num);
	tvAlipayName = (TextView)findViewById(R.id.tv_alipay_username);
	tvAlipayNumber = (TextView)findViewById(R.id.tv_alipay_num);
	
	etMoney = (EditText)findViewById(R.id.et_withdraw_money);
	
	btnIncomeDetail = findViewById(R.id.btn_income_detail);
	btnApply = findViewById(R.id.btn_apply);
	
	bgAlipay = findViewById(R.id.bg_alipay);
	bgBank = findViewById(R.id.bg_bank);
	viewBankDesc = findViewById(R.id.tv_bank_desc);
	viewAlipayDesc = findViewById(R.id.tv_alipay_desc);
	
	viewLine = findViewById(R.id.view_line);
	
	rbAlipay = ((RadioButton) findViewById(R.id.rb_alipay));
	rbBank = ((RadioButton) findViewById(R.id.rb_bank));
	rg = ((RadioGroup) findViewById(R.id.rg));
	rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	    
	    @Override
	    public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_alipay:
		    bgAlipay.setVisibility(View.VISIBLE);
		    bgBank.setVisibility(View.GONE);
		    
		    break;

		case R.id.rb_bank:
		    bgAlipay.setVisibility(View.GONE);
		    bgBank.setVisibility(View.VISIBLE);
		    
		    break;

		default:
		    break;
		}
	    }
	});

	scrollView = findViewById(R.id.scrollview);
	pgLoading = (ProgressView) findViewById(R.id.pv);

	pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {

	    @Override
	    public void onRetry() {
		loadData();
	    }
	});

	btnIncomeDetail.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		startIncomeDetail();
	    }
	});
	
	btnApply.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		
		// Blank input and input Double cannot parse both get the same prompt, and no dialog is
		// opened.
		if(etMoney.getText().toString().trim().length()<=0){
		    Toast.makeText(MyWalletActivity.this, "请输入提现金额",
			    Toast.LENGTH_SHORT).show();
		}else{
		    try {
			money=Double.parseDouble(etMoney.getText().toString().trim());
		    } catch (NumberFormatException e) {
			Toast.makeText(MyWalletActivity.this, "请输入提现金额",
				Toast.LENGTH_SHORT).show();
			return;
		    }
		    
		    // The checks run in this order: above balance, below the minimum, then no bound
		    // account. For example, with balance 50 and limit 10, an amount of 60 or 5 is refused,
		    // and 20 passes if either account id is nonzero.
		    if(money>data.getdChargeMoney()){
			Toast.makeText(MyWalletActivity.this, "提现金额不能高于余额",
				    Toast.LENGTH_SHORT).show();
		    }else if(money<data.getDrawcashLimit()){
			Toast.makeText(MyWalletActivity.this, "提现金额不能低于"+data.getDrawcashLimit()+"元",
				    Toast.LENGTH_SHORT).show();
		    }else if(data.getUser_pay_account_id1()==0&&data.getUser_pay_account_id2()==0){
			Toast.makeText(MyWalletActivity.this, "您没有可提现的账户",
				    Toast.LENGTH_SHORT).show();
		    }else{
			applyWithdraw();
		    }
		    
		}
	    }
	});
	
    }
    
    
    /**
     * Hides the content until a successful result arrives. Any result code other than 1 shows the
     * progress view's error, whose retry loads again.
     */
    private void loadData() {
	scrollView.setVisibility(View.GONE);
	pgLoading.setVisibility(View.VISIBLE);

	// The listener fills the views, or shows the error on failure.
	LoadAccountInfoAsyncTask task = new LoadAccountInfoAsyncTask(listener);
	task.execute();
    }
    
    /** 账户信息加载监听 */
    private INotifyMyAccountInfo listener = new INotifyMyAccountInfo() {

	@Override
	public void notifyChange(int resultCode, String strErrMsg,
		MyAccountInfo data) {
	    
	    if (resultCode == 1) {
		// The result must be stored before renderDetail, which reads the field rather than the
		// parameter.
		MyWalletActivity.this.data = data;
		renderDetail();
	    } else {
		pgLoading.loadError();
	    }
	}
    };
    
    private void renderDetail(){
	tvIncomeToday.setText(MathUtils.formatDouble2(data.getdTodayIncome()));
	tvIncomeMonth.setText(MathUtils.formatDouble2(data.getdMonthIncome()));
	tvIncomeTotal.setText(MathUtils.formatDouble2(data.getdTotalIncome()));
	
	etMoney.setHint("提现金额不能低于"+data.getDrawcashLimit()+"元");

	tvBankType.setText(""+data.getCard_name1());
	tvBankNumber.setText(""+data.getCard_account1());
	tvBankName.setText(""+data.getName1());
	
	tvAlipayName.setText(""+data.getName2());
	tvAlipayNumber.setText(""+data.getCard_account2());
	
	//1,2都存在;1不存在2存在;2不存在
	if(data.getUser_pay_account_id1()!=0&&data.getUser_pay_account_id2()!=0){
	    rbAlipay.setVisibility(View.VISIBLE);
	    rbBank.setVisibility(View.VISIBLE);
	  
	    rbAlipay.setChecked(true);
	    
	    viewBankDesc.setVisibility(View.VISIBLE);
	    viewAlipayDesc.setVisibility(View.VISIBLE);
	}else if(data.getUser_pay_account_id2()!=0){
	    rbAlipay.setChecked(true);
	    
	    viewAlipayDesc.setVisibility(View.VISIBLE);
	    
	    rbBank.setVisibility(View.GONE);
	    viewBankDesc.setVisibility(View.GONE);
	    
	    viewLine.setVisibility(View.GONE);
	}else{
	    rbAlipay.setVisibility(View.GONE);
	    viewAlipayDesc.setVisibility(View.GONE);
	    
	    rbBank.setChecked(true);
	    viewBankDesc.setVisibility(View.VISIBLE);
	    
	    viewLine.setVisibility(View.GONE);

	}
	
	// updateBalance converts the three dp sizes to pixels for the formatter.
	updateBalance(data.getdChargeMoney());
	
	// The content is shown only after every field is filled.
	pgLoading.setVisibility(View.GONE);
	scrollView.setVisibility(View.VISIBLE);
    }
    
    private void updateBalance(double money){
	tvBalance.setText(MathUtils.formatIntegerToString(money,
		DeviceUtil.dip2px(20f), DeviceUtil.dip2px(33f),
		DeviceUtil.dip2px(20f)));
    }
    
    private void startIncomeDetail(){
	IntentOpre.startMyIncome(MyWalletActivity.this);
    }
    
    CustomPayDialog customPayDialog = null;

    /**
     * Alipay uses account id2 with a fixed label. Otherwise the bank card's name and id1 are used.
     */
    private void applyWithdraw() {
	final int id;
	final String name;
	if (rbAlipay.isChecked()) {
	    name="支付宝";
	    id=data.getUser_pay_account_id2();
	} else {
	    name=data.getCard_name1();
	    id=data.getUser_pay_account_id1();
	}

	// The dialog receives the amount last accepted by the apply button's checks.
	customPayDialog = new CustomPayDialog(mContext, name, id, money,
		new CustomPayDialog.OnCustomPayDialogListener() {

		    @Override
		    public void onSuccess() {
			
		    }

		    @Override
		    public void onCancel() {
			
		    }
		});
	customPayDialog.show();
    }
    
    /**
     * Type 1 subtracts the event amount from the stored balance and type 3 adds it; for example,
     * balance 100 with type 1 and amount 30 leaves 70. Type 2 reloads everything. Any exception,
     * such as data still being null, is caught and printed.
     */
    public void onEvent(IncomeExpensesEvent event){
	try {
	    switch (event.getType()) {
	    case 1:
		data.setdChargeMoney(data.getdChargeMoney()-event.getMoney());
		updateBalance(data.getdChargeMoney());
		
		break;

	    case 2:
		loadData();
		
		break;
		
	    case 3:
		data.setdChargeMoney(data.getdChargeMoney()+event.getMoney());
		updateBalance(data.getdChargeMoney());
		
		break;
		
	    default:
		break;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
}
