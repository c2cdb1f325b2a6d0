/*
 * Shows the status and message log of one spread item, identified by the "spread_id" intent extra.
 * onCreate binds the views, then loadData runs SpreadAuthLogAsyncTask. Its callback either fills
 * the detail fields, log list and state button through renderSpreadDetail, or switches the
 * ProgressView to its no-network or error state, where a retry reruns loadData. The loaded
 * SpreadAuthDataStruct is kept in spreadData and shared by the state button handler, updateStatus
 * and the reopen request. The state button either opens SpreadActivity or sends
 * ReopenSpreadAsyncTask, after which reClick is set to 2 and the button is redrawn.
 */
package com.oblevik.yqtui.spread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.my.adapter.MyAuthInfoAdapter;
import com.oblevik.yqtui.spread.bean.SpreadAuthDataStruct;
import com.oblevik.yqtui.spread.interfaces.INotifySpreadAuthDetail;
import com.oblevik.yqtui.spread.interfaces.INotifySpreadEvent;
import com.oblevik.yqtui.spread.task.ReopenSpreadAsyncTask;
import com.oblevik.yqtui.spread.task.SpreadAuthLogAsyncTask;
import com.oblevik.yqtui.ui.CustomProgressDialog;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.WrapContentListView;

public class SpreadAuthLogActivity extends BaseActivity {
    private Context mContext;
    private LinearLayout linearTitleContent;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvLoc;
    private TextView tvExpressTime;
    private TextView tvCircle;

    private ProgressView pgLoading;
    private WrapContentListView lvContent;

    /**
     * Spread id from the intent, 0 when the extra is absent; passed both to the load task and to
     * SpreadActivity.
     */
    private int iSpreadId;
    /**
     * Set only in renderSpreadDetail, so it is null until the first successful load; read by the
     * state button, updateStatus and the reopen flow.
     */
    private SpreadAuthDataStruct spreadData;
    private LinearLayout linearContent;

    private LinearLayout linearStateContent;
    private TextView tvState;

