/*
 * Hosts the login screen: sets the title, a close icon in place of the back icon, and turns off
 * swipe-back. It then places the login fragment into the auth_login_content container. An
 * "off_line" boolean from the launching intent is forwarded to the fragment.
 */
package com.oblevik.yqtui.auth.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.auth.fragment.AuthLoginLoginFragment;
import com.oblevik.yqtui.base.BaseFragmentActivity;

public class LoginActivity extends BaseFragmentActivity {

    private TextView tvLogin;
    private TextView tvRegister;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_login);
        initView();
    }

    private void initView() {
        setTitle("登录");
        setBackKeyImg(R.mipmap.ic_close_white_24dp);
        setSwipeBackEnable(false);
        // A missing extra defaults to false.
        Boolean bOffLine = getIntent().getBooleanExtra("off_line", false);
        // replace() ensures only one login fragment sits in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.auth_login_content, AuthLoginLoginFragment.getInstance(bOffLine)).commit();
    }

    private void switchAction(int iIndex) {
        switch (iIndex) {
            case 0:
                tvLogin.setTextColor(getResources().getColorStateList(R.color.auth_title_select));
                tvLogin.setBackgroundResource(R.drawable.auth_login_button_bg_select_selector);
                tvRegister.setTextColor(getResources().getColorStateList(R.color.auth_title_normal));
                tvRegister.setBackgroundResource(R.drawable.auth_register_button_bg_normal_selector);
                break;
            case 1:
                tvLogin.setTextColor(getResources().getColorStateList(R.color.auth_title_normal));
                tvLogin.setBackgroundResource(R.drawable.auth_login_button_bg_normal_selector);
                tvRegister.setTextColor(getResources().getColorStateList(R.color.auth_title_select));
                tvRegister.setBackgroundResource(R.drawable.auth_register_button_bg_select_selector);
                break;
            default:
        }
    }

}
