/*
 * Stand-in for FlycoTabLayout's SlidingTabLayout (not served by any registry): a small working
 * tab strip over a ViewPager, used from layouts. One TextView per page, titled by the adapter's
 * getPageTitle; the current tab is shown in bold blue, the others in grey.
 * Tapping a tab makes it current and moves the ViewPager; swiping the ViewPager moves the tab.
 * Written from the app's callers; only the members they use.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class SlidingTabLayout extends HorizontalScrollView {

    private static final int COLOR_SELECTED = Color.rgb(0x1E, 0x88, 0xE5);
    private static final int COLOR_UNSELECTED = Color.rgb(0x75, 0x75, 0x75);

    private LinearLayout tabsContainer;
    private ViewPager mViewPager;
    private OnTabSelectListener listener;
    private int iCurrentTab = 0;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        // attrs reach only HorizontalScrollView, so the real class's tl_ styling attributes do
        // nothing here.
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Builds one tab per page of the pager's adapter (the adapter must be set first). */
    public void setViewPager(ViewPager vp) {
        mViewPager = vp;
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                iCurrentTab = position;
                updateTabStyles();
            }
        });

        tabsContainer.removeAllViews();
        // With no adapter this fails with NullPointerException; the real setViewPager throws
        // IllegalStateException when the pager or its adapter is null.
        PagerAdapter adapter = vp.getAdapter();
        float fDensity = getResources().getDisplayMetrics().density;
        int iPadding = (int) (10 * fDensity);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tvTab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tvTab.setText(title == null ? "" : title);
            tvTab.setGravity(Gravity.CENTER);
            tvTab.setPadding(iPadding, 0, iPadding, 0);
            final int iPosition = i;
            tvTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iPosition != iCurrentTab) {
                        setCurrentTab(iPosition);
                        if (listener != null) {
                            listener.onTabSelect(iPosition);
                        }
                    } else if (listener != null) {
                        listener.onTabReselect(iPosition);
                    }
                }
            });
            tabsContainer.addView(tvTab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        iCurrentTab = vp.getCurrentItem();
        updateTabStyles();
    }

    public void setCurrentTab(int iTab) {
        iCurrentTab = iTab;
        mViewPager.setCurrentItem(iTab);
        updateTabStyles();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Only colour and bold mark the current tab; the real class also draws an indicator and
     * scrolls the strip to keep that tab in view.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tvTab = (TextView) tabsContainer.getChildAt(i);
            boolean bSelected = i == iCurrentTab;
            tvTab.setTextColor(bSelected ? COLOR_SELECTED : COLOR_UNSELECTED);
            tvTab.setTypeface(null, bSelected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
