/*
 * Stand-in for FlycoTabLayout's SegmentTabLayout (not served by any registry): a small working
 * segmented control, used from layouts. One TextView per title of setTabData; the current
 * segment is filled blue with white text, the others are white with blue text. Tapping a segment
 * makes it current and tells the listener. Written from the app's callers; only the members
 * they use.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class SegmentTabLayout extends LinearLayout {

    private static final int COLOR_SELECTED = Color.rgb(0x1E, 0x88, 0xE5);

    private OnTabSelectListener listener;
    private int iCurrentTab = 0;

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        // attrs reach only LinearLayout, so the tl_ styling attributes a layout sets do nothing
        // here, unlike the real class, which reads them.
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(String[] titles) {
        // An empty array gives an empty bar here, where the real setTabData throws
        // IllegalStateException.
        removeAllViews();
        int iPadding = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            TextView tvTab = new TextView(getContext());
            tvTab.setText(titles[i]);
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
            addView(tvTab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabStyles();
    }

    public void setCurrentTab(int iTab) {
        iCurrentTab = iTab;
        updateTabStyles();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    private void updateTabStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tvTab = (TextView) getChildAt(i);
            boolean bSelected = i == iCurrentTab;
            tvTab.setTextColor(bSelected ? Color.WHITE : COLOR_SELECTED);
            tvTab.setBackgroundColor(bSelected ? COLOR_SELECTED : Color.WHITE);
        }
    }
}
