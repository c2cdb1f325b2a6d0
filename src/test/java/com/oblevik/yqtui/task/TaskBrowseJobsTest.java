/*
 * Robolectric tests that browse tasks as a guest starting from the home page. They cover the task
 * centre reached from banner booth 3 with paging, load more and pull to refresh, the 每日任务 topic
 * from the topic grid, the app task from booth 4, the WeChat task's copyable account, and booths
 * or pages whose ids are not numbers. Helpers tap the banner or the grid, build list rows through
 * the adapters and wait for TaskDetailActivity content. Some tests change shared Store objects and
 * put them back in finally blocks, so that later tests see the original data.
 */
package com.oblevik.yqtui.task;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.app.activity.AppDetailActivity;
import com.oblevik.yqtui.task.activity.TaskDetailActivity;
import com.oblevik.yqtui.task.activity.TaskListActivity;
import com.oblevik.yqtui.task.activity.TaskMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.AppTaskEndpoints;
import backend.Booth;
import backend.StandInServer;
import backend.Store;
import backend.Task;

import static com.oblevik.yqtui.Host.homeList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tasks from the spread tab's booths: the task centre, a task topic, a task's detail, the app
 * of an app task and the account of a WeChat task.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskBrowseJobsTest {

    @Before
    public void setUp() {
        // The server is started once and the session is reset to a guest; no test here needs a
        // login.
        StandInServer.ensureStarted();
        Host.guest();
    }

    /** Taps the home banner's booth k (3 = 任务中心, 4 = 注册任务). */
    private static void tapBanner(ListView list, int k) {
        int iSize = Store.modules("spread").get(0).lBooths.size();
        ViewPager pager = (ViewPager) list.findViewById(R.id.image_view_pager);
        // Jumps to booth k within the pager's current run of iSize pages: with iSize 5 and current
        // item 502, 502 - 2 + k gives 503 for k = 3.
        pager.setCurrentItem(pager.getCurrentItem() - pager.getCurrentItem() % iSize + k, false);
        // Idling the main looper lets the pager lay out the pages around the new item before its
        // children are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages carry their booth index as their tag; only laid-out pages can match, hence the
            // error when none does.
            if (Integer.valueOf(k).equals(pager.getChildAt(i).getTag())) {
                pager.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("banner page " + k + " is not shown");
    }

    /** Taps the topic grid's cell k (1 = 每日任务). */
    private static void tapGrid(ListView list, int k) {
        // Takes the first GridView among the list's laid-out children.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof GridView) {
                GridView grid = (GridView) list.getChildAt(i);
                // Clicks a view freshly built by the adapter for cell k, which runs its click
                // listener without it being on screen.
                grid.getAdapter().getView(k, null, grid).performClick();
                return;
            }
        }
        throw new AssertionError("no topic grid shown");
    }

    /** Row i of a list as its adapter builds it (the list's headers left out). */
    private static View row(ListView list, int i) {
        // Test indices leave headers out while the adapter counts them, so the header count is
        // added: with one header, row 0 is adapter position 1.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static String rowsShown(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (List<String> lRow : Host.rows(list)) {
            // Rows are joined one per line so that a failed assertion prints what the list showed.
            sb.append(lRow).append('\n');
        }
        return sb.toString();
    }

    /** A finger drags the list down from its top and lets go. */
    private static void pullDown(ListView list) {
        // Every event carries lDown as its down time, which makes them one gesture.
        long lDown = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(lDown, lDown, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 60 pixels, 20 ms apart, drag the finger from y 10 to y 610.
            list.dispatchTouchEvent(MotionEvent.obtain(lDown, lDown + i * 20, MotionEvent.ACTION_MOVE, 50, 10 + i * 60, 0));
        }
        // The finger lifts at y 610, where the last move left it.
        list.dispatchTouchEvent(MotionEvent.obtain(lDown, lDown + 220, MotionEvent.ACTION_UP, 50, 610, 0));
    }

    /** The task detail the app asked for, once its content is in. */
    private static Activity nextTaskDetail() {
        Activity detail = Host.next();
        assertEquals(TaskDetailActivity.class, detail.getClass());
        Wait.until(() -> detail.findViewById(R.id.task_detail_content).getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void theTaskCentreListsModulesAndTasksLoadsMoreAndRefreshes() {
        // Adds tasks until id 12 exists, so that there are more tasks than one page of 10; i only
        // numbers the names.
        for (int i = 4; Store.task(12) == null; i++) {
            AppTaskEndpoints.addTask("加载更多任务" + i);
        }
        tapBanner(homeList(), 3);
        Activity centre = Host.next();
        assertEquals(TaskMainActivity.class, centre.getClass());
        ListView list = (ListView) centre.findViewById(R.id.main_task_fragment_list_content);
        int iModules = Store.modules("task").size();
        // The first page shows exactly 10 tasks after the modules.
        Wait.until(() -> Host.rows(list).size() == iModules + 10);

        // the task rows after the modules: name, what to do, gold and the user's state
        Task task = Store.task(1);
        List<String> lFirst = Host.rows(list).get(iModules);
        assertEquals(task.strName, lFirst.get(0));
        assertTrue(lFirst.toString(), lFirst.contains(task.strSubtitle));
        assertTrue(lFirst.toString(), lFirst.contains("+" + task.iAwardGold + "金币"));
        assertTrue(lFirst.toString(), lFirst.contains("申请"));
        // Task 11 lies past the first page.
        assertTrue(rowsShown(list), !rowsShown(list).contains(Store.task(11).strName));

        // load more: the footer asks for the tasks after the last one shown
        ListAdapter adapter = list.getAdapter();
        // The footer is the adapter's last item; clicking it loads the remaining 2 of the 12
        // tasks.
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
        Wait.until(() -> Host.rows(list).size() == iModules + 12);
        assertTrue(rowsShown(list), rowsShown(list).contains(Store.task(12).strName));

        // pull to refresh: the first page again, with what changed meanwhile
        String strOld = task.strName;
        // The Store task is renamed directly so the refreshed page can be told from the old one;
        // the finally block puts the name back.
        task.strName = strOld + "（更新）";
        try {
            pullDown(list);
            Wait.until(() -> rowsShown(list).contains(strOld + "（更新）"));
            // Refresh replaces the rows: the count falls back to one page of 10 tasks instead of
            // growing.
            assertEquals(iModules + 10, Host.rows(list).size());
        } finally {
            task.strName = strOld;
        }

        // a task row opens the task
        row(list, iModules + 1).performClick();
        // Row iModules + 1 is the second task row, so task 2 opens.
        Activity detail = nextTaskDetail();
        assertEquals(Store.task(2).strName, Host.text(detail, R.id.task_detail_title));
    }

    @Test
    public void aTaskTopicListsItsTasksAndARowOpensTheTask() {
        // Grid cell 1 opens topic 2, titled 每日任务.
        tapGrid(homeList(), 1);
        Activity topic = Host.next();
        assertEquals(TaskListActivity.class, topic.getClass());
        ListView list = (ListView) topic.findViewById(R.id.app_list_content);
        List<Integer> lIds = Store.topic(2).lIds;
        // The list holds one row for the topic's detail text, followed by one row per task id.
        Wait.until(() -> Host.rows(list).size() == lIds.size() + 1);

        assertEquals("每日任务", Host.text(topic, R.id.app_title_back_title));
        assertEquals(Store.topic(2).strDetail, Host.rows(list).get(0).get(0));
        for (int i = 0; i < lIds.size(); i++) {
            Task task = Store.task(lIds.get(i));
            List<String> lRow = Host.rows(list).get(i + 1);
            assertEquals(task.strName, lRow.get(0));
            // Each task row shows the name, then the subtitle, and somewhere its gold.
            assertEquals(lRow.toString(), task.strSubtitle, lRow.get(1));
            assertTrue(lRow.toString(), lRow.contains("+" + task.iAwardGold + "金币"));
        }

        // Row 2 skips the detail row and the first task, opening the topic's second task,
        // lIds.get(1).
        row(list, 2).performClick();
        Activity detail = nextTaskDetail();
        assertEquals(Store.task(lIds.get(1)).strName, Host.text(detail, R.id.task_detail_title));
    }

    @Test
    public void aTaskBoothShowsTheAppTaskAndItsAppBoxOpensTheApp() {
        // Booth 4 opens the detail of task 1, an app task.
        tapBanner(homeList(), 4);
        Activity detail = nextTaskDetail();
        Task task = Store.task(1);
        assertEquals(task.strName, Host.text(detail, R.id.task_detail_title));
        assertEquals(task.strSubtitle, Host.text(detail, R.id.task_detail_sub_title));
        assertEquals("+" + task.iAwardGold + "金币", Host.text(detail, R.id.task_detail_award_count));
        assertEquals(task.strDescription, Host.text(detail, R.id.task_detail_desc));
        assertEquals(task.strAwardDescription, Host.text(detail, R.id.task_detail_award_desc));
        assertTrue(Host.text(detail, R.id.task_detail_expire).length() > 0);
        // An app task shows the app box and the audit account field and hides the WeChat box.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.task_detail_type_app_content).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.task_detail_type_weixin_content).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.task_detail_audit_account_content).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.task_detail_apply_content).getVisibility());
        assertEquals("申请", Host.text(detail, R.id.task_detail_award_state));

        detail.findViewById(R.id.task_detail_type_app_content).performClick();
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), intent.getComponent().getClassName());
        // strDownAddress holds the app's id as text; the app box parses it and passes it as app_id
        // to AppDetailActivity.
        assertEquals(Integer.parseInt(task.strDownAddress), intent.getIntExtra("app_id", 0));
    }

    @Test
    public void aWeChatTasksAccountIsCopied() {
        tapGrid(homeList(), 1);
        Activity topic = Host.next();
        ListView list = (ListView) topic.findViewById(R.id.app_list_content);
        // More than 2 rows means the detail row and at least two tasks are in, so row 2 exists.
        Wait.until(() -> Host.rows(list).size() > 2);
        row(list, 2).performClick();
        Activity detail = nextTaskDetail();
        Task task = Store.task(2);
        // Task 2 is a WeChat task: its box shows the account, while the app box and the audit
        // account field stay hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.task_detail_type_weixin_content).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.task_detail_type_app_content).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.task_detail_audit_account_content).getVisibility());
        assertEquals(task.strAccount, Host.text(detail, R.id.task_detail_type_weixin_account));

        // The copy button puts the account on the clipboard and confirms with a toast.
        detail.findViewById(R.id.task_detail_type_weixin_copy).performClick();
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(task.strAccount, clipboard.getText().toString());
    }

    @Test
    public void badIdsOpenNothing() {
        // a task topic booth whose id is no number: a toast, and nothing is loaded
        Booth booth = Store.modules("spread").get(1).lBooths.get(1);
        // This is the booth behind grid cell 1; its link, which carries the topic id, is made
        // non-numeric here and restored in the finally block.
        String strLink = booth.strLink;
        booth.strLink = "abc";
        try {
            tapGrid(homeList(), 1);
            Activity topic = Host.next();
            assertEquals("类型有误", ShadowToast.getTextOfLatestToast());
            // The topic page still opens, but its list is left without an adapter.
            assertNull(((ListView) topic.findViewById(R.id.app_list_content)).getAdapter());
        } finally {
            booth.strLink = strLink;
        }

        // a task page without a task id stays on its loading view
        Activity empty = Host.start(new Intent(Host.app(), TaskDetailActivity.class));
        Wait.until(() -> true);
        assertEquals(View.GONE, empty.findViewById(R.id.task_detail_content).getVisibility());
        // Without task_id, the progress view stays up and the content is never shown.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.task_detail_progress).getVisibility());

        // an app task whose app id is no number: its app box opens nothing
        Task task = Store.task(1);
        String strDownAddress = task.strDownAddress;
        // Task 1's app id is made non-numeric and then restored in the finally block.
        task.strDownAddress = "abc";
        try {
            tapBanner(homeList(), 4);
            Activity detail = nextTaskDetail();
            detail.findViewById(R.id.task_detail_type_app_content).performClick();
            // No activity was started: the app box does nothing with an id it cannot parse.
            assertNull(shadowOf(Host.app()).getNextStartedActivity());
        } finally {
            task.strDownAddress = strDownAddress;
        }
    }
}
