/*
 * Shows the phone-book reading result screen by inflating its layout in onCreate, with no state or
 * logic of its own.
 */
package com.oblevik.yqtui.team.activity;

import android.os.Bundle;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;

/**
 * 读取通讯录结果页面
 */
public class VerifyReadPhoneBookResultActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_read_phone_book_result_activity);
    }
}
