/*
 * Shows the parent account linked to the current user, read from the UserInfoDataStruct singleton,
 * and lets the user remove the link. The relieve button opens a KidAccountRelieveDialog with the
 * user's own phone number, and the dialog's success and cancel callbacks do nothing here. The
 * screen closes only when a RelieveKidEvent reaches onEvent, so the unlink result arrives through
 * that event rather than through the dialog listener.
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
import com.oblevik.yqtui.my.event.RelieveKidEvent;
import com.oblevik.yqtui.ui.KidAccountRelieveDialog;
import com.oblevik.yqtui.yqtuiApplication;

/***
 * 账号关联
 *
 */
public class MyAccountBelongActivity extends BaseActivity {
    private String strParentPhone = "";
    private String strPhone = "";
    private String strName = "";
    private String strHeadAddress = "";
    private TextView tvName;
    private TextView tvPhone;
    private ImageView imgHeader;

    private Context mContext;
    private View btnRelieve;

    KidAccountRelieveDialog kidAccountRelieveDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account_belong_activity);
        mContext = this;

        initView();
    }

    private void initView() {
        initTitle();
        initContent();
    }

    private void initTitle() {
        setTitle(getResources().getString(R.string.my_account_belong_title));
    }

    private void initContent() {
        UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
        strParentPhone = userInfo.getStrParentPhone();
        strPhone = userInfo.getUserPhone();
        strName = userInfo.getStrParentUserName();
        strHeadAddress = userInfo.getStrParentHeadAddress();

        btnRelieve = findViewById(R.id.btn_relieve);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        imgHeader = (ImageView) findViewById(R.id.img_header);

        // Concatenating with an empty string turns a null name or phone into the text "null"
        // instead of throwing.
        tvName.setText("" + strName);
        tvPhone.setText("" + strParentPhone);
        // Shows the parent's avatar in imgHeader using the shared application image loader and
        // head-image options.
        yqtuiApplication.imageLoader.displayImage(strHeadAddress, imgHeader,
                yqtuiApplication.headOptions);

        btnRelieve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relieve();
            }
        });
    }

    private void relieve() {
        // Each press builds a new dialog; the old reference is simply replaced.
        kidAccountRelieveDialog = new KidAccountRelieveDialog(mContext, strPhone,
                new KidAccountRelieveDialog.OnCustomPayDialogListener() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onCancel() {

                    }

                });
        kidAccountRelieveDialog.show();
    }

    /**
     * 解除关联后关闭页面
     */
    public void onEvent(RelieveKidEvent event) {
        finish();
    }
}
