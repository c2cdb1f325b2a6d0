/*
 * Runs identity verification as a form step in MyAuthFragment1 and a result step in
 * MyAuthFragment3, with step dots and dividers showing progress. onCreate reads the credit state
 * from the UserInfoDataStruct singleton: states 1 to 3 go straight to the result step, and
 * anything else opens the form. The submit button acts on iCurrentIndex. At 1 it starts a
 * corporate or personal async task, whose outcome returns to submitListener. At 2 it resets the
 * credit state to 0 and restarts this activity, which then shows the form. An UpdateAuthState
 * event of type 0 also switches to the result step.
 */
package com.oblevik.yqtui.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseFragmentActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.my.bean.MyAuthBaseInfo;
import com.oblevik.yqtui.my.bean.MyAuthCropInfo;
import com.oblevik.yqtui.my.bean.MyAuthPerInfo;
import com.oblevik.yqtui.my.event.UpdateAuthState;
import com.oblevik.yqtui.my.fragment.MyAuthFragment1;
import com.oblevik.yqtui.my.fragment.MyAuthFragment2Corp;
import com.oblevik.yqtui.my.fragment.MyAuthFragment2Per;
import com.oblevik.yqtui.my.fragment.MyAuthFragment3;
import com.oblevik.yqtui.my.task.AuthCropAsyncTask;
import com.oblevik.yqtui.my.task.AuthPerAsyncTask;
import com.oblevik.yqtui.ui.CustomProgressDialog;

/***
 * 身份认证 页面
 *
 */
public class MyAuthActivity extends BaseFragmentActivity {
    private TextView tvSubmit;
    private ImageView imgIndex1;
    private ImageView imgIndex2;
    private ImageView imgIndex3;
    private ImageView imgDivider1;
    private ImageView imgDivider2;
    private View viewLine;

    private MyAuthFragment1 fragment1;
    private MyAuthFragment2Corp fragment2Corp;
    private MyAuthFragment2Per fragment2Per;
    private MyAuthFragment3 fragment3;

    private Context mContext;
    private LinearLayout linearState;

    private CustomProgressDialog pgDialog;
    private MyAuthBaseInfo baseInfo;
    private MyAuthCropInfo cropInfo;
    private MyAuthPerInfo perInfo;

    /**
     * 1 means the form is shown and the button submits; 2 means a result is shown and the button
     * restarts the flow; any other value makes the button do nothing.
     */
    private int iCurrentIndex = 1;//当前处于哪一步，默认第一步

