/*
 * Shows one sub-account, looked up by the "user_id" extra, and offers remark and delete actions on
 * it. loadData starts KidAccountDetailAsyncTask, and a successful result is rendered and kept in
 * myKidAccountDetail. The delete dialog is given the signed-in user's phone from
 * UserInfoDataStruct together with the sub-account's phone from that stored detail. When the
 * dialog reports success, the screen closes. A remark edit is reflected through
 * onEvent(EditKidNameEvent), which rewrites only the remark text.
 */
package com.oblevik.yqtui.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.my.bean.MyKidAccountDetail;
import com.oblevik.yqtui.my.event.EditKidNameEvent;
import com.oblevik.yqtui.my.interfaces.INotifyMyKidAccountDetail;
import com.oblevik.yqtui.my.task.KidAccountDetailAsyncTask;
import com.oblevik.yqtui.ui.KidAccountDelDialog;
import com.oblevik.yqtui.ui.KidRemarkDialog;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.yqtuiApplication;

/**
 * 我的子账户详情
 */
public class MyKidAccountDetailActivity extends BaseActivity {

    private ProgressView pgLoading;
    private View viewBg;

    private View btnDelete, btnRemark;
    private TextView tvName, tvNickName, tvPhone, tvRemark;
    private ImageView imgHeader;

    private Context mContext;
    /**
     * Set from the intent in loadData, defaulting to 0, and reused by the remark dialog.
     */
    private int iUserId = 0;
    /**
     * Null until the first successful render; delKidAccount reads the sub-account phone from it.
     */
    private MyKidAccountDetail myKidAccountDetail; // 删除时需要子账户的手机号

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_kid_account_detail_activity);
        mContext = this;
        initView();
    }

    private void initView() {
        initTitle();
        initContent();
        // Runs after initContent, so every view the callback writes to is already bound.
        loadData();
    }

    private void initTitle() {
        setTitle("管理子帐号");
    }

    private void initContent() {
        btnDelete = findViewById(R.id.btn_delete_kid);
        btnRemark = findViewById(R.id.btn_remark);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvNickName = (TextView) findViewById(R.id.tv_nickname);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvRemark = (TextView) findViewById(R.id.et_bg3_remark);
        imgHeader = (ImageView) findViewById(R.id.img_header);

        viewBg = findViewById(R.id.view_bg);
        pgLoading = (ProgressView) findViewById(R.id.pb);

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delKidAccount();
            }
        });

        btnRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remark();
            }
        });
    }

    private void loadData() {
        // Read here rather than in onCreate; remark() relies on the value stored by this call.
        iUserId = getIntent().getIntExtra("user_id", 0);
        KidAccountDetailAsyncTask task = new KidAccountDetailAsyncTask(listener, iUserId);
        task.execute();
    }

    private INotifyMyKidAccountDetail listener = new INotifyMyKidAccountDetail() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, MyKidAccountDetail data) {
            // Result code 1 renders the detail; any other code switches the progress view to its
            // no-network state.
            if (resultCode == 1) {
                renderDetail(data);
            } else {
                pgLoading.setNoNetwork();
            }
        }
    };

    private void renderDetail(MyKidAccountDetail data) {
        myKidAccountDetail = data;
        // Both tvName and tvNickName show the nickname; tvRemark starts with getStrParentUserName
        // and is later replaced by onEvent.
        tvName.setText(data.getStrNickName());
        tvPhone.setText("电话: " + data.getStrPhoneNumber());
        tvNickName.setText("昵称: " + data.getStrNickName());
        tvRemark.setText(data.getStrParentUserName());
        // Uses the application-wide image loader with headOptions to load the avatar from its
        // address into imgHeader.
        yqtuiApplication.imageLoader.displayImage(data.getStrHeadAddress(), imgHeader, yqtuiApplication.headOptions);

        // The content is revealed only after all fields are filled.
        pgLoading.setVisibility(View.GONE);
        viewBg.setVisibility(View.VISIBLE);
    }

    //备注名弹出框
    KidRemarkDialog kidRemarkDialog = null;

    private void remark() {
        // The dialog receives iUserId; its callbacks do nothing, so the new remark reaches the
        // screen only through EditKidNameEvent.
        kidRemarkDialog = new KidRemarkDialog(mContext, iUserId, new KidRemarkDialog.OnCustomPayDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess() {
            }
        });
        kidRemarkDialog.show();
    }

    KidAccountDelDialog kidAccountDelDialog = null;

    private void delKidAccount() {  // 删除子账户
        String strPhone = UserInfoDataStruct.getInstance().getUserPhone();
        // The sub-account's phone comes from the last rendered detail, so this needs a successful
        // load first.
        String strKidPhone = myKidAccountDetail.getStrPhoneNumber();
        kidAccountDelDialog = new KidAccountDelDialog(mContext, strPhone, strKidPhone, new KidAccountDelDialog.OnCustomPayDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess() {
                // Closing the detail screen after a successful deletion means it can no longer
                // show the removed account.
                finish();
            }
        });
        kidAccountDelDialog.show();
    }

    // 备注名修改后更新显示
    public void onEvent(EditKidNameEvent event) {  // 直接更新名字的地方。
        // Only the remark text changes; the name, phone and avatar keep their loaded values.
        tvRemark.setText(event.getStrName());
    }
}
