/*
 * Shows the registration fragment inside the same auth_login layout and container used by the
 * login screen, under the title set here.
 */
package com.oblevik.yqtui.auth.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.auth.fragment.AuthLoginRegisterFragment;
import com.oblevik.yqtui.base.BaseFragmentActivity;

public class RegisterActivity extends BaseFragmentActivity {

    private TextView tvLogin;
    private TextView tvRegister;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_login);
        initView();
    }

    private void initView() {
        setTitle("立即注册");
        getSupportFragmentManager().beginTransaction().replace(R.id.auth_login_content, new AuthLoginRegisterFragment()).commit();
    }
}
