/*
 * Hosts three ranking pages in a ViewPager under a sliding tab strip. initView builds one
 * MyRankingDataPageFragment each for types 1, 2 and 3 and hands them to MyPagerAdapter. It then
 * links the tab layout to the pager so that tab taps and swipes stay in step. The adapter reads
 * both mFragments and mTitles by position, so the two must keep the same length and order.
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

/**
 * 我的-我的排名
 */

public class MyRankingDataFragment extends TemplateFragment {

    private Context mContext;
    private View rootView;
    private SlidingTabLayout tabLayout;
    private ViewPager mViewPager;
    /**
     * Rebuilt in initView; the pager adapter serves its pages straight from this list.
     */
    private ArrayList<MyRankingDataPageFragment> mFragments = new ArrayList<>();
    private final String[] mTitles = {
            "周榜", "月榜", "总榜"
    };


    public MyRankingDataFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_ranking_data_fragment, null);
        mContext = getActivity();
        initView();
        return rootView;
    }

    @Override
    public void initFragment() {

    }

    private void initView() {
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tl);
        mViewPager = (ViewPager) rootView.findViewById(R.id.vp);

        // Cleared first so that a second view creation does not add three more pages behind the
        // old ones.
        mFragments.clear();
        mFragments.add(MyRankingDataPageFragment.newInstance(1));
        mFragments.add(MyRankingDataPageFragment.newInstance(2));
        mFragments.add(MyRankingDataPageFragment.newInstance(3));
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
        // With three pages, a limit of 2 keeps every page alive beside the current one. All three
        // are therefore created at once, each starts its own load at that point, and none is
        // rebuilt when its tab is opened again.
        mViewPager.setOffscreenPageLimit(2);
    }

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
            // Position i takes title i, so index 0, 1 and 2 pair with page types 1, 2 and 3 as
            // built in initView.
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

}
