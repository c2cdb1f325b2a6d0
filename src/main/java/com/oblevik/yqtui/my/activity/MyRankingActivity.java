/*
 * Switches between two ranking fragments, a data board and an ability board, using a two-segment
 * tab bar, and shows the matching rule text, image and rule dialog. initView builds the tab bar,
 * adds both fragments once to the same container via initFrag, and shows the data fragment first.
 * Selecting a tab calls switchPage, which shows one fragment by tag and hides the other, flips
 * isDataPage and updates the rule header for that position. The rule button reads isDataPage to
 * pick which rule text from UserInfoDataStruct goes into the dialog.
 */
package com.oblevik.yqtui.my.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseFragmentActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.my.fragment.MyRankingAbilityFragment;
import com.oblevik.yqtui.my.fragment.MyRankingDataFragment;
import com.oblevik.yqtui.ui.CustomRankingRuleDialog;

import java.util.ArrayList;

public class MyRankingActivity extends BaseFragmentActivity {
    /**
     * fragment的tag
     */
    public static final String DATA_FRAGMENT = "data_fragment";
    /**
     * These tags are the keys showFragment and hideOtherFrag match on, so they must stay equal to
     * the tags given in initFrag.
     */
    public static final String ABILITY_FRAGMENT = "ABILITY_FRAGMENT";
    private MyRankingDataFragment myRankingDataFragment;//推广数据
    private MyRankingAbilityFragment myRankingAbilityFragment;//推广实力
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    //导航条
    private SegmentTabLayout tabLayout;
    /**
     * Tab positions index this array and the two rule arrays in step: 0 is the data board and 1
     * the ability board.
     */
    private String[] mTitles = {"数据榜", "实力榜"};
    private int iCurrentPos = 0;

    //返回
    private View btnBack;

    //推广规则
    private View btnRule;
    private TextView tvRuleTitle;
    private TextView tvRuleContent;
    private ImageView imgRule;
    /**
     * Starts true to match the data tab shown first; switchPage flips it on each call rather than
     * setting it from the position.
     */
    private boolean isDataPage = true;
    private String[] strRuleTitle = new String[]{"推广数据排行榜", "推广实力排行榜"};
    private String[] strRuleContent = new String[]{"商户推广数据排行榜值", "商户推广实力排行榜值"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_ranking_activity);
        initView();
    }

    private void initView() {
        //推广规则
        btnRule = (View) findViewById(R.id.btn_rule);
        btnRule.setOnClickListener(clickRule);
        tvRuleTitle = (TextView) findViewById(R.id.tv_rule_title);
        tvRuleContent = (TextView) findViewById(R.id.tv_rule_content);
        imgRule = (ImageView) findViewById(R.id.img_rule);

        //返回
        btnBack = (View) findViewById(R.id.app_title_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //导航栏
        tabLayout = (SegmentTabLayout) findViewById(R.id.tl_1);
        tabLayout.setTabData(mTitles);
        // Both fragments must be added before showFragment, which only finds fragments already in
        // mFragments.
        initFrag();
        showFragment(DATA_FRAGMENT);
        tabLayout.setCurrentTab(0);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                switchPage(position);
            }


            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    private void switchPage(int position) {
        iCurrentPos = position;
        if (position == 0) {
            showFragment(DATA_FRAGMENT);
        } else {
            showFragment(ABILITY_FRAGMENT);
        }
        isDataPage = !isDataPage;
        updateRule(position);
    }

    private void updateRule(int position) {
        // position must be 0 or 1, the length of both rule arrays; for example position 1 shows
        // the ability title, content and background image.
        tvRuleTitle.setText(strRuleTitle[position]);
        tvRuleContent.setText(strRuleContent[position]);
        if (position == 0) {
            imgRule.setImageResource(R.mipmap.my_information_bj);
        } else {
            imgRule.setImageResource(R.mipmap.my_strength_bj);
        }
    }

    /**
     * 显示指定的Fragment
     *
     * @param fragmentTag
     */
    public void showFragment(String fragmentTag) {
        for (int i = 0; i < mFragments.size(); i++) {
            // Tags come from initFrag; the first match is shown in one transaction and the others
            // are hidden in a second one.
            if (mFragments.get(i).getTag().equals(fragmentTag)) {
                getSupportFragmentManager().beginTransaction().show(mFragments.get(i)).commit();
                hideOtherFrag(fragmentTag);
                break;
            }
        }

    }

    /**
     * 隐藏其他Fragment
     *
     * @param fragmentTag
     */
    private void hideOtherFrag(String fragmentTag) {
        // Every fragment whose tag differs is hidden in one transaction, so with two fragments the
        // one not requested is hidden.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            if (!mFragments.get(i).getTag().equals(fragmentTag)) {
                ft.hide(mFragments.get(i));
            }
        }
        ft.commit();
    }

    /**
     * 初始化Fragment
     */
    public void initFrag() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        myRankingDataFragment = new MyRankingDataFragment();
        // Both fragments go into the same R.id.content container and stay attached; switching tabs
        // only changes visibility, so each fragment keeps its state.
        ft.add(R.id.content, myRankingDataFragment, DATA_FRAGMENT);
        mFragments.add(myRankingDataFragment);

        myRankingAbilityFragment = new MyRankingAbilityFragment();
        ft.add(R.id.content, myRankingAbilityFragment, ABILITY_FRAGMENT);
        mFragments.add(myRankingAbilityFragment);
        ft.commit();
    }

    View.OnClickListener clickRule = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String strContent = "";
            // isDataPage, not iCurrentPos, decides which rule text is shown.
            if (isDataPage) {
                strContent = UserInfoDataStruct.getInstance().getStrDataRankRule();
            } else {
                strContent = UserInfoDataStruct.getInstance().getStrAbilityRankRule();
            }

            new CustomRankingRuleDialog(MyRankingActivity.this, strContent, new CustomRankingRuleDialog.OnCustomVerifyQuitDialogListener() {


                // The dialog's callback does nothing, so closing it has no effect on this screen.
                @Override
                public void onSuccess() {

                }
            }).show();
        }
    };
}
