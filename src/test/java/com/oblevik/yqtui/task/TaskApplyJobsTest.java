/*
 * Robolectric tests that drive the task pages through applying for a task with a screenshot and an
 * audit account, claiming its gold, reading its audit log and reopening a refused one. They check
 * both the screens and what AppTaskEndpoints recorded. Each test logs a fresh user in and reaches
 * a TaskDetailActivity either through the home banner and the task centre or by starting it with
 * an id. It then calls apply, which chains screenshot, addScreenshot and the award-state button.
 * Between steps AppTaskEndpoints.reviewTask passes or refuses the application, and the audit
 * status reads 1 after applying, 4 after a claim and 0 after reopening.
 */
package com.oblevik.yqtui.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.global.activity.ImageSelectPicActivity;
import com.oblevik.yqtui.task.activity.TaskAuthLogActivity;
import com.oblevik.yqtui.task.activity.TaskDetailActivity;
import com.oblevik.yqtui.task.activity.TaskMainActivity;
import com.oblevik.yqtui.yqtuiApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import backend.AppTaskEndpoints;
import backend.StandInServer;
import backend.Store;
import backend.Task;
import backend.TaskAudit;
import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Doing a task: apply with a screenshot, claim its gold, its audit log and
 * reopening a refused one. The stand-in's reviewer passes or refuses in between.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskApplyJobsTest {

    /**
     * The user logged in for the current test; its id keys the audits looked up in
     * AppTaskEndpoints, and its gold is read back after a claim.
     */
    private User user;

    @Before
    public void setUp() {
        // Starts StandInServer if no earlier test did, returns to a guest, then logs a new user
        // in, so each test begins with no audits of its own.
        StandInServer.ensureStarted();
        Host.guest();
        user = Host.loggedIn("任务用户");
    }

    /** The task centre, opened from its booth on the home banner, once its rows are in. */
    private static ListView taskCentre() {
        Activity main = Host.settle(Host.launch());
        ListView home = (ListView) main.findViewById(R.id.main_app_fragment_list_content);
        // Waits until the home list holds more rows than the spread tab has modules, that is,
        // until rows past the modules have loaded.
        Wait.until(() -> Host.rows(home).size() > Store.modules("spread").size());
        int iSize = Store.modules("spread").get(0).lBooths.size();
        ViewPager pager = (ViewPager) home.findViewById(R.id.image_view_pager);
        // Moves to booth 3 within the pager's current run of iSize pages: with iSize 5 and current
        // item 502, 502 - 2 + 3 gives 503.
        pager.setCurrentItem(pager.getCurrentItem() - pager.getCurrentItem() % iSize + 3, false);
        // Idling the main looper lets the pager lay out the pages around the new item before its
        // children are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each page view carries its booth index as its tag, so the page tagged 3 is the
            // task-centre booth.
            if (Integer.valueOf(3).equals(pager.getChildAt(i).getTag())) {
                pager.getChildAt(i).performClick();
            }
        }
        Activity centre = Host.next();
        assertEquals(TaskMainActivity.class, centre.getClass());
        ListView list = (ListView) centre.findViewById(R.id.main_task_fragment_list_content);
        // The centre is ready once rows past its task modules, which are the task rows, are shown.
        Wait.until(() -> Host.rows(list).size() > Store.modules("task").size());
        return list;
    }

    /** The centre's row of a task (tasks follow the modules in their order). */
    private static List<String> taskRow(ListView centre, int iTaskId) {
        // Host.rows leaves headers out, so task rows start right after the modules: with 2
        // modules, task 3 is row 2 + 3 - 1 = 4. Task ids are taken to run 1, 2, 3 in list order.
        return Host.rows(centre).get(Store.modules("task").size() + iTaskId - 1);
    }

    /** Opens a task from its row in the centre. */
    private static Activity openFromCentre(ListView centre, int iTaskId) {
        // The adapter counts the list's headers too, so they are added here, although taskRow does
        // not need them.
        int i = centre.getHeaderViewsCount() + Store.modules("task").size() + iTaskId - 1;
        // getView builds a fresh row view, and clicking it runs the click listener the adapter set
        // without the list laying the row out.
        centre.getAdapter().getView(i, null, centre).performClick();
        return shown(Host.next());
    }

    /** A task page started with the id as its callers give it, once the details are in. */
    private static Activity taskPage(int iTaskId) {
        // Opens the page directly with the task_id extra; the tests call it again whenever they
        // need a page that loads the task's current state.
        return shown(Host.start(new Intent(Host.app(), TaskDetailActivity.class).putExtra("task_id", iTaskId)));
    }

    private static Activity shown(Activity detail) {
        assertEquals(TaskDetailActivity.class, detail.getClass());
        // The content view turns visible only once the details are bound, so every check on the
        // page waits for it.
        Wait.until(() -> detail.findViewById(R.id.task_detail_content).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static TextView button(Activity activity, int iId) {
        return (TextView) activity.findViewById(iId);
    }

    /** A screenshot on the phone's storage. */
    private static String screenshot() throws IOException {
        // Every call overwrites the same shot.png on external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "shot.png");
        // A plain 120 by 200 green picture; no test checks its pixels.
        Bitmap bitmap = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 160, 90));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect; the upload checked later
            // holds JPEG bytes, so the picture is converted somewhere between picking and storing.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Taps the add cell of the screenshot grid and picks the file in the picker. */
    private static void addScreenshot(Activity detail, String strPath) {
        GridView grid = (GridView) detail.findViewById(R.id.upload_file_upload_content);
        Wait.until(() -> grid.getAdapter() != null);
        // The add cell is the grid's last item.
        int iAdd = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(iAdd, null, grid), iAdd, iAdd);
        // The click must have started ImageSelectPicActivity for a result; reading it here also
        // takes it off the shadow's queue.
        ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ImageSelectPicActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Delivers the path under the select extra as if the picker had returned, passing the
        // picker's own intent so the result matches that request.
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("select", strPath));
    }

    /** Applies for the task on its page with a screenshot and an audit account. */
    private static void apply(Activity detail, String strAccount) throws IOException {
        addScreenshot(detail, screenshot());
        ((TextView) detail.findViewById(R.id.task_detail_audit_account_edit)).setText(strAccount);
        button(detail, R.id.task_detail_award_state).performClick();
        // Applying counts as done only once the button reads 待审核, the text shown while the
        // application waits for review.
        Wait.until(() -> "待审核".equals(button(detail, R.id.task_detail_award_state).getText().toString()));
    }

    /** Taps the page's button at state 1 or 4: the audit log, once it is in. */
    private static Activity auditLog(Activity detail) {
        // At status 1 (in review) and 4 (claimed), the award button opens TaskAuthLogActivity
        // instead of sending anything.
        button(detail, R.id.task_detail_award_state).performClick();
        Activity log = Host.next();
        assertEquals(TaskAuthLogActivity.class, log.getClass());
        Wait.until(() -> log.findViewById(R.id.task_auth_log_activity_detail_content).getVisibility() == View.VISIBLE);
        return log;
    }

    private static String logShown(Activity log) {
        // Flattens the texts of the log area into one string that the tests search for status
        // lines.
        return Host.texts(log.findViewById(R.id.task_auth_log_activity_log_content)).toString();
    }

    @Test
    public void applyingSendsTheScreenshotAndTheAccountAndPutsTheTaskInReview() throws IOException {
        ListView centre = taskCentre();
        Activity detail = openFromCentre(centre, 1);
        // A task that was never applied for offers 申请.
        assertEquals("申请", button(detail, R.id.task_detail_award_state).getText().toString());

        // no screenshot: nothing is sent
        button(detail, R.id.task_detail_award_state).performClick();
        // The missing screenshot is caught before any request: a toast asks for one, and no audit
        // exists for this user and task.
        assertEquals("请上传截图信息", ShadowToast.getTextOfLatestToast());
        assertNull(AppTaskEndpoints.taskAudit(user.iUserId, 1));

        apply(detail, "life_user_01");
        assertEquals("申请成功！", ShadowToast.getTextOfLatestToast());
        // After success the application form is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.task_detail_apply_content).getVisibility());
        TaskAudit audit = AppTaskEndpoints.taskAudit(user.iUserId, 1);
        assertEquals(1, audit.iStatus);
        // The audit keeps the multipart fields as strings: the task id, the typed account,
        // platform 1 and the app's version.
        assertEquals("1", audit.mFields.get("task_id"));
        assertEquals("life_user_01", audit.mFields.get("account_number"));
        assertEquals("1", audit.mFields.get("platform"));
        assertEquals(yqtuiApplication.strVersion, audit.mFields.get("version"));
        assertEquals(1, audit.mScreenshots.size());
        // The first screenshot is stored under screen_shoot_address_0 and starts with 0xFF 0xD8,
        // the JPEG start mark, although a PNG was picked.
        byte[] jpeg = audit.mScreenshots.get("screen_shoot_address_0");
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        // the part holds the picture alone: it ends at the JPEG's end mark
        assertEquals(0xFF, jpeg[jpeg.length - 2] & 0xFF);
        assertEquals(0xD9, jpeg[jpeg.length - 1] & 0xFF);
        // The stored file name is the user id, an underscore and the screenshot's index, for
        // example 42_0.jpeg.
        assertEquals(user.iUserId + "_0.jpeg", audit.mScreenshotNames.get("screen_shoot_address_0"));

        // the centre shows the new state
        Wait.until(() -> taskRow(centre, 1).contains("待审核"));
    }

    @Test
    public void aPassedTasksGoldIsClaimedOnItsPage() throws IOException {
        Task task = Store.task(3);
        int iGold = user.iGold;
        // Applies on one page and passes the review through AppTaskEndpoints; a second page is
        // then opened so that the passed state gets loaded.
        apply(taskPage(3), "sport_01");
        assertTrue(AppTaskEndpoints.reviewTask(user.iUserId, 3, true, ""));

        Activity detail = taskPage(3);
        assertEquals("领金币", button(detail, R.id.task_detail_award_state).getText().toString());
        button(detail, R.id.task_detail_award_state).performClick();
        // Claiming turns the button to 已领取 and moves the audit to status 4. The same User object's
        // gold grows by iAwardGold, for example 100 + 20 = 120.
        Wait.until(() -> "已领取".equals(button(detail, R.id.task_detail_award_state).getText().toString()));
        assertEquals("领取成功，+" + task.iAwardGold + "金币", ShadowToast.getTextOfLatestToast());
        assertEquals(4, AppTaskEndpoints.taskAudit(user.iUserId, 3).iStatus);
        assertEquals(iGold + task.iAwardGold, user.iGold);

        // a claimed task's button shows its log
        assertTrue(logShown(auditLog(detail)), logShown(auditLog(detail)).contains("+" + task.iAwardGold + "金币"));
    }

    @Test
    public void theAuditLogShowsTheApplicationAndClaimsTheGoldOnceItPassed() throws IOException {
        Task task = Store.task(1);
        Activity detail = taskPage(1);
        // Task 1 is applied for on a page that stays open for the rest of the test.
        apply(detail, "life_user_02");

        Activity log = auditLog(detail);
        // The log header repeats the task's name and subtitle; 安卓 is the type shown for task 1, an
        // app task.
        assertEquals(task.strName, ((TextView) log.findViewById(R.id.task_auth_log_activity_title_content_title)).getText().toString());
        assertEquals(task.strSubtitle, ((TextView) log.findViewById(R.id.task_auth_log_activity_detail_subtitle)).getText().toString());
        assertEquals("安卓", ((TextView) log.findViewById(R.id.task_auth_log_activity_detail_type)).getText().toString());
        // The log line counts the screenshots sent, one here.
        assertTrue(logShown(log), logShown(log).contains("已提交1张截图，等待审核"));
        // While the application is in review, the log offers no action button.
        assertEquals(View.GONE, log.findViewById(R.id.task_auth_log_activity_log_state_content).getVisibility());

        // passed while the page was open: the log offers the gold
        assertTrue(AppTaskEndpoints.reviewTask(user.iUserId, 1, true, ""));
        // A new log is opened from the same page, which was never reloaded; the log loads the
        // passed state itself and offers 领金币.
        Activity passed = auditLog(detail);
        TextView state = button(passed, R.id.task_auth_log_activity_log_state);
        assertEquals("领金币", state.getText().toString());
        state.performClick();
        // Claiming from the log adds the gold line to it, hides the action button again and leaves
        // the audit at status 4.
        Wait.until(() -> logShown(passed).contains("+" + task.iAwardGold + "金币"));
        assertEquals("领取成功，+" + task.iAwardGold + "金币", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, passed.findViewById(R.id.task_auth_log_activity_log_state_content).getVisibility());
        assertEquals(4, AppTaskEndpoints.taskAudit(user.iUserId, 1).iStatus);

        // its title opens the task
        passed.findViewById(R.id.task_auth_log_activity_title_content).performClick();
        // The detail page opened from the log's title loads the claimed state, 已领取.
        assertEquals("已领取", button(shown(Host.next()), R.id.task_detail_award_state).getText().toString());
    }

    @Test
    public void aRefusedTaskIsReopenedFromItsLogAndAppliedForAgain() throws IOException {
        Activity detail = taskPage(2);
        // Task 2 is a WeChat task whose account field is hidden, so no account is typed.
        apply(detail, "");
        // The refusal carries a reason, which the log must then show.
        assertTrue(AppTaskEndpoints.reviewTask(user.iUserId, 2, false, "截图不清晰"));

        Activity log = auditLog(detail);
        assertEquals("微信", ((TextView) log.findViewById(R.id.task_auth_log_activity_detail_type)).getText().toString());
        assertTrue(logShown(log), logShown(log).contains("截图不清晰"));
        TextView state = button(log, R.id.task_auth_log_activity_log_state);
        // A refused application offers 确认; tapping it reopens the task, turning the audit back to
        // status 0 and the button to 立即申请.
        assertEquals("确认", state.getText().toString());
        state.performClick();
        Wait.until(() -> "立即申请".equals(state.getText().toString()));
        assertEquals(0, AppTaskEndpoints.taskAudit(user.iUserId, 2).iStatus);

        // The second tap leaves the log for a new detail page with the form shown again; applying
        // there puts the audit back at status 1.
        state.performClick();
        Activity again = shown(Host.next());
        assertEquals("申请", button(again, R.id.task_detail_award_state).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.task_detail_apply_content).getVisibility());
        apply(again, "");
        assertEquals(1, AppTaskEndpoints.taskAudit(user.iUserId, 2).iStatus);
    }
}
