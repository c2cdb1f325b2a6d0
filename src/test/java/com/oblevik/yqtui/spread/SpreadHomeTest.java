/*
 * Checks the Spread tab's home list: module rows followed by spreads paged ten at a time, the
 * footer that loads more, and pull-to-refresh. It also covers each kind of booth in the banner,
 * grid and single-image modules, and the topic screen that a grid cell opens. Booth clicks are
 * verified by reading the next started Intent from the application shadow, and a few of those
 * Intents are then started to see the target screen load. Tests that change shared records in
 * Store restore the old values in finally blocks, because other tests read the same spreads and
 * booths.
 */
package com.oblevik.yqtui.spread;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.app.activity.AppDetailActivity;
import com.oblevik.yqtui.app.activity.AppListActivity;
import com.oblevik.yqtui.global.activity.WebContentActivity;
import com.oblevik.yqtui.global.bean.GlobalListModuleItemDataStruct;
import com.oblevik.yqtui.spread.activity.SpreadActivity;
import com.oblevik.yqtui.spread.activity.SpreadListActivity;
import com.oblevik.yqtui.task.activity.TaskDetailActivity;
import com.oblevik.yqtui.task.activity.TaskListActivity;
import com.oblevik.yqtui.task.activity.TaskMainActivity;
import com.oblevik.yqtui.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Booth;
import backend.Module;
import backend.Spread;
import backend.StandInServer;
import backend.Store;
import backend.Topic;

