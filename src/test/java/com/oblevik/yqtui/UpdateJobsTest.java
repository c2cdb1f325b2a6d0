/*
 * Tests the update flow that UpdateManager runs, at start and from the settings list on page 2.
 * Each test edits the "version" object in the backend Store's settings to offer a newer version or
 * to force one, and tearDown puts the seed values back. The tests find dialogs through
 * ShadowAlertDialog. They check the downloaded package by comparing its bytes with what the server
 * serves at packet_address.
 */
package com.oblevik.yqtui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.yqtuiApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.StandInServer;
import backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A newer version offered at start or on request, downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

    private String strSeedVersion;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        // The seed version_code is saved before any test changes it, so tearDown can restore it.
        strSeedVersion = version().get("version_code").getAsString();
        UserInfoDataStruct.getInstance().logout();
        yqtuiApplication.strUserSession = null;
        // The app's cache keeps the first context it was given, so it outlives each test's app.
        BasicCache.getInstance(Host.app()).WriteSharedPreferences("CACHE_USER_PASSWORD", "");
    }

    @After
    public void tearDown() {
        // The Store's settings object is shared by every test, so version_code and force are reset
        // to keep a newer version from prompting in later tests.
        version().addProperty("version_code", strSeedVersion);
        version().addProperty("force", 0);
    }

    private static JsonObject version() {
        // Returns the live JSON object, so addProperty changes what the backend serves on the next
        // version request.
        return Store.setting().getAsJsonObject("version");
    }

    /** The update prompt that UpdateManager shows, once it is showing. */
    private static AlertDialog awaitPrompt() {
        // The latest dialog can exist before it shows, so the test waits until it is both present
        // and showing.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static byte[] fetch(String strUrl) throws Exception {
        try (InputStream in = new URL(strUrl).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int iRead;
            // read returns -1 at end of stream, and with a non-empty buffer it never returns 0, so
            // stopping on "> 0" ends only at end of stream.
            while ((iRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, iRead);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void aNewerVersionAtStartIsDownloadedAndHandedToTheInstaller() throws Exception {
        // 1.4.0 must be newer than the installed version for UpdateManager.isUpdate to return true
        // and show the prompt.
        version().addProperty("version_code", "1.4.0");
        Host.launch();
        AlertDialog prompt = awaitPrompt();
        assertEquals("发现新版本 V1.4.0", shadowOf(prompt).getTitle().toString());
        assertEquals(version().get("description").getAsString(), shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ShadowApplication shadowApp = shadowOf(Host.app());
        Wait.until(() -> shadowApp.peekNextStartedActivity() != null);
        Intent install = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] served = fetch(Store.url(version().get("packet_address").getAsString()));
        assertTrue(served.length > 0);
        // The install intent's data is the downloaded file's path. Its bytes must equal what the
        // server serves, and the non-empty check rules out two empty byte arrays matching.
        assertArrayEquals(served, Files.readAllBytes(Paths.get(install.getData().getPath())));
    }

    @Test
    public void anOptionalUpdateCanBePutOffAndTheStartGoesOnAMandatoryOneCannot() {
        // Setting only the version leaves force at 0, so this prompt has a negative button and can
        // be cancelled.
        version().addProperty("version_code", "1.3.1");
        Activity splash = Host.launch();
        AlertDialog prompt = awaitPrompt();
        assertTrue(shadowOf(prompt).isCancelable());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Putting the update off lets the start go on to Main.
        assertEquals(MainActivity.class, Host.settle(splash).getClass());

        // With force set to 1, the next prompt has no negative button and cannot be cancelled.
        version().addProperty("force", 1);
        Activity forced = Host.launch();
        AlertDialog mandatory = awaitPrompt();
        assertNotEquals(prompt, mandatory);
        assertFalse(shadowOf(mandatory).isCancelable());
        assertEquals(View.GONE, mandatory.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // Settling returns the same activity, showing that the start does not move past a forced
        // prompt.
        assertEquals(forced, Host.settle(forced));
    }

    @Test
    public void aGuestChecksForAnUpdateOnTheMyTab() {
        Activity main = Host.settle(Host.launch());
        main.findViewById(R.id.main_title_my_content).performClick();
        ListView list = (ListView) main.findViewById(R.id.main_my_settings);
        Wait.until(() -> list.getChildCount() > 3);
        clickRow(list, "检查更新");
        // With the seed version, the check from the settings list only shows a toast, and settling
        // afterwards confirms that no activity was started.
        Wait.until(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main, Host.settle(main));

        // Raising the served version makes the same row show the prompt, so the check asks the
        // server again on every tap.
        version().addProperty("version_code", "2.0.0");
        clickRow(list, "检查更新");
        AlertDialog prompt = awaitPrompt();
        assertEquals("发现新版本 V2.0.0", shadowOf(prompt).getTitle().toString());
    }

    /** Taps the shown row of a list whose texts include strLabel. */
    private static void clickRow(ListView list, String strLabel) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(strLabel)) {
                // Child indexes count from the first visible row, so the adapter position is that
                // offset plus the index. The row's item id is passed so the click listener sees
                // the same values a tap would give.
                int iPosition = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), iPosition, list.getItemIdAtPosition(iPosition));
                return;
            }
        }
        throw new AssertionError("no row " + strLabel + " in " + Host.rows(list));
    }
}
