/*
 * Shows one income or expense record: onCreate reads "type" and "id" from the launching intent,
 * titles the screen by type, binds the views, then starts LoadIncomeDetailAsyncTask for that id.
 * The task reports back through the listener field: result code 1 fills the views and swaps the
 * progress view for the scroll view, while any other code puts the progress view into its error
 * state. Its retry callback calls loadData again with the same id. initView must run before
 * loadData, because initTitle is what reads the id.
 */
package com.oblevik.yqtui.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.my.bean.MyIncomeDetail;
import com.oblevik.yqtui.my.interfaces.INotifyIncomeDetail;
import com.oblevik.yqtui.my.task.LoadIncomeDetailAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;

/**
 * 收入明细详情
 */
public class MyIncomeDetailActivity extends BaseActivity {

    private View bgStatus, bgVerifyName;
    private TextView tvType, tvDate, tvMoney, tvStatus, tvRemark, tvVerifyName;
    private Context mContext;

    private ProgressView pgLoading;
    private View scrollView;
    /**
     * Only chooses the title text; any value other than 0 to 2 leaves the title unchanged.
     */
    private int type = 0;   // 类型：0全部；1收入；2支出
    /**
     * Stays 0 when the intent has no "id" extra, and is passed to the task as is.
     */
    private int id = 0;     // 单个明细的id

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_income_detail_activity);
        mContext = this;
        initView();
        loadData();
    }

    private void initView() {
        initTitle();
        initContent();
    }

    private void initTitle(){
        type = getIntent().getIntExtra("type", 0);
        id = getIntent().getIntExtra("id", 0);
        switch (type){
            case 0:
                setTitle("全部");
                break;
            case 1:
                setTitle("收入");
                break;
            case 2:
                setTitle("支出");
                break;
            default:
                break;
        }
    }

    private void initContent(){
        bgStatus = findViewById(R.id.bg_status);
        bgVerifyName = findViewById(R.id.view_bg_verify_name);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvRemark = (TextView) findViewById(R.id.et_bg3_remark);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvVerifyName = (TextView) findViewById(R.id.tv_verify_name);
        scrollView = findViewById(R.id.scrollview);
        pgLoading = (ProgressView) findViewById(R.id.pv);
        pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
            @Override
            public void onRetry() {
                // Retry reuses the id already read in initTitle.
                loadData();
            }
        });
    }

    private void loadData(){
        // Each load builds a new task, because an AsyncTask instance can be executed only once, so
        // retries need a fresh one.
        LoadIncomeDetailAsyncTask task = new LoadIncomeDetailAsyncTask(listener, id);
        task.execute();
    }


    private INotifyIncomeDetail listener = new INotifyIncomeDetail() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, MyIncomeDetail data) {
            // Only code 1 counts as success, and only then is data read. The error message is not
            // displayed.
            if (resultCode == 1){
                renderDetail(data);
            } else {
                pgLoading.loadError();
            }
        }
    };

    private void renderDetail(MyIncomeDetail data){
        // A negative amount already prints its own minus sign and is shown in red, with the status
        // row visible and the verifier row hidden. A value such as 50 gets an explicit leading
        // plus in blue, with the rows swapped.
        if (data.getdMoney() <0){
            bgVerifyName.setVisibility(View.GONE);
            bgStatus.setVisibility(View.VISIBLE);
            tvMoney.setTextColor(mContext.getResources().getColor(R.color.color_ff2020));
            tvMoney.setText(""+data.getdMoney());
        }else{
            bgVerifyName.setVisibility(View.VISIBLE);
            bgStatus.setVisibility(View.GONE);
            tvMoney.setTextColor(mContext.getResources().getColor(R.color.app_color_blue));
            tvMoney.setText("+"+data.getdMoney());
        }

        tvVerifyName.setText(data.getStrVerifyName());
        tvType.setText(data.getStrTypeTitle());
        tvDate.setText(data.getDate());
        tvRemark.setText(data.getStrRemark());

        // Status values other than 1 to 3 leave tvStatus with whatever text the layout gave it.
        switch (data.getStatus()) {
            case 1:    //审核中
                tvStatus.setText("审核中");
                break;
            case 2:    //已转账
                tvStatus.setText("已转账");
                break;
            case 3:    //已拒绝
                tvStatus.setText("已拒绝");
                break;
        }

        // The content is revealed only after every field has been filled.
        pgLoading.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

}
