/*
 * Shows the phone-book reading notice screen by inflating its layout in onCreate, with no state or
 * logic of its own.
 */
package com.oblevik.yqtui.team.activity;

import android.os.Bundle;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;

/**
 * 读取通讯录提示页面
 */
public class VerifyReadPhoneBookNoticeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_read_phone_book_notice_activity);
    }
}