import static com.oblevik.yqtui.Host.footer;
import static com.oblevik.yqtui.Host.homeList;
import static com.oblevik.yqtui.Host.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Spread tab's home list, its booths and a spread topic. */
@RunWith(RobolectricTestRunner.class)
public class SpreadHomeTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    /** The rows' texts joined, one row a line. */
    private static String shown(ListView list) {
        // The rows are joined into one string, so substring checks and failure messages see every
        // row at once.
        StringBuilder sb = new StringBuilder();
        for (List<String> lRow : Host.rows(list)) {
            sb.append(lRow).append('\n');
        }
        return sb.toString();
    }

    private static Intent nextIntent() {
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        // Consumes the oldest Intent not yet read, so each booth click must be followed by exactly
        // one call.
        assertTrue("nothing was started", intent != null);
        return intent;
    }

    private static void assertStarts(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void homeListShowsModulesAndSpreadsLoadsMoreAndRefreshes() {
        // Store is topped up to at least 12 spreads so that a second page exists. Spreads added by
        // other tests count too, so the total can be higher.
        while (Store.spreads().size() < 12) {
            Store.addSpread("加载更多推广" + Store.spreads().size());
        }
        List<Spread> lSpreads = Store.spreads();
        ListView list = homeList();

        // modules first, then the first page of 10 spreads with reward, end date and place
        assertEquals(Store.modules("spread").size() + 10, Host.rows(list).size());
        List<String> lFirst = Host.rows(list).get(Store.modules("spread").size());
        assertEquals(lSpreads.get(0).strName, lFirst.get(0));
        // The second text starts with the reward per order and a separator; for example, a reward
        // of 5 gives "5元/单 | " followed by the end date.
        assertTrue(lFirst.toString(), lFirst.get(1).startsWith(lSpreads.get(0).iRewardMoney + "元/单 | "));
        assertTrue(lFirst.toString(), lFirst.contains(lSpreads.get(0).strPlace));
        assertFalse(shown(list), shown(list).contains(lSpreads.get(10).strName));

        // load more: the footer asks for page 2, which is appended
        assertTrue(Host.texts(footer(list)).contains("查看更多"));
        footer(list).performClick();
        Wait.until(() -> shown(list).contains(lSpreads.get(10).strName));
        // After page 2 every spread in Store is shown, which is why the footer now reports that
        // there is no more data.
        assertEquals(Store.modules("spread").size() + lSpreads.size(), Host.rows(list).size());
        assertTrue(Host.texts(footer(list)).contains("没有更多数据了"));

        // pull to refresh: page 1 again, with what changed in the meantime
        Spread renamed = Store.spread(lSpreads.get(3).iSpreadId);
        String strOld = renamed.strName;
        renamed.strName = strOld + "（新版）";
        try {
            // The list's direct parent is the SwipeRefreshLayout that pullDown drives.
            SwipeRefreshLayout sr = (SwipeRefreshLayout) list.getParent();
            pullDown(sr);
            Wait.until(() -> shown(list).contains(strOld + "（新版）"));
            assertFalse(sr.isRefreshing());
            // A refresh reloads page 1 only, so the row count drops from all spreads back to
            // modules plus ten.
            assertEquals(Store.modules("spread").size() + 10, Host.rows(list).size());
        } finally {
            renamed.strName = strOld;
        }
    }

    @Test
    public void eachBoothOpensItsScreen() {
        ListView list = homeList();
        // Module 0 is the banner. Its booths are taken in Store order and expected to match the
        // expected array one to one.
        List<Booth> lBanner = Store.modules("spread").get(0).lBooths;

        // banner: spread, web page, app, task centre, task
        ViewPager pager = (ViewPager) list.findViewById(R.id.image_view_pager);
        Class<?>[] expected = {SpreadActivity.class, WebContentActivity.class, AppDetailActivity.class,
                TaskMainActivity.class, TaskDetailActivity.class};
        for (int k = 0; k < lBanner.size(); k++) {
            bannerImage(pager, lBanner.size(), k).performClick();
            Intent intent = nextIntent();
            assertStarts(expected[k], intent);
            // Only types 6, 3, 4 and 5 carry extras checked here. Type 6 is also started, and the
            // test waits until the spread's title loads.
            switch (lBanner.get(k).iType) {
                case 6:
                    assertEquals(1, intent.getIntExtra("spread_id", 0));
                    TextView tvTitle = Host.start(intent).findViewById(R.id.app_title_back_title);
                    Wait.until(() -> "美味餐厅团购推广".equals(tvTitle.getText().toString()));
                    break;
                case 3:
                    assertEquals("推广须知", intent.getStringExtra("title"));
                    assertEquals(Constants.HOST_NAME + "static/notice.html", intent.getStringExtra("url"));
                    // The web page Intent is started as well, with no further check beyond that.
                    Host.start(intent);
                    break;
                case 4:
                    assertEquals(1, intent.getIntExtra("app_id", 0));
                    break;
                case 5:
                    assertEquals(1, intent.getIntExtra("task_id", 0));
                    break;
                default:
                    break;
            }
        }

        // grid: the three topics, by topic_type
        GridView grid = grid(list);
        // Grid cells 0 to 2 carry topic ids 1 to 3, as the strBoothDetail of the serialized topic
        // extra.
        Class<?>[] topics = {AppListActivity.class, TaskListActivity.class, SpreadListActivity.class};
        for (int k = 0; k < 3; k++) {
            grid.getAdapter().getView(k, null, grid).performClick();
            Intent intent = nextIntent();
            assertStarts(topics[k], intent);
            assertEquals(String.valueOf(k + 1), ((GlobalListModuleItemDataStruct) intent.getSerializableExtra("topic")).strBoothDetail);
        }

        // single image: an app
        View single = (View) list.findViewById(R.id.app_list_item_module3_item_image).getParent();
        single.performClick();
        Intent intent = nextIntent();
        assertStarts(AppDetailActivity.class, intent);
        assertEquals(2, intent.getIntExtra("app_id", 0));
    }

    /** The topic grid row of the home list. */
    private static GridView grid(ListView list) {
        // Only the list's current child views are searched, so the grid row must already be laid
        // out on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof GridView) {
                return (GridView) list.getChildAt(i);
            }
        }
        throw new AssertionError("no topic grid shown");
    }

    /** The page of the banner that shows booth k (of iSize). */
    private static View bannerImage(ViewPager pager, int iSize, int k) {
        // Moves to the page in the current cycle of iSize pages whose index mod iSize is k. For
        // example, current page 7, iSize 5 and k 3 give 7 - 2 + 3 = 8. Idling the main looper then
        // lets the page views settle before they are searched by their Integer tag k.
        pager.setCurrentItem(pager.getCurrentItem() - pager.getCurrentItem() % iSize + k, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(k).equals(pager.getChildAt(i).getTag())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("banner page " + k + " is not shown");
    }

    @Test
    public void boothsWithAnIdThatIsNoNumberToastInsteadOfOpening() {
        // Module 2's first booth is the single image. Its type and link are changed in place and
        // restored in the finally block.
        Module module = Store.modules("spread").get(2);
        Booth booth = module.lBooths.get(0);
        String strLink = booth.strLink;
        int iType = booth.iType;
        try {
            String[] toasts = {"应用类型有误", "任务类型有误", "推广类型有误"};
            // Types 4, 5 and 6 each expect a numeric id in strLink. With "abc" each shows its own
            // toast, indexed by type minus 4, and starts nothing.
            for (int iBoothType = 4; iBoothType <= 6; iBoothType++) {
                booth.iType = iBoothType;
                booth.strLink = "abc";
                // The home list is fetched again on every pass, after the booth has been changed.
                ListView list = homeList();
                View single = (View) list.findViewById(R.id.app_list_item_module3_item_image).getParent();
                single.performClick();
                assertEquals(toasts[iBoothType - 4], ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(Host.app()).getNextStartedActivity());
            }
        } finally {
            booth.iType = iType;
            booth.strLink = strLink;
        }
    }

    /** The spread topic from its grid cell: header, its spreads, 更多 and a spread's detail. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void spreadTopicListsItsSpreadsAndOpensOne() {
        // The topic screen is reached by clicking the third grid cell, topic 3, in the home list.
        Topic topic = Store.topic(3);
        ListView home = homeList();
        GridView grid = grid(home);
        grid.getAdapter().getView(2, null, grid).performClick();
        Activity screen = Host.next();
        assertEquals("推广话术", screen.<TextView>findViewById(R.id.app_title_back_title).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.app_list_content);
        // The list holds one row for the topic header plus one row per spread id in the topic, in
        // the order of lIds.
        Wait.until(() -> Host.rows(list).size() == topic.lIds.size() + 1);
        assertTrue(Host.rows(list).get(0).contains(topic.strDetail));
        assertEquals(Store.spread(topic.lIds.get(0)).strName, Host.rows(list).get(1).get(0));
        assertEquals(Store.spread(topic.lIds.get(1)).strName, Host.rows(list).get(2).get(0));

        // a long description shows two lines; 更多 opens it all, 收起 folds it again
        View more = screen.findViewById(R.id.app_list_item_topic_desc_more_content);
        TextView tvDesc = screen.findViewById(R.id.app_list_item_topic_desc);
        TextView tvMore = screen.findViewById(R.id.app_list_item_topic_desc_more_text);
        // The 更多 control becomes visible only once the description's text has been laid out, so
        // the test waits for it.
        Wait.until(() -> more.getVisibility() == View.VISIBLE);
        assertEquals(2, tvDesc.getMaxLines());
        more.performClick();
        assertEquals(Integer.MAX_VALUE, tvDesc.getMaxLines());
        assertEquals("收起", tvMore.getText().toString());
        more.performClick();
        assertEquals(2, tvDesc.getMaxLines());
        assertEquals("更多", tvMore.getText().toString());

        // Adding 1 to getHeaderViewsCount skips the topic row and lands on the first spread.
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).performClick();
        Activity detail = Host.next();
        assertEquals(SpreadActivity.class, detail.getClass());
        assertEquals(topic.lIds.get(0).intValue(), detail.getIntent().getIntExtra("spread_id", 0));
    }
}
