/*
 * Hosts three ranking pages in a ViewPager linked to a SlidingTabLayout: weekly, monthly and
 * overall, built by MyRankingAbilityPageFragment.newInstance with 1, 2 and 3. The pager adapter
 * reads mFragments for the pages and mTitles for the tab labels, using the same index for both.
 * Tapping a tab moves the pager through the select listener.
 */
package com.oblevik.yqtui.my.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.fragment.TemplateFragment;

import java.util.ArrayList;

public class MyRankingAbilityFragment extends TemplateFragment {
    private Context mContext;
    private View rootView;

    private SlidingTabLayout tabLayout;
    private ViewPager mViewPager;
    /**
     * Filled in initView. The field lives as long as the fragment instance, so it survives when
     * the view is recreated.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Tab labels, indexed by page position. getCount comes from mFragments, so both arrays need
     * the same length or getPageTitle goes out of bounds.
     */
    private String[] mTitles = {"周榜", "月榜", "总榜"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_ranking_ability_fragment, null);
        mContext = getActivity();
        initView();

        return rootView;
    }

    private void initView() {
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tl_1);
        mViewPager = (ViewPager) rootView.findViewById(R.id.vp_1);
        // 初始化fragment
        mFragments.clear();
        // The clear above keeps the list at three pages when onCreateView runs again on the same
        // instance.
        mFragments.add(MyRankingAbilityPageFragment.newInstance(1));
        mFragments.add(MyRankingAbilityPageFragment.newInstance(2));
        mFragments.add(MyRankingAbilityPageFragment.newInstance(3));

        mViewPager.setAdapter(new MyPagerAdapter(getFragmentManager()));
        tabLayout.setViewPager(mViewPager);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        mViewPager.setCurrentItem(0);
        // With three pages, a limit of 2 keeps every page alive, since no page is more than two
        // positions from the current one.
        mViewPager.setOffscreenPageLimit(2);
    }

    /**
     * Left empty; all setup happens in onCreateView.
     */
    @Override
    public void initFragment() {

    }
    /*****************************定义适配器*****************************/
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
