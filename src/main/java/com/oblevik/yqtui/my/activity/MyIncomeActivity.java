/*
 * Shows income and expense details as three swipeable tabs (all, income and withdrawal), each a
 * MyIncomeFragment created with index 0, 1 or 2. initView builds the fragments once and hands them
 * to a FragmentPagerAdapter that returns them by position. SlidingTabLayout takes its titles from
 * getPageTitle and moves the pager when a tab is tapped. showFragment and hideOtherFrag show one
 * fragment by tag and hide the rest.
 */
package com.oblevik.yqtui.my.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseFragmentActivity;
import com.oblevik.yqtui.my.fragment.MyIncomeFragment;

import java.util.ArrayList;

public class MyIncomeActivity extends BaseFragmentActivity {
    private SlidingTabLayout tabLayout;
    private ViewPager mViewPager;
    /**
     * A fragment's index in this list is its page position; it must stay in step with mTitles,
     * which gives the tab text for the same index.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private String[] mTitles = {"全部", "收入", "提现"};
    private int iCurrentPos = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_income_activity);
        initView();
    }


    private void initView() {
    	setTitle("收支明细");
    	
        mViewPager = (ViewPager) findViewById(R.id.vp_1);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tl_1);

        // Cleared before filling so the list holds exactly these three pages.
        mFragments.clear();
        mFragments.add(MyIncomeFragment.newInstance(0));
        mFragments.add(MyIncomeFragment.newInstance(1));
        mFragments.add(MyIncomeFragment.newInstance(2));

        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // The pager gets its adapter before it is attached to the tab layout, which builds its
        // tabs from the adapter's page titles.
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
        // With three pages, a limit of 2 keeps every page's fragment alive, so switching tabs does
        // not recreate them.
        mViewPager.setOffscreenPageLimit(2);
    }
    
    private void switchPage(int position){
    	iCurrentPos = position;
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
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance rather than creating one; FragmentPagerAdapter calls
            // this only when it has no fragment for that position yet.
            return mFragments.get(position);
        }
    }
    
    //	打开一个fragment，参数为fragment的tag
    public void showFragment(String fragmentTag){
    	for( int i = 0; i < mFragments.size(); i ++ ){
    		// The tags compared here are those the fragment manager holds for the pager's
    		// fragments; the first match is shown and the loop stops.
    		if( mFragments.get(i).getTag().equals(fragmentTag) ){
    			getSupportFragmentManager().beginTransaction().show(mFragments.get(i)).commit();
    			// Hiding the others runs as its own transaction after the show has been committed.
    			hideOtherFrag(fragmentTag);
    			return ;
    		}
    	}
    }
    
    //	隐藏其他的fragment
    private void hideOtherFrag(String fragmentTag){
    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    	for( int i = 0; i < mFragments.size(); i ++ ){
    		if( mFragments.get(i).getTag().equals(fragmentTag) == false ){
    			ft.hide(mFragments.get(i));
    		}
    	}
    	ft.commit();
    }
}