    /**
     * Recreated on each reopen request by showDialog and dismissed by openListener.
     */
    private CustomProgressDialog pgDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spread_auth_log_activity);
        mContext = this;
        iSpreadId = getIntent().getIntExtra("spread_id", 0);
        initView();
        loadData();
    }

    private void initView() {
        setTitle("推广状态");
        linearContent = (LinearLayout) findViewById(R.id.spread_auth_log_activity_detail_content);

        //标题部分
        linearTitleContent = (LinearLayout) findViewById(R.id.spread_auth_log_activity_title_content);
        tvTitle = (TextView) findViewById(R.id.spread_auth_log_activity_title_content_title);
        // Tapping the title block opens the full spread page for the same id.
        linearTitleContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpreadDetail();
            }
        });

        tvTime = (TextView) findViewById(R.id.spread_auth_log_activity_detail_start_time);
        tvLoc = (TextView) findViewById(R.id.spread_auth_log_activity_detail_loc);

        tvExpressTime = (TextView) findViewById(R.id.spread_auth_log_activity_detail_express_time);
        tvCircle = (TextView) findViewById(R.id.spread_auth_log_activity_detail_circle);

        lvContent = (WrapContentListView) findViewById(R.id.spread_auth_log_activity_log_content);

        linearStateContent = (LinearLayout) findViewById(R.id.spread_auth_log_activity_log_state_content);
        tvState = (TextView) findViewById(R.id.spread_auth_log_activity_log_state);
        tvState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 0 opens the detail page; status 3 with reClick 1 sends the reopen
                // request, otherwise it opens the detail page; any other status does nothing.
                // These branches match the labels chosen in updateStatus.
                switch (spreadData.spreadDetail.getSpreadStatus()) {
                    case 0:
                        startSpreadDetail();
                        break;
                    case 3:
                        if (spreadData.spreadDetail.getReClick() == 1) {
                            sendReopenSpread();
                        } else {
                            startSpreadDetail();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        //加载ui
        pgLoading = (ProgressView) findViewById(R.id.spread_auth_log_activity_progress);
        // Retry builds a fresh task in loadData, because an AsyncTask instance can be executed
        // only once.
        pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
    }

    private void loadData() {
        SpreadAuthLogAsyncTask loadTask = new SpreadAuthLogAsyncTask(loadListener, iSpreadId);
        loadTask.execute();
    }

    private INotifySpreadAuthDetail loadListener = new INotifySpreadAuthDetail() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, final SpreadAuthDataStruct spreadData) {
            // Code 1 is success and 99 shows the no-network state; every other code shows the
            // generic load error.
            if (resultCode == 1) {
                renderSpreadDetail(spreadData);
            } else if (resultCode == 99) {
                pgLoading.setNoNetwork();
            } else {
                pgLoading.loadError();
            }
        }
    };

    private void renderSpreadDetail(SpreadAuthDataStruct spreadData) {
        // Stored first so the click handlers and updateStatus read the newly loaded data.
        this.spreadData = spreadData;
        pgLoading.loadSuccess();
        pgLoading.setVisibility(View.GONE);
        linearContent.setVisibility(View.VISIBLE);

        tvTitle.setText(spreadData.spreadDetail.getSpreadName());
        tvTime.setText(spreadData.spreadDetail.getSpreadTime());
        tvLoc.setText(spreadData.spreadDetail.getSpreadLoc());

        tvExpressTime.setText(spreadData.spreadDetail.getSpreadExpireTime());
        tvCircle.setText(spreadData.spreadDetail.getSpreadCostCircle());

        // A new adapter over the loaded log messages is created on each render.
        MyAuthInfoAdapter adapter = new MyAuthInfoAdapter(mContext, spreadData.lMessage);
        lvContent.setAdapter(adapter);
        lvContent.setVisibility(View.VISIBLE);

        // The status button is drawn last, from the same data.
        updateStatus();
    }

    private void showDialog() {
        pgDialog = new CustomProgressDialog(mContext, "正在申请...");
        pgDialog.show();
    }

    /**
     * The dialog blocks input during the request. The request uses the spread auth id from the
     * loaded detail, not iSpreadId.
     */
    private void sendReopenSpread() {
        showDialog();

        ReopenSpreadAsyncTask openSpread = new ReopenSpreadAsyncTask(openListener, spreadData.spreadDetail.getSpreadAuthId());
        openSpread.execute();
    }

    private INotifySpreadEvent openListener = new INotifySpreadEvent() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, int iSpreadStatus) {
            // The dialog is dismissed whatever the outcome.
            pgDialog.dismiss();
            if (resultCode == 1) {
                // With reClick at 2, both updateStatus and the click handler treat status 3 as not
                // reopenable, so a later tap opens the detail page instead of resending.
                spreadData.spreadDetail.setReClick(2);//不可再次点击
                updateStatus();
            } else {
                // On failure the server message is shown and local state is left as it was, so the
                // user can tap again.
                Toast.makeText(mContext, strErrMsg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void updateStatus() {
        // Status 0 and status 3 show the button's container, and statuses 1, 2 and 4 hide it; any
        // other value leaves the container and label unchanged. For status 3 the label depends on
        // reClick: 1 gives the label used for the reopen request, and anything else gives the same
        // label as status 0.
        switch (spreadData.spreadDetail.getSpreadStatus()) {
            case 0:
                linearStateContent.setVisibility(View.VISIBLE);
                tvState.setText("立即申请");
                break;
            case 1:
            case 2:
            case 4:
                linearStateContent.setVisibility(View.GONE);
                break;
            case 3:
                if (spreadData.spreadDetail.getReClick() == 1) {
                    tvState.setText("确定");
                    linearStateContent.setVisibility(View.VISIBLE);
                } else {
                    tvState.setText("立即申请");
                    linearStateContent.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Opens SpreadActivity with the same spread_id extra this screen received.
     */
    private void startSpreadDetail() {
        Intent intent = new Intent();
        intent.setClass(mContext, SpreadActivity.class);
        intent.putExtra("spread_id", iSpreadId);
        startActivity(intent);
    }
}
