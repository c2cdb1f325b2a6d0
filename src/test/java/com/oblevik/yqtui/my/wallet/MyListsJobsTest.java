/*
 * Robolectric tests for the My spreads and My tasks screens. Each test seeds the backend Store
 * with a user and that user's spreads or applications, then logs in through Host and starts the
 * screen. It then waits for the list rows and checks their titles, status labels and what a tap
 * opens. startLoggedIn fixes the order: log in, settle the main screen, then start the target
 * screen. applyFor makes applications through the app's own upload task, so MyTaskActivity lists
 * them as the app would have made them.
 */
package com.oblevik.yqtui.my.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.my.activity.MySpreadActivity;
import com.oblevik.yqtui.my.activity.MyTaskActivity;
import com.oblevik.yqtui.spread.activity.SpreadAuthLogActivity;
import com.oblevik.yqtui.task.interfaces.INotifyTaskApply;
import com.oblevik.yqtui.task.task.TaskApplyTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.AppTaskEndpoints;
import backend.StandInServer;
import backend.Store;
import backend.Spread;
import backend.Task;
import backend.User;

import static com.oblevik.yqtui.Host.footer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My spreads and my tasks, screens the host starts. */
@RunWith(RobolectricTestRunner.class)
public class MyListsJobsTest {

    /**
     * Every user the tests add gets this password, and Host.login must send the same one, so it is
     * shared by both calls.
     */
    private static final String PASSWORD = "secret1";

    @Before
    public void setUp() {
        // Runs before each test, because the screens and TaskApplyTask only get their data from
        // the server.
        StandInServer.ensureStarted();
    }

    /**
     * Logs in before launching, so the started screen finds the session, then returns the screen
     * started from an explicit Intent.
     */
    private static Activity startLoggedIn(User user, Class<? extends Activity> cls) {
        Host.login(user.strPhone, PASSWORD);
        Host.settle(Host.launch());
        return Host.start(new Intent(Host.app(), cls));
    }

    /** The titles (first text) of the rows a list shows. */
    private static List<String> titles(ListView list) {
        // Keeps element 0 of each row Host.rows returns; a row with no text at all would throw
        // here.
        List<String> lTitles = new ArrayList<>();
        for (List<String> lRow : Host.rows(list)) {
            lTitles.add(lRow.get(0));
        }
        return lTitles;
    }

    /** Applies for the task as the task screen does (the app's upload task, one screenshot). */
    private static void applyFor(Task task) throws IOException {
        // The upload task takes file paths, so a real 20x20 JPEG is written to a temp file that is
        // removed when the JVM exits.
        File shot = File.createTempFile("shot", ".jpg");
        shot.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The lambda can only write to an array element; 0 means no answer yet, so the wait below
        // polls until the code is nonzero.
        final int[] iCode = {0};
        // the task holds its listener weakly: keep it here until the answer is in
        INotifyTaskApply listener = (iRetCode, strErrMsg, iGold) -> iCode[0] = iRetCode;
        new TaskApplyTask(listener, task.iTaskId, Collections.singletonList(shot.getPath()), "").execute();
        Wait.until(() -> iCode[0] != 0);
        // Reading listener after the wait keeps it reachable for the whole wait; without a later
        // use it could be collected before the reply arrives.
        assertNotNull(listener);
        // The test requires return code 1 from every apply.
        assertEquals(1, iCode[0]);
    }

    @Test
    public void mySpreadsListTheirStateAndLoadTheNextPage() {
        // Eleven spreads; the first page shows ten of them, so the eleventh only appears after the
        // footer loads page two.
        User user = Store.addUser(Store.newPhone(), PASSWORD, "我的推广");
        List<String> lNames = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            Spread spread = Store.addSpread("我的推广" + i);
            lNames.add(spread.strName);
            if (i == 0) {
                // In spread 0 the user joins a team led by the first stored user, with role 1; in
                // every other spread the user leads a team. Rows 0 and 1 therefore show different
                // states.
                Store.addMember(Store.addTeam(spread.iSpreadId, Store.users().get(0).iUserId).strTeamNumber,
                        user.iUserId, 1);
            } else {
                Store.addTeam(spread.iSpreadId, user.iUserId);
            }
        }
        Activity screen = startLoggedIn(user, MySpreadActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.my_spread_activity_content);
        Wait.until(() -> Host.rows(list).size() == 10);
        assertEquals(lNames.subList(0, 10), titles(list));
        assertTrue(Host.rows(list).get(0).toString(), Host.rows(list).get(0).contains("待审核"));
        assertTrue(Host.rows(list).get(1).toString(), Host.rows(list).get(1).contains("进行中"));

        footer(list).performClick();
        // Counts only data rows, without header and footer views; 11 means the second page of one
        // spread has been appended.
        Wait.until(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 11);
        // The list is laid out again and the main looper is idled, so the appended row is bound
        // before titles reads it.
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(lNames, titles(list));

        // Adapter positions include headers, so header count + 10 is the eleventh spread, the one
        // added last.
        list.performItemClick(null, list.getHeaderViewsCount() + 10, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(SpreadAuthLogActivity.class.getName(), intent.getComponent().getClassName());
        // The intent must carry the last stored spread's id under "spread_id"; the default 0 would
        // fail the check.
        assertEquals(Store.spreads().get(Store.spreads().size() - 1).iSpreadId, intent.getIntExtra("spread_id", 0));
    }

    @Test
    public void myTasksListTheApplicationsWithTheirReview() throws IOException {
        User user = Store.addUser(Store.newPhone(), PASSWORD, "我的任务");
        // Both applications below are made under this log-in.
        Host.login(user.strPhone, PASSWORD);
        Task first = Store.task(1);
        Task second = Store.task(2);
        applyFor(first);
        applyFor(second);
        // Rejects only the second application, with a reason; the first stays unreviewed. So row 0
        // shows "待审核" and row 1 shows "未通过".
        AppTaskEndpoints.reviewTask(user.iUserId, second.iTaskId, false, "截图不清楚");

        Activity screen = startLoggedIn(user, MyTaskActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.my_task_activity_content);
        // Rows come in the order of the applications, first task then second.
        Wait.until(() -> Host.rows(list).size() == 2);
        List<List<String>> lRows = Host.rows(list);
        assertEquals(first.strName, lRows.get(0).get(0));
        assertTrue(lRows.get(0).toString(), lRows.get(0).contains("待审核"));
        assertEquals(second.strName, lRows.get(1).get(0));
        assertTrue(lRows.get(1).toString(), lRows.get(1).contains("未通过"));
    }
}
