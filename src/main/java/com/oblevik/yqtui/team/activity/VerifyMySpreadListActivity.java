/*
 * Hosts a TeamMainFragment built with newInstance(true) inside this activity's content container,
 * under a verification-list title, replacing whatever fragment that container held.
 */
package com.oblevik.yqtui.team.activity;

import android.os.Bundle;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseFragmentActivity;
import com.oblevik.yqtui.team.fragment.TeamMainFragment;

public class VerifyMySpreadListActivity extends BaseFragmentActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_my_spread_list_activity);
        initView();
    }

    private void initView()
    {
        setTitle("核销列表");
        getSupportFragmentManager().beginTransaction().replace(R.id.verify_my_spread_list_content,TeamMainFragment.newInstance(true)).commit();
    }
}