    /**
     * Dismisses pgDialog, which showDialog must already have created. Code 1 marks all steps done,
     * records credit state 1 and shows the result step; any other code keeps the form and toasts
     * the message.
     */
    private INotifyCommon submitListener = new INotifyCommon() {
        @Override
        public void notifyChange(int iResultCode, String strMessage) {
            pgDialog.dismiss();
            if (iResultCode == 1) {
                updateView();
                UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
                userInfo.setUserCreditState(1);
                startIndex3Fragment();
            } else {
                Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_auth_activity);
        mContext = this;
        initView();
        UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
        // For example, a stored state of 2 sets iCurrentIndex to 2, shows the reapply text and the
        // status area, and opens the result step; state 0 or an unknown value opens the form.
        switch (userInfo.getUserCreditState()) {
            case 1:
            case 2:
            case 3:
                iCurrentIndex = 2;
                updateView();
                updateStateButton();
                startIndex3Fragment();
                break;
            case 0:
            default:
                initFragment();
        }
    }

    private void initView() {
        setTitle("身份认证");
        viewLine = findViewById(R.id.my_auth_fragment3_auth_info_list_item_line_above);
        imgIndex1 = (ImageView) findViewById(R.id.my_auth_activity_index1);
        imgIndex2 = (ImageView) findViewById(R.id.my_auth_activity_index2);
        imgIndex3 = (ImageView) findViewById(R.id.my_auth_activity_index3);
        imgDivider1 = (ImageView) findViewById(R.id.my_auth_activity_divider1);
        imgDivider2 = (ImageView) findViewById(R.id.my_auth_activity_divider2);
        linearState = (LinearLayout) findViewById(R.id.my_auth_activity_state_content);
        tvSubmit = (TextView) findViewById(R.id.my_auth_activity_submit);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (iCurrentIndex) {
                    case 1:
                        submitApply();
                        break;
                    case 2:
                        UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
                        userInfo.setUserCreditState(0);
                        reopenActivity();
                        break;
                }
            }
        });
    }

    private void initFragment() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        fragment1 = new MyAuthFragment1();
        trans.replace(R.id.my_auth_activity_content, fragment1).commit();
    }

    private void showDialog() {
        // Creates a new dialog on each call and keeps it in pgDialog so that the listener and
        // onDestroy can dismiss it.
        pgDialog = new CustomProgressDialog(mContext, "正在提交");
        pgDialog.show();
    }

    /**
     * 打开第二步页面
     */
    private void startIndex2Fragment() {
        // Puts the button back into submit mode and shows the corporate form fragment.
        iCurrentIndex = 1;
        startIndex2CropFragment();
    }

    private void startIndex2CropFragment() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        fragment2Corp = new MyAuthFragment2Corp();
        trans.replace(R.id.my_auth_activity_content, fragment2Corp).commit();
    }

    private void startIndex2PerFragment() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        fragment2Per = new MyAuthFragment2Per();
        trans.replace(R.id.my_auth_activity_content, fragment2Per).commit();
    }

    /**
     * 打开第三步页面
     */
    private void startIndex3Fragment() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        fragment3 = new MyAuthFragment3();
        // Refreshes the button and status area from the current credit state before the result
        // fragment is swapped in.
        updateStateButton();
        trans.replace(R.id.my_auth_activity_content, fragment3).commit();
    }

    /**
     * 认证提交
     */
    private void submitApply() {
        // Only initFragment creates fragment1, so this relies on the form step having been opened;
        // type 0 is corporate, 1 is personal, and other values submit nothing.
        switch (fragment1.getType()) {
            case 0:
                submitCropAuthInfo();
                break;
            case 1:
                submitPerAuthInfo();
                break;
            default:
                break;
        }
    }

    private void submitCropAuthInfo() {
        // Each getter must return non-null to go on; a null from any of them ends submission with
        // no task and no dialog.
        baseInfo = fragment1.getUserBaseInfo();
        if (baseInfo != null) {
            cropInfo = fragment1.getUserCropInfo();
            if (cropInfo != null) {
                perInfo = fragment1.getUserPerInfo();
                if (perInfo != null) {
                    AuthCropAsyncTask cropTask = new AuthCropAsyncTask(submitListener, baseInfo, cropInfo, perInfo);
                    cropTask.execute();
                    showDialog();
                }
            }
        }

    }

    private void submitPerAuthInfo() {
        baseInfo = fragment1.getUserBaseInfo();
        if (baseInfo != null) {
            // Only baseInfo is fetched and checked before the personal task starts.
            AuthPerAsyncTask perTask = new AuthPerAsyncTask(submitListener, baseInfo, perInfo);
            perTask.execute();
            showDialog();
        }
    }

    private void updateView()
    {
        // Marks every step dot and both dividers as reached; iCurrentIndex is left unchanged.
        imgIndex1.setImageResource(R.drawable.layb_dot);
        imgIndex2.setImageResource(R.drawable.layb_dot);
        imgIndex3.setImageResource(R.drawable.layb_dot);
        imgDivider1.setBackgroundResource(R.color.app_color_blue);
        imgDivider2.setBackgroundResource(R.color.app_color_blue);
    }
    /**
     * 更新按钮
     */
    public void updateStateButton() {
        UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
        // Case 1 falls through into case 3, so both only hide the status area; state 2 sets the
        // reapply text and shows the area; other states leave the views as they are.
        switch (userInfo.getUserCreditState()) {
            case 1:
                linearState.setVisibility(View.GONE);
            case 3:
                linearState.setVisibility(View.GONE);
                break;
            case 2:
                tvSubmit.setText("重新申请");
                linearState.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 重新打开页面
     */
    private void reopenActivity() {
        // Starting a fresh instance and finishing this one runs onCreate again with the reset
        // credit state, so the form reappears from scratch.
        Intent intent = new Intent();
        intent.setClass(mContext, MyAuthActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps a progress dialog that is still showing from outliving the
        // activity's window.
        super.onDestroy();
        if (pgDialog != null) {
            pgDialog.dismiss();
        }
    }

    /**
     * 更新状态
     */
    public void onEvent(UpdateAuthState event) {
        // Only type 0 is handled; other types are ignored.
        if (event.type == 0) {
            startIndex3Fragment();
        }
    }
}
