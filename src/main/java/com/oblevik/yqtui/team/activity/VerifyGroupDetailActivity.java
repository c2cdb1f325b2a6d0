/*
 * Shows one team's details, looked up by the "team_number" intent extra, and lets the user join
 * the team or set its owner as their own responsible person. onCreate builds the views and starts
 * LoadVerifyGroupDetailAsyncTask, and detailListener hands a successful result to
 * renderGroupDetailInfo. renderGroupDetailInfo fills the screen and caches the spread id, owner id
 * and owner phone that the later join and set-owner requests read. The action button's meaning
 * depends on the join status: 0 sends a join request and 5 sends a set-owner request. Each result
 * callback updates the button, finishes the activity, or shows the server message in a toast.
 */
package com.oblevik.yqtui.team.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.event.XieyiAuthSucced;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.global.interfaces.INotifyCommonApplyJoinTeam;
import com.oblevik.yqtui.team.bean.VerifyGroupDetailDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifyGroupDetail;
import com.oblevik.yqtui.team.task.LoadSetParentAsyncTask;
import com.oblevik.yqtui.team.task.LoadVerifyGroupDetailAsyncTask;
import com.oblevik.yqtui.team.task.LoadVerifyJoinTeamAsyncTask;
import com.oblevik.yqtui.ui.CustomJoinTeamDialog;
import com.oblevik.yqtui.ui.CustomProgressDialog;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.utils.Data;
import com.oblevik.yqtui.utils.IntentOpre;
import com.oblevik.yqtui.utils.ToastUtils;
import com.oblevik.yqtui.yqtuiApplication;

import de.greenrobot.event.EventBus;

public class VerifyGroupDetailActivity extends BaseActivity {

