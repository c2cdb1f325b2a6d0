/*
 * The tests exercise downloads cancelled while running and MyDownloadActivity, the page that
 * lists, cancels and deletes downloads. Each test logs in a fresh user, launches the app and gives
 * every bind one DownloadServices instance. HeldSource serves half a package and then waits, so a
 * download stays at 50% until the test releases it. Helpers open an app's page by id, download
 * fully or up to the hold, read a section's row names and answer dialogs. Each test points a
 * shared App at another address and restores it in finally.
 */
package com.oblevik.yqtui.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.app.activity.AppDetailActivity;
import com.oblevik.yqtui.my.activity.MyDownloadActivity;
import com.oblevik.yqtui.services.DownloadServices;
import com.oblevik.yqtui.utils.BasicCache;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import backend.App;
import backend.StandInServer;
import backend.Store;
import backend.User;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads that take a while: cancelling one on the app's page and the download manager
 * with running and finished downloads, which the host starts directly (nothing in the app
 * starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    /**
     * The instance behind every bind, kept so tests can ask checkApp whether a download for an app
     * id is still tracked.
     */
    private DownloadServices service;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        Host.guest();
        // The app's cache keeps the first context it was given, so it outlives each test's app.
        BasicCache.getInstance(Host.app()).WriteSharedPreferences("CACHE_APP_LIST", "");
        // Robolectric creates no bound service: build DownloadServices and hand its binder over,
        // as Android would to each page that binds it.
        service = Robolectric.buildService(DownloadServices.class).create().get();
        shadowOf(Host.app()).setComponentNameAndServiceForBindService(
                new ComponentName(Host.app(), DownloadServices.class), service.onBind(new Intent()));
        User user = Store.addUser(Store.newPhone(), "secret1", "下载用户");
        // A new phone number per test gives each test its own user, so no earlier test's state
        // carries over to it.
        Host.login(user.strPhone, "secret1");
        // the app started as a user starts it (the splash screen makes its storage folder)
        Host.settle(Host.launch());
    }

    /**
     * A package server on loopback that sends the first half of each package at once and the rest
     * only when released, so a download stays running meanwhile.
     */
    private static final class HeldSource implements AutoCloseable {
        /**
         * 8192 bytes of 'h', so half is 4096 bytes and the page reads 50% while the rest is held.
         */
        final byte[] body = new byte[8192];
        /**
         * Once counted down it stays open, so every later request is sent in full without waiting.
         */
        final CountDownLatch release = new CountDownLatch(1);
        /** Counts down as each request ends (the service asks twice: for the size, then the bytes). */
        final CountDownLatch sent = new CountDownLatch(2);
        final HttpServer server;

        HeldSource() throws IOException {
            Arrays.fill(body, (byte) 'h');
            // Port 0 lets the system choose a free port; url() reads the chosen one back.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            // A cached pool lets a second request run while the first is still held, and daemon
            // threads keep a held handler from keeping the JVM alive.
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "held-source");
                thread.setDaemon(true);
                return thread;
            }));
            server.createContext("/", exchange -> {
                // The full length is announced although only half is written now, so the client
                // sees 4096 of 8192 bytes.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body, 0, body.length / 2);
                out.flush();
                try {
                    // After 30 seconds without a release, await returns false and the rest is sent
                    // anyway.
                    release.await(30, TimeUnit.SECONDS);
                    out.write(body, body.length / 2, body.length - body.length / 2);
                    out.close();
                } catch (InterruptedException | IOException e) {
                    // the download was dropped
                }
                // Counted down on both the completed and the dropped path, so awaiting sent tells
                // the test the server is done either way.
                sent.countDown();
            });
            server.start();
        }

        String url(String strName) {
            return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/" + strName;
        }

        @Override
        public void close() {
            // Releasing before stopping lets any held handler finish instead of waiting out its 30
            // seconds; stop(0) does not wait for open exchanges.
            release.countDown();
            server.stop(0);
        }
    }

    private static File apkFile(String strPackage) {
        return new File(Environment.getExternalStorageDirectory(), "DStore/download/" + strPackage + ".apk");
    }

    /** An app's page, started with the id as its callers give it, once the details are in. */
    private static Activity appPage(int iAppId) {
        // The id goes in the "app_id" int extra; the manager's finished rows send it the same way.
        Activity detail = Host.start(new Intent(Host.app(), AppDetailActivity.class).putExtra("app_id", iAppId));
        Wait.until(() -> detail.findViewById(R.id.app_detail_content).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static TextView button(Activity detail) {
        return (TextView) detail.findViewById(R.id.app_detail_download_state);
    }

    /** Starts the download on the app's page and waits until half of it is in. */
    private static Activity startHeldDownload(int iAppId) {
        Activity detail = appPage(iAppId);
        button(detail).performClick();
        // 50% matches the half of the body HeldSource sends before holding.
        Wait.until(() -> "50%".equals(button(detail).getText().toString()));
        return detail;
    }

    /** Downloads an app to the end on its page. */
    private static void download(int iAppId) {
        Activity detail = appPage(iAppId);
        button(detail).performClick();
        Wait.until(() -> "安装".equals(button(detail).getText().toString()));
    }

    /** Lets the page and the service's thread run on for a while. */
    private static void idleFor(long lMillis) throws InterruptedException {
        // Unlike Wait.until this always runs the full time, giving a background thread a chance to
        // write anything late after a cancel.
        long lEnd = System.currentTimeMillis() + lMillis;
        while (System.currentTimeMillis() < lEnd) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static View section(Activity manager, int iId) {
        return manager.findViewById(iId);
    }

    private static ListView list(Activity manager, int iSectionId) {
        // Both sections hold a list with the same id, so the lookup is scoped to the section's
        // view.
        return (ListView) section(manager, iSectionId).findViewById(R.id.my_download_item_content);
    }

    /** The names of the rows a section lists. */
    private static String names(Activity manager, int iSectionId) {
        StringBuilder sb = new StringBuilder();
        for (List<String> lRow : Host.rows(list(manager, iSectionId))) {
            // The first text of each row is the name, joined as "A;B;" for two rows, or "" for
            // none.
            sb.append(lRow.get(0)).append(';');
        }
        return sb.toString();
    }

    /** A long press on row i, as the list reports it. */
    private static void longPress(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        // The long-click listener is called directly with i as both position and id, using a row
        // built by the adapter.
        list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
    }

    private static void answer(int iButton) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(iButton).performClick();
        // The always-true condition just idles the looper once, so work the button posts to the
        // main thread runs before the test reads the result.
        Wait.until(() -> true);
    }

    @Test
    public void aRunningDownloadIsCancelledOnTheAppsPage() throws Exception {
        App app = Store.app(2);
        String strAddress = app.strPackageAddress;
        try (HeldSource source = new HeldSource()) {
            // App 2's address is swapped for the held source; finally restores it because Store is
            // shared.
            app.strPackageAddress = source.url("fruit.apk");
            Activity detail = startHeldDownload(app.iAppId);

            // A second tap on a running download cancels it: the label returns to 下载 at once and
            // the service stops tracking the app.
            button(detail).performClick();
            assertEquals("下载", button(detail).getText().toString());
            assertFalse(service.checkApp(app.iAppId));
            // The rest is released after the cancel, and the test waits for the server to finish
            // and then idles, so a late write would show up as a file.
            source.release.countDown();
            assertTrue(source.sent.await(10, TimeUnit.SECONDS));
            idleFor(500);
            assertEquals("下载", button(detail).getText().toString());
            assertFalse(apkFile(app.strPackageName).exists());
        } finally {
            app.strPackageAddress = strAddress;
        }
    }

    @Test
    public void aPackageAddressWithAQueryIsDownloaded() {
        App app = Store.app(2);
        String strAddress = app.strPackageAddress;
        try {
            // The query is appended to the address; the file is still expected under the package
            // name.
            app.strPackageAddress = strAddress + "?v=1";
            Activity detail = appPage(app.iAppId);
            button(detail).performClick();
            // the button shows a percentage until the download ends or fails
            Wait.until(() -> !button(detail).getText().toString().endsWith("%"));
            // After any non-percentage label, only 安装 counts as success, so a failed download
            // shows as a wrong label rather than a timeout.
            assertEquals("安装", button(detail).getText().toString());
            assertTrue(apkFile(app.strPackageName).exists());
        } finally {
            app.strPackageAddress = strAddress;
        }
    }

    @Test
    public void theManagerListsRunningAndFinishedDownloadsAndMovesOneWhenItEnds() throws Exception {
        App running = Store.app(1);
        App done = Store.app(2);
        String strAddress = running.strPackageAddress;
        try (HeldSource source = new HeldSource()) {
            running.strPackageAddress = source.url("life.apk");
            // The finished download comes first, then the held one, so the manager opens with one
            // row in each section.
            download(done.iAppId);
            startHeldDownload(running.iAppId);

            Activity manager = Host.start(new Intent(Host.app(), MyDownloadActivity.class));
            // The running section becomes visible once the manager has loaded its rows.
            Wait.until(() -> section(manager, R.id.my_download_activity_loading).getVisibility() == View.VISIBLE);
            assertEquals(running.strName + ";", names(manager, R.id.my_download_activity_loading));
            assertEquals(View.VISIBLE, section(manager, R.id.my_download_activity_done).getVisibility());
            assertEquals(done.strName + ";", names(manager, R.id.my_download_activity_done));
            assertTrue(Host.rows(list(manager, R.id.my_download_activity_loading)).get(0).toString(),
                    Host.rows(list(manager, R.id.my_download_activity_loading)).get(0).contains("下载中"));
            assertTrue(Host.rows(list(manager, R.id.my_download_activity_done)).get(0).contains("安装"));

            // the running one ends: it moves to the finished ones
            source.release.countDown();
            // After the release, the running section hides once its last row has moved to the
            // finished one.
            Wait.until(() -> section(manager, R.id.my_download_activity_loading).getVisibility() == View.GONE);
            // The newly finished app is listed after the one that finished earlier.
            assertEquals(done.strName + ";" + running.strName + ";", names(manager, R.id.my_download_activity_done));
            // The saved file must hold the whole 8192-byte body, both halves.
            assertArrayEquals(source.body, Files.readAllBytes(apkFile(running.strPackageName).toPath()));

            // a finished row opens the app's page
            ListView doneList = list(manager, R.id.my_download_activity_done);
            // Clicking finished row 0 starts AppDetailActivity with that app's id in "app_id".
            doneList.performItemClick(doneList.getAdapter().getView(0, null, doneList), 0, 0);
            Intent intent = shadowOf(Host.app()).getNextStartedActivity();
            assertEquals(AppDetailActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(done.iAppId, intent.getIntExtra("app_id", 0));
        } finally {
            running.strPackageAddress = strAddress;
        }
    }

    @Test
    public void theManagerCancelsARunningDownloadAndDeletesAFinishedOneAfterAsking() throws Exception {
        App running = Store.app(1);
        App done = Store.app(2);
        String strAddress = running.strPackageAddress;
        try (HeldSource source = new HeldSource()) {
            running.strPackageAddress = source.url("life.apk");
            download(done.iAppId);
            startHeldDownload(running.iAppId);
            Activity manager = Host.start(new Intent(Host.app(), MyDownloadActivity.class));
            Wait.until(() -> section(manager, R.id.my_download_activity_loading).getVisibility() == View.VISIBLE);

            // cancel: "否" keeps it, "是" drops it
            ListView runningList = list(manager, R.id.my_download_activity_loading);
            longPress(runningList, 0);
            // The confirmation names the app being cancelled.
            assertEquals("是否确认取消" + running.strName + "下载？",
                    ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
            answer(DialogInterface.BUTTON_NEGATIVE);
            // The negative answer leaves the download tracked by the service.
            assertTrue(service.checkApp(running.iAppId));
            longPress(runningList, 0);
            answer(DialogInterface.BUTTON_POSITIVE);
            // After the positive answer the running section lists no rows and the service drops
            // the app.
            assertEquals("", names(manager, R.id.my_download_activity_loading));
            assertFalse(service.checkApp(running.iAppId));
            source.release.countDown();
            // The test waits for the server to end both requests, so the missing file reflects the
            // cancel rather than unfinished traffic.
            assertTrue(source.sent.await(10, TimeUnit.SECONDS));
            idleFor(500);
            assertFalse(apkFile(running.strPackageName).exists());

            // delete: the package file goes, and the empty section hides
            ListView doneList = list(manager, R.id.my_download_activity_done);
            longPress(doneList, 0);
            // The delete confirmation names the finished app.
            assertEquals("是否确认删除" + done.strName + "？",
                    ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
            answer(DialogInterface.BUTTON_POSITIVE);
            assertFalse(apkFile(done.strPackageName).exists());
            // With its only row gone, the finished section hides.
            assertEquals(View.GONE, section(manager, R.id.my_download_activity_done).getVisibility());

            // the next visit lists nothing
            Activity again = Host.start(new Intent(Host.app(), MyDownloadActivity.class));
            // A new manager page must find nothing to list, so both sections stay hidden.
            Wait.until(() -> true);
            assertEquals(View.GONE, section(again, R.id.my_download_activity_loading).getVisibility());
            assertEquals(View.GONE, section(again, R.id.my_download_activity_done).getVisibility());
        } finally {
            running.strPackageAddress = strAddress;
        }
    }

    @Test
    public void cleaningRemovesEveryFinishedPackageOnceConfirmed() {
        // Apps 1 and 2 are downloaded fully, and the manager lists them in that order.
        download(1);
        download(2);
        Activity manager = Host.start(new Intent(Host.app(), MyDownloadActivity.class));
        Wait.until(() -> section(manager, R.id.my_download_activity_done).getVisibility() == View.VISIBLE);
        assertEquals(Store.app(1).strName + ";" + Store.app(2).strName + ";", names(manager, R.id.my_download_activity_done));

        // The clean action sits in the manager's layout under my_download_item_delete.
        TextView clean = (TextView) manager.findViewById(R.id.my_download_item_delete);
        clean.performClick();
        // This is a custom dialog, not an AlertDialog, so it is found through ShadowDialog; cancel
        // must leave the packages in place.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.custom_alert_dialog_cancel).performClick();
        assertTrue(apkFile(Store.app(1).strPackageName).exists());

        clean.performClick();
        // Confirming removes every finished package and hides the finished section.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_ok).performClick();
        assertFalse(apkFile(Store.app(1).strPackageName).exists());
        assertFalse(apkFile(Store.app(2).strPackageName).exists());
        assertEquals(View.GONE, section(manager, R.id.my_download_activity_done).getVisibility());
    }
}
