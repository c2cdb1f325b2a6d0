/*
 * Shows the detail screen for the spread whose id comes from the "spread_id" intent extra.
 * onCreate reads the id, and initView binds the views and starts LoadSpreadDetailAsyncTask. The
 * task's result reaches detailListener. On success it calls initContent, which fills the header
 * views, picks one or two tabs and rebuilds the ViewPager. On failure it puts the progress view
 * into its no-network or error state, and retrying from there resends the same request. Two event
 * handlers react only to events for the same spread id: a verification pass hides the content and
 * reloads, and a team data change adjusts the today count kept in data.
 */
package com.oblevik.yqtui.spread.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseFragmentActivity;
import com.oblevik.yqtui.global.event.MainTeamDataChangeEvent;
import com.oblevik.yqtui.global.event.SpreadVerifyPassPushEvent;
import com.oblevik.yqtui.spread.bean.SpreadDetailDataStruct;
import com.oblevik.yqtui.spread.fragment.SpreadDetailFragment;
import com.oblevik.yqtui.spread.fragment.SpreadMygroupFragment;
import com.oblevik.yqtui.spread.interfaces.INotifySpreadDetail;
import com.oblevik.yqtui.spread.task.LoadSpreadDetailAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.utils.IntentOpre;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.ArrayList;

public class SpreadActivity extends BaseFragmentActivity {
    private View content;
    private View btnCheck;
    private SlidingTabLayout tabLayout;
    private ViewPager mViewPager;
    private TextView tvSpreadName;
    private ImageView imgSpreadThumb;
    private TextView tvSpreadPrice;
    private TextView tvSpreadEndTime;
    private TextView tvSpreadAddress;
    private TextView tvSpreadApplyTime;

    /**
     * Detail from the latest successful load, set by initContent. It stays null until the first
     * load succeeds and is read later by the check button and by the team data event handler.
     */
    private SpreadDetailDataStruct data;