    private Context mContext;
    private CustomJoinTeamDialog joinDialog;
    private ScrollView svContent;
    private ProgressView pgLoading;
    /**
     * Last rendered detail; updateButtonStatus writes the new join status back into it.
     */
    private VerifyGroupDetailDataStruct groupData;
    private String strTeamNumber;
    /**
     * Copied from the detail result; both startJoinTeam and sendSetRequest send it, so it stays 0
     * until the first successful load.
     */
    private int iSpreadId;
    private String ownerPhone;
    /**
     * Holds the owner id from the detail result, not the current user's id, and is passed to
     * LoadSetParentAsyncTask.
     */
    private int iTeamUserId;
    private CustomProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.verify_group_detail_activity);

        mContext = this;

        // May be null if the extra is absent, and it is passed unchecked to both the detail and
        // join tasks.
        strTeamNumber = getIntent().getStringExtra("team_number");

        // Views must be looked up before loadData, because the result callback touches pgLoading
        // and svContent.
        initView();
        loadData();
    }

    private void initView() {
        initTitle();
        initContent();
    }

    private void initTitle() {
        setTitle("加入团队");

        TextView tvRight = (TextView) findViewById(R.id.app_title_right);
        tvRight.setVisibility(View.GONE);
        // Registering a listener makes the view clickable even while hidden; the handler does
        // nothing.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initContent() {
        svContent = (ScrollView) findViewById(R.id.verify_group_detail_content);
        pgLoading = (ProgressView) findViewById(R.id.verify_group_detail_progress);
        // A failed load leaves the ProgressView in its error state, and its retry hook reruns the
        // same detail request.
        pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
    }

    private void loadData() {
        LoadVerifyGroupDetailAsyncTask detailTask = new LoadVerifyGroupDetailAsyncTask(detailListener, strTeamNumber);
        detailTask.execute();
    }

    /**
     * A result code of 1 means success; any other code switches the progress view to its error
     * state and keeps the content hidden.
     */
    private INotifyGroupDetail detailListener = new INotifyGroupDetail() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, VerifyGroupDetailDataStruct groupData) {
            if (resultCode == 1) {
                // Rendering runs before the progress view is hidden, so the content appears
                // already filled.
                renderGroupDetailInfo(groupData);
                pgLoading.loadSuccess();
                pgLoading.setVisibility(View.GONE);
                svContent.setVisibility(View.VISIBLE);
            } else {
                pgLoading.loadError();
            }
        }
    };

    /**
     * Runs on every successful load, including reloads triggered by onEvent, so each listener
     * below is replaced rather than added again.
     */
    private void renderGroupDetailInfo(final VerifyGroupDetailDataStruct data) {
        groupData = data;
        iSpreadId = data.iSpreadId;
        ownerPhone = data.strOwnerPhone;
        iTeamUserId = data.iOwnerId;
        ownerPhone = data.strOwnerPhone;
        ImageView imgSpreadIcon = (ImageView) findViewById(R.id.verify_group_detail_info_thumb);
        yqtuiApplication.imageLoader.displayImage(groupData.strSpreadIcon, imgSpreadIcon, yqtuiApplication.options);

        //点击图标能跳转到推广详情中去
        View btnSpreadDetai=findViewById(R.id.btn_spread_detail);
        // Uses the spread id captured in data for this render, not the field, so a later reload
        // does not change what an older listener opens.
        btnSpreadDetai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               IntentOpre.startSpreadDetail(VerifyGroupDetailActivity.this, data.iSpreadId);
            }
        });

        TextView tvSpreadTitle = (TextView) findViewById(R.id.verify_group_detail_info_title);
        tvSpreadTitle.setText(groupData.strSpreadName);

        TextView tvSpreadTime = (TextView) findViewById(R.id.verify_group_detail_info_time);
        tvSpreadTime.setText(groupData.strSpreadTime);

        TextView tvSpreadPlace = (TextView) findViewById(R.id.verify_group_detail_info_spread_place);
        tvSpreadPlace.setText(groupData.strSpreadPlace);

        TextView tvTeamNumber = (TextView) findViewById(R.id.verify_group_detail_group_code_value);
        tvTeamNumber.setText(groupData.strTeamNumber);

        TextView tvTeamScale = (TextView) findViewById(R.id.verify_group_detail_group_number_value);
        tvTeamScale.setText(String.valueOf(groupData.iTeamScale) + "人");

        ImageView imgOwnerHead = (ImageView) findViewById(R.id.verify_group_owner_info_head);
        yqtuiApplication.imageLoader.displayImage(groupData.strOwnerHead, imgOwnerHead, yqtuiApplication.options);

        TextView tvOwnerName = (TextView) findViewById(R.id.verify_group_owner_info_name_value);
        tvOwnerName.setText(groupData.strOwnerNick);
        ImageView imgAuthStatus= (ImageView) findViewById(R.id.img_auth_status);
        // An owner nickname of exactly "无" hides the certification badge; otherwise credit type 0,
        // 1 or 2 picks the badge, and any other value keeps the layout's image.
        if(tvOwnerName.getText().toString().equals("无")){
            imgAuthStatus.setVisibility(View.GONE);
        }else{
            imgAuthStatus.setVisibility(View.VISIBLE);
            switch (groupData.iCreditType) {
                case 0:
                    imgAuthStatus.setImageResource(R.drawable.not_certified);
                    break;
                case 1:
                    imgAuthStatus.setImageResource(R.drawable.enterprise_certification);
                    break;
                case 2:
                    imgAuthStatus.setImageResource(R.drawable.personal_authentication);
                    break;
                default:
                    break;
            }
        }

        TextView tvOwnerPhone = (TextView) findViewById(R.id.verify_group_owner_info_mobile_value);
        tvOwnerPhone.setText(groupData.strOwnerPhone);

        //团长手机点击可以拨打电话
        ImageView imgCall = (ImageView) findViewById(R.id.verify_group_owner_info_mobile_call);
        // The number is read from the view tag at click time; ACTION_DIAL only opens the dialer
        // with "tel:<phone>" filled in and does not place the call.
        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPhone = v.getTag().toString();
                Intent intent = new Intent(Intent.ACTION_DIAL);

                Uri data = Uri.parse("tel:" + strPhone);

                intent.setData(data);

                startActivity(intent);
            }
        });
        // The tag is set after the listener, but it is read only on a click, so the order does not
        // matter.
        imgCall.setTag(groupData.strOwnerPhone);

        TextView tvJoinBtn = (TextView) findViewById(R.id.verify_group_detail_op);
        // Reads groupData.iJoinStatus when clicked, so a status changed later by
        // updateButtonStatus changes what a click does.
        tvJoinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (groupData.iJoinStatus) {
                    case 0:
                        startJoinTeam("");
                        break;
                    case 5:
                        sendSetRequest();
                        break;
                    default:
                        break;
                }
            }
        });

        // This switch must follow setOnClickListener, because registering a listener makes the
        // view clickable again; the setClickable(false) calls here are what disable the button.
        // Case 5 keeps whatever background the view already has, and status 3 or any unknown value
        // falls to the disabled default.
        switch (groupData.iJoinStatus) {
            case 0:
                tvJoinBtn.setText("加入团队");
                tvJoinBtn.setClickable(true);
                tvJoinBtn.setBackgroundResource(R.drawable.main_circle_bg);
                break;
            case 1:
                tvJoinBtn.setText("验证中");
                tvJoinBtn.setClickable(false);
                tvJoinBtn.setBackgroundResource(R.drawable.main_circle_bg_pressed);
                break;
            case 2:
                tvJoinBtn.setText("已加入");
                tvJoinBtn.setClickable(false);
                tvJoinBtn.setBackgroundResource(R.drawable.main_circle_bg_pressed);
                break;
            case 4:
                tvJoinBtn.setText("已结束");
                tvJoinBtn.setClickable(false);
                tvJoinBtn.setBackgroundResource(R.drawable.main_circle_bg_pressed);
                break;
            case 5:
                tvJoinBtn.setText("加入团队");
                tvJoinBtn.setClickable(true);
                break;
            default:
                tvJoinBtn.setText("申请加入");
                tvJoinBtn.setClickable(false);
                break;
        }
    }

    private void joinTeam() {
        showJoinWindow();
    }

    /**
     * Creates the dialog once and reuses it afterwards; confirming it sends the join request with
     * the entered remark.
     */
    private void showJoinWindow() {
        if (joinDialog == null) {
            joinDialog = new CustomJoinTeamDialog(
                    mContext, new CustomJoinTeamDialog.OnCustomJoinTeamDialogListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onSuccess(String strMark) {
                    startJoinTeam(strMark);
                }
            });
        }

        joinDialog.show();
    }

    /**
     * Sends the join request for strTeamNumber with the team's spread id.
     */
    private void startJoinTeam(String strRemark) {
        // The remark argument is not passed to the task; only the team number and the cached
        // spread id are sent.
        LoadVerifyJoinTeamAsyncTask joinTask = new LoadVerifyJoinTeamAsyncTask(joinListener, strTeamNumber, iSpreadId);
        joinTask.execute();
    }

    /**
     * Closes the join dialog if one was created. On success the status returned by the server
     * drives the button; on failure the server message is shown.
     */
    private INotifyCommonApplyJoinTeam joinListener = new INotifyCommonApplyJoinTeam() {
        @Override
        public void notifyChange(int resultCode, String strMessage, int returnStatus) {
            if (joinDialog != null) {
                joinDialog.dismiss();
            }

            if (resultCode == 1) {
                updateButtonStatus(returnStatus);

                ToastUtils.showRetInfo(VerifyGroupDetailActivity.this, "已成功加入团队");
            } else {
                Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Posting XieyiAuthSucced also reaches onEvent on any registered subscriber, including this
     * activity if it is registered, and that causes a full detail reload.
     */
    private void updateButtonStatus(int iJoinStatus) {
        //发送通知  刷新数据
        EventBus.getDefault().post(new XieyiAuthSucced());
        groupData.iJoinStatus = iJoinStatus;

        TextView tvJoinBtn = (TextView) findViewById(R.id.verify_group_detail_op);
        switch (groupData.iJoinStatus) {
            // Case 0 changes only the text and keeps the previous clickability and background.
            case 0:
                tvJoinBtn.setText("加入团队");
                break;
            case 1:
                tvJoinBtn.setText("验证中");
                tvJoinBtn.setClickable(false);
                tvJoinBtn.setBackgroundResource(R.drawable.main_circle_bg_pressed);
                break;
            case 2:
                tvJoinBtn.setText("已加入");
                tvJoinBtn.setClickable(false);
                tvJoinBtn.setBackgroundResource(R.drawable.main_circle_bg_pressed);
                break;
            case 4:
                tvJoinBtn.setText("已结束");
                tvJoinBtn.setClickable(false);
                tvJoinBtn.setBackgroundResource(R.drawable.main_circle_bg_pressed);
                break;
            case 5:
                tvJoinBtn.setText("加入团队");
                tvJoinBtn.setClickable(true);
                break;
            // Unlike the same case in renderGroupDetailInfo, this default also applies the pressed
            // background.
            default:
                tvJoinBtn.setText("申请加入");
                tvJoinBtn.setClickable(false);
                tvJoinBtn.setBackgroundResource(R.drawable.main_circle_bg_pressed);
                break;
        }
    }

    /**
     * A code of 1 opens the join dialog. Any other code shows the message, then dismisses and
     * drops the dialog if it is showing, so the next showJoinWindow builds a new one.
     */
    private void showJoinStatus(int iCode, String strMessage) {
        switch (iCode) {
            case 1:
                showJoinWindow();
                break;
            default:
                Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
                if (joinDialog != null) {
                    if (joinDialog.isShowing()) {
                        joinDialog.dismiss();
                        joinDialog = null;
                    }
                }
                break;
        }
    }
    /**
     * Builds the dialog on first use and reuses it, so repeated requests share one instance.
     */
    private void showProgress() {
        if (progress == null) {
            progress = new CustomProgressDialog(mContext, "正在设置...");
        }

        progress.show();
    }

    private void sendSetRequest() {
        // Blocks setting yourself as responsible person by comparing the cached owner phone with
        // the logged-in user's phone; a null ownerPhone would throw here.
        if (ownerPhone.equals(Data.getUserInfo().getUserPhone())) {
            Toast.makeText(mContext, "不能设置自己为负责人!", Toast.LENGTH_SHORT).show();
        } else {
            showProgress();

            // 设置负责人
            LoadSetParentAsyncTask addTask = new LoadSetParentAsyncTask(addListener, iTeamUserId, iSpreadId);
            addTask.execute();
        }
    }

    /**
     * The progress dialog is dismissed before the result is checked, so it also closes when the
     * request fails.
     */
    private INotifyCommon addListener = new INotifyCommon() {
        @Override
        public void notifyChange(int resultCode, String strMessage) {
            if (progress != null) {
                progress.dismiss();
            }

            if (resultCode == 1) {
                //发送通知  刷新数据
                EventBus.getDefault().post(new XieyiAuthSucced());
                // Uses the application context because the activity finishes on the next line.
                ToastUtils.showRetInfo(yqtuiApplication.mContext, "设置负责人成功");
                finish();
            } else {
                Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * EventBus subscriber method; each XieyiAuthSucced event delivered to this activity reruns the
     * detail request.
     */
    public void onEvent(XieyiAuthSucced event) {
        loadData();
    }

}
