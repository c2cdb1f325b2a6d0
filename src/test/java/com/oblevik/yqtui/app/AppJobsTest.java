/*
 * Each test brings up the backend, resets the app to a guest and registers one DownloadServices
 * binder for every bind the page makes. The tests then walk from the home list into a topic or an
 * app's detail page. nextDetail waits until the detail content is visible before it returns. The
 * tests tap the detail's buttons and check both the labels and the backend's per-user status for
 * the app. That status is expected to read 1 after a download, 2 after the package goes to the
 * installer, 3 after opening and 4 after the gold is claimed. Store objects are shared across
 * tests, so any field a test changes is restored in a finally block.
 */
package com.oblevik.yqtui.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.app.activity.AppDetailActivity;
import com.oblevik.yqtui.app.activity.AppListActivity;
import com.oblevik.yqtui.auth.activity.LoginActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.services.DownloadServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import backend.App;
import backend.AppTaskEndpoints;
import backend.Booth;
import backend.StandInServer;
import backend.Store;
import backend.User;

import static com.oblevik.yqtui.Host.homeList;
import static com.oblevik.yqtui.Host.loggedIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Apps from the spread tab's booths: an app topic, an app's detail, and on it download,
 * install, open and the gold.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        Host.guest();
        // Robolectric creates no bound service: build DownloadServices and hand its binder over,
        // as Android would when AppDetailActivity binds it.
        DownloadServices service = Robolectric.buildService(DownloadServices.class).create().get();
        // Registered on the shadow of Host.app(), so every bindService for DownloadServices during
        // the test receives this one instance's binder.
        shadowOf(Host.app()).setComponentNameAndServiceForBindService(
                new ComponentName(Host.app(), DownloadServices.class), service.onBind(new Intent()));
    }

    /** The topic grid's cell k (0 = 应用专题). */
    private static View gridCell(ListView list, int k) {
        // Scans only the rows currently laid out and takes the first GridView found; if none is
        // laid out the method fails with "no topic grid shown".
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof GridView) {
                GridView grid = (GridView) list.getChildAt(i);
                // Builds a fresh cell from the adapter rather than using an on-screen child, so
                // the click reaches whatever listener the adapter attaches to the view.
                return grid.getAdapter().getView(k, null, grid);
            }
        }
        throw new AssertionError("no topic grid shown");
    }

    /** The single-image booth (鲜果到家, app 2). */
    private static View singleImage(ListView list) {
        // The parent of the image is the booth view that takes the click; if no such image is laid
        // out, the lookup yields null and getParent throws NullPointerException.
        return (View) list.findViewById(R.id.app_list_item_module3_item_image).getParent();
    }

    /** Starts the activity the app asked for and keeps its controller (to pause and resume it). */
    private static ActivityController<AppDetailActivity> nextDetail() {
        // Returns the intent the app most recently asked to start, or null if the click started
        // nothing, which would then fail at getComponent.
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so its requests are
        // already under way before the wait below.
        ActivityController<AppDetailActivity> controller = Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
        Wait.until(() -> controller.get().findViewById(R.id.app_detail_content).getVisibility() == View.VISIBLE);
        return controller;
    }

    /** App 2's detail, opened from its booth. */
    private static ActivityController<AppDetailActivity> openApp2() {
        singleImage(homeList()).performClick();
        return nextDetail();
    }

    private static TextView button(Activity detail) {
        return (TextView) detail.findViewById(R.id.app_detail_download_state);
    }

    private static TextView awardButton(Activity detail) {
        return (TextView) detail.findViewById(R.id.app_detail_award_state);
    }

    /** A user's tap: only on a shown, enabled view. */
    private static void tap(View view) {
        // performClick is a plain call that ignores visibility, so these checks keep a test from
        // pressing something a user could not reach.
        assertTrue("not shown", view.isShown());
        assertTrue("not enabled", view.isEnabled());
        view.performClick();
    }

    private static File apkFile(String strPackage) {
        // Builds the expected download path, e.g. for package "a.b" this is <external
        // storage>/DStore/download/a.b.apk; the tests look for downloads there.
        return new File(Environment.getExternalStorageDirectory(), "DStore/download/" + strPackage + ".apk");
    }

    /** Android installs the package: it is then listed, with a launcher activity. */
    private static ComponentName install(String strPackage) {
        PackageInfo info = new PackageInfo();
        info.packageName = strPackage;
        // Without applicationInfo the shadow package manager would have no application record to
        // list for the package.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = strPackage;
        ShadowPackageManager pm = shadowOf(Host.app().getPackageManager());
        pm.installPackage(info);
        // The launcher name is made up from the package; openInstalledApp2 checks that tapping 打开
        // starts exactly this component.
        ComponentName launcher = new ComponentName(strPackage, strPackage + ".MainActivity");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter lets a launch intent for the package resolve to this activity.
        pm.addIntentFilterForActivity(launcher, filter);
        return launcher;
    }

    @Test
    public void anAppTopicListsItsAppsAndARowOpensTheApp() {
        // Grid cell 0 is the app topic, 应用专题.
        gridCell(homeList(), 0).performClick();
        Activity topic = Host.next();
        assertEquals(AppListActivity.class, topic.getClass());
        ListView list = (ListView) topic.findViewById(R.id.app_list_content);
        // Waits for three rows: the topic's description plus apps 1 and 2, as the checks below
        // read them.
        Wait.until(() -> Host.rows(list).size() == 3);

        List<List<String>> lRows = Host.rows(list);
        assertEquals("应用专题", ((TextView) topic.findViewById(R.id.app_title_back_title)).getText().toString());
        assertEquals(Store.topic(1).strDetail, lRows.get(0).get(0));
        App app1 = Store.app(1);
        assertEquals(app1.strName, lRows.get(1).get(0));
        // The row carries the gold as "+<gold>金币", so an app with 20 gold reads "+20金币".
        assertTrue(lRows.get(1).toString(), lRows.get(1).contains("+" + app1.iAwardGold + "金币"));
        assertTrue(lRows.get(1).toString(), lRows.get(1).contains(app1.strBrief));
        assertTrue(lRows.get(1).toString(), lRows.get(1).contains("下载"));
        assertEquals(Store.app(2).strName, lRows.get(2).get(0));

        // The list's adapter counts header views first, so adding getHeaderViewsCount() reaches
        // data position 2, which row 2 shows is app 2.
        list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list).performClick();
        Activity detail = Host.next();
        assertEquals(AppDetailActivity.class, detail.getClass());
        // The detail fills its title after loading, so the test polls for it rather than reading
        // it at once.
        Wait.until(() -> Store.app(2).strName.equals(((TextView) detail.findViewById(R.id.app_detail_title)).getText().toString()));
    }

    @Test
    public void aTopicBoothWhoseIdIsNoNumberToastsAndLoadsNothing() {
        // This booth is the one behind grid cell 0, since changing its link changes what that cell
        // does. Store is shared, so the link is put back in finally.
        Booth booth = Store.modules("spread").get(1).lBooths.get(0);
        String strLink = booth.strLink;
        booth.strLink = "abc";
        try {
            gridCell(homeList(), 0).performClick();
            Activity topic = Host.next();
            assertEquals("类型有误", ShadowToast.getTextOfLatestToast());
            // After the toast the progress bar stays visible and no adapter is ever set, showing
            // that nothing was loaded for the bad id.
            assertEquals(View.VISIBLE, topic.findViewById(R.id.app_list_progress).getVisibility());
            assertNull(((ListView) topic.findViewById(R.id.app_list_content)).getAdapter());
        } finally {
            booth.strLink = strLink;
        }
    }

    @Test
    public void anAppBoothShowsTheAppsDetail() {
        Activity detail = openApp2().get();
        App app = Store.app(2);
        List<String> lTexts = Host.texts(detail.findViewById(R.id.app_detail_content));
        assertEquals(app.strName, lTexts.get(0));
        assertTrue(lTexts.toString(), lTexts.contains(app.iDownTimes + "次下载"));
        // This size label is the one the download button repeats as 下载(8.0M).
        assertTrue(lTexts.toString(), lTexts.contains("8.0M"));
        assertTrue(lTexts.toString(), lTexts.contains(app.strBrief));
        assertTrue(lTexts.toString(), lTexts.contains("+" + app.iAwardGold + "金币"));
        assertTrue(lTexts.toString(), lTexts.contains(app.strAwardDescription));
        assertTrue(lTexts.toString(), lTexts.contains(app.strVersion));
        assertTrue(lTexts.toString(), lTexts.contains("产地直采，当日送达。"));
        assertTrue(lTexts.toString(), lTexts.contains(app.lLabels.get(0)));
        // The images row gets one child per screenshot.
        assertEquals(app.lScreenshots.size(), ((LinearLayout) detail.findViewById(R.id.app_detail_images)).getChildCount());
        assertEquals("下载(8.0M)", button(detail).getText().toString());
        // a guest has no gold to claim
        assertEquals("领金币", awardButton(detail).getText().toString());
        // A guest's gold button is disabled and keeps its default label.
        assertFalse(awardButton(detail).isEnabled());
        // a guest who taps download is sent to log in
        tap(button(detail));
        // The tap starts the login page instead of a download.
        assertEquals(LoginActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadingSavesThePackageAndOffersToInstallIt() throws IOException {
        User user = loggedIn("应用用户");
        App app = Store.app(2);
        // Captured before the download, because the shared App object's counter is expected to go
        // up by one.
        int iDownTimes = app.iDownTimes;
        Activity detail = openApp2().get();

        tap(button(detail));
        // The label changes to 安装 only once the package is saved.
        Wait.until(() -> "安装".equals(button(detail).getText().toString()));
        // The saved bytes must equal what the backend serves for the package address.
        assertArrayEquals(AppTaskEndpoints.apk(app.strPackageAddress), Files.readAllBytes(apkFile(app.strPackageName).toPath()));
        // No partial file with a .tmp suffix may remain beside the finished package.
        assertFalse(new File(apkFile(app.strPackageName).getPath() + ".tmp").exists());
        assertEquals(1, AppTaskEndpoints.appStatus(user.iUserId, app.iAppId));
        assertEquals(iDownTimes + 1, app.iDownTimes);
    }

    @Test
    public void aTapBeforeTheDownloadServiceIsConnectedDoesNothing() {
        loggedIn("应用用户");
        // the service's connection never arrives
        shadowOf(Host.app()).declareComponentUnbindable(new ComponentName(Host.app(), DownloadServices.class));
        App app = Store.app(2);
        Activity detail = openApp2().get();

        tap(button(detail));
        // Idling gives any posted work a chance to run before the label and the file are checked.
        Host.idle();
        assertEquals("下载(8.0M)", button(detail).getText().toString());
        assertFalse(apkFile(app.strPackageName).exists());
    }

    @Test
    public void aDownloadedPackageIsHandedToTheInstaller() throws IOException {
        User user = loggedIn("应用用户");
        App app = Store.app(2);
        File apk = apkFile(app.strPackageName);
        // The package is written before the page opens, so the page finds it and offers 安装 without
        // downloading.
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), AppTaskEndpoints.apk(app.strPackageAddress));
        ActivityController<AppDetailActivity> controller = openApp2();
        Activity detail = controller.get();
        assertEquals("安装", button(detail).getText().toString());

        tap(button(detail));
        // The installer is asked for with ACTION_VIEW on a file Uri and the package-archive MIME
        // type, as the checks below require.
        Intent installer = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The status change to 2 reaches the backend asynchronously, so the test polls for it.
        Wait.until(() -> AppTaskEndpoints.appStatus(user.iUserId, app.iAppId) == 2);

        // the installer does its work and the page comes back
        controller.pause().stop();
        // The package is installed while the page is stopped, so the 打开 label can only come from
        // the page checking again on restart and resume.
        install(app.strPackageName);
        controller.restart().start().resume();
        assertEquals("打开", button(detail).getText().toString());
    }

    /** App 2 installed, its detail open, and 打开 tapped: the gold is then to claim. */
    private static Activity openInstalledApp2(User user) {
        App app = Store.app(2);
        // Installing before the page opens makes it show 打开 at once.
        ComponentName launcher = install(app.strPackageName);
        Activity detail = openApp2().get();
        assertEquals("打开", button(detail).getText().toString());

        tap(button(detail));
        Intent started = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        // The gold button turns enabled only after opening is recorded, at status 3.
        Wait.until(() -> awardButton(detail).isEnabled());
        assertEquals(3, AppTaskEndpoints.appStatus(user.iUserId, app.iAppId));
        return detail;
    }

    @Test
    public void anInstalledAppIsOpened() {
        User user = loggedIn("应用用户");
        Activity detail = openInstalledApp2(user);
        assertEquals("领金币", awardButton(detail).getText().toString());
    }

    @Test
    public void anOpenedAppsGoldIsClaimedOnce() {
        User user = loggedIn("应用用户");
        // Captured before the claim so that the user's total can be checked to rise by exactly the
        // app's gold.
        int iGold = user.iGold;
        App app = Store.app(2);
        Activity detail = openInstalledApp2(user);

        tap(awardButton(detail));
        Wait.until(() -> "已领取".equals(awardButton(detail).getText().toString()));
        // The toast carries the amount, e.g. an app with 20 gold gives "领取成功,+20金币".
        assertEquals("领取成功,+" + app.iAwardGold + "金币", ShadowToast.getTextOfLatestToast());
        assertFalse(awardButton(detail).isEnabled());
        assertEquals(4, AppTaskEndpoints.appStatus(user.iUserId, app.iAppId));
        assertEquals(iGold + app.iAwardGold, user.iGold);
        // The app's own user info must carry the new total too, not only the backend.
        assertEquals(user.iGold, UserInfoDataStruct.getInstance().getUserGold());

        // the next visit shows it claimed
        Activity again = openApp2().get();
        // The new page opened from the home list reads the claim back, so the button stays 已领取 and
        // disabled.
        assertEquals("已领取", awardButton(again).getText().toString());
        assertFalse(awardButton(again).isEnabled());
    }
}
