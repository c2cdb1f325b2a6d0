/*
 * Lets the user pick one skill field from a fixed list of six and returns the choice to the
 * caller. The incoming "value" extra goes to the adapter along with the list. A tap returns
 * RESULT_OK with the tapped index as "select" and its label as "value", then closes the screen.
 */
package com.oblevik.yqtui.my.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.my.adapter.MyAuthSelectSkillZoneAdapter;

import java.util.ArrayList;
import java.util.List;

/***
 * 选择擅长领域
 *
 */
public class MyAuthSelectSkillZoneActivity extends BaseActivity {
    private ListView lvContent;
    private MyAuthSelectSkillZoneAdapter adapter;
    private List<String> lData;

    private Context mContext;
    private String strSelect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_auth_select_skill_zone_activity);
        mContext = this;
        // Null when the caller sends no "value" extra; it is passed to the adapter unchanged.
        strSelect = getIntent().getStringExtra("value");

        initView();
    }

    private void initView() {
        setTitle("擅长领域");
        lData = formData();
        lvContent = (ListView) findViewById(R.id.my_auth_select_skill_zone_content);
        adapter = new MyAuthSelectSkillZoneAdapter(mContext, lData, strSelect);
        lvContent.setAdapter(adapter);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectSkill(position);
            }
        });
    }

    private List<String> formData() {
        List<String> lData = new ArrayList<>();
        lData.add("快消");
        lData.add("餐饮");
        lData.add("校园");
        lData.add("图书");
        lData.add("园林");
        lData.add("娱乐");
        return lData;
    }

    /**
     * 选择擅长领域，返回所选序号和名称
     */
    private void selectSkill(int iIndex) {
        // The position indexes lData directly because the adapter was built from the same list;
        // tapping the third row, for example, returns select 2 and value 校园.
        Intent intent = new Intent();
        intent.putExtra("select", iIndex);
        intent.putExtra("value", lData.get(iIndex));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