    private Context mContext;
    private String strSpreadName = "";
    private int iSpreadStatus = 0;
    /**
     * 0 shows only the detail tab and 1 adds the team tab. initContent derives it from
     * iSpreadStatus, and the pager adapter uses it to pick page titles.
     */
    private int iType = 0;
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Row 0 is used when iType is 0 and row 1 when iType is 1, indexed by page position.
     */
    private String[][] mTitles = {{"推广详情"}, {"推广详情", "我的团队"}};
    /**
     * Stays -1 when the intent carries no "spread_id" extra.
     */
    private int iSpreadId = -1;
    private ProgressView pgLoading;
    /**
     * Incremented each time mFragments is rebuilt, and mixed into getItemId so that pages from an
     * earlier load are not reused.
     */
    private int iPageGeneration = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spread_detail_activity);
        mContext = this;
        iSpreadId = getIntent().getIntExtra("spread_id", -1);
        initView();
    }

    private void initView() {
        setTitle("");
        content = findViewById(R.id.content);
        btnCheck = findViewById(R.id.btn_check);
        pgLoading = (ProgressView) findViewById(R.id.spread_detail_progress);
        pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
            @Override
            public void onRetry() {
                sendSpreadDetailRequest(iSpreadId);
            }
        });
        imgSpreadThumb = (ImageView) findViewById(R.id.spread_detail_logo);
        tvSpreadPrice = (TextView) findViewById(R.id.tv_spread_detail_price);
        tvSpreadEndTime = (TextView) findViewById(R.id.tv_spread_detail_end_time);
        tvSpreadAddress = (TextView) findViewById(R.id.tv_spread_detail_address);
        tvSpreadApplyTime = (TextView) findViewById(R.id.tv_spread_detail_apply_time);
        sendSpreadDetailRequest(iSpreadId);
    }

    /**
     * Each call starts a new task whose result comes back on detailListener; retries from the
     * progress view also go through here.
     */
    private void sendSpreadDetailRequest(int iSpreadId) {
        LoadSpreadDetailAsyncTask sendTask = new LoadSpreadDetailAsyncTask(detailListener, iSpreadId);
        sendTask.execute();
    }

    private void initContent(SpreadDetailDataStruct data) {
        this.data = data;
        setTitle(data.getSpreadName());
        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field rather than the method parameter, so a later reload or a
                // MainTeamDataChangeEvent is reflected in what a click passes on.
                IntentOpre.startSpreadCheck(mContext, SpreadActivity.this.data.getSpreadId(), SpreadActivity.this.data.getiMyTodayData(), SpreadActivity.this.data.getSpreadName(), SpreadActivity.this.data.getD());
            }
        });
        strSpreadName = data.getSpreadName();
        iSpreadStatus = data.getSpreadStatus();
        // statuses 2, 4 and 5 show the "my team" tab
        if(iSpreadStatus == 2 || iSpreadStatus == 4 || iSpreadStatus == 5) {
            iType = 1;
        } else {
            iType = 0;
        }

        // load image and fill other data
        yqtuiApplication.imageLoader.displayImage(data.getSpreadIcon(), imgSpreadThumb, yqtuiApplication.options);
        // A gold count of zero or less shows the string resource for a zero price instead of a
        // per-order price.
        if(data.getSpreadGoldCount() <= 0) {
            tvSpreadPrice.setText(getResources().getText(R.string.spread_item_price_zero));
        } else {
            tvSpreadPrice.setText("价格:" + data.getSpreadGoldCount() + "元/单");
        }
        tvSpreadApplyTime.setText(data.getSpreadCostCircle());
        tvSpreadEndTime.setText("截至时间:" + data.getSpreadExpireTime());
        tvSpreadAddress.setText("推广地点:" + data.getSpreadLoc());

        tabLayout = (SlidingTabLayout) findViewById(R.id.tl);
        mViewPager = (ViewPager) findViewById(R.id.vp);

        // initContent runs again after every successful reload, so the list is cleared first;
        // without that, pages would be appended twice.
        mFragments.clear();
        iPageGeneration++;
        mFragments.add(SpreadDetailFragment.newInstance(data));
        if(iType == 1) {
            tabLayout.setVisibility(View.VISIBLE);
            mFragments.add(SpreadMygroupFragment.newInstance(data.getSpreadId(), data.getiByCode(), data.getD()));
            // The check button is shown only when byCode is 1 and the status is exactly 2, not for
            // statuses 4 or 5.
            if(data.getiByCode() == 1 && data.getSpreadStatus() == 2) {
                btnCheck.setVisibility(View.VISIBLE);
            }
        }

        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tabLayout.setViewPager(mViewPager);
        // With two tabs, the team tab is selected first.
        if(iType == 1) {
            tabLayout.setCurrentTab(1);
        }
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    private INotifySpreadDetail detailListener = new INotifySpreadDetail() {
        @Override
        public void notifyChange(int resultCode, String strMessage, SpreadDetailDataStruct spreadDetail) {
            // 1 means success and 99 means no network; any other code shows the generic error
            // state.
            if(resultCode == 1) {
                SpreadActivity.this.initContent(spreadDetail);
                // Content is made visible only after initContent has filled it.
                SpreadActivity.this.content.setVisibility(View.VISIBLE);
                pgLoading.loadSuccess();
            } else if(resultCode == 99) {
                SpreadActivity.this.pgLoading.setNoNetwork();
            } else {
                SpreadActivity.this.pgLoading.loadError();
            }
        }
    };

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
            // With iType 0 there is a single page, so position is 0; with iType 1, position 0 or 1
            // picks the detail or team title.
            return (iType == 0) ? mTitles[0][0] : mTitles[1][position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter names its cached fragments by this id. Putting the generation
            // in the upper 32 bits changes every id on each rebuild. For example, generation 2 and
            // position 1 give (2 << 32) | 1 = 8589934593, so getItem is asked for the new page
            // instead of the adapter returning one kept from generation 1.
            return ((long) iPageGeneration << 32) | position;
        }
    }

    public void onEvent(SpreadVerifyPassPushEvent event) {
        // Events for other spread ids, or with bPass false, are ignored.
        if(event.getiSpreadId() == iSpreadId && event.bPass) {
            content.setVisibility(View.GONE);
            pgLoading.setVisibility(View.VISIBLE);
            pgLoading.reload();
        }
    }

    public void onEvent(MainTeamDataChangeEvent event) {
        if(event.getiSpreadId() == iSpreadId) {
            // Adds the event's value to today's count on the current data object, which the check
            // button passes on its next click.
            data.setiMyTodayData(data.getiMyTodayData() + event.getiValue());
        }
    }
}
