/*
 * Robolectric tests that reach a WebContentActivity, check which address its web view was given
 * and read that page, and drive the CustomShareDialog. Two tests arrive at the web screen through
 * taps: the register screen's agreement link, and a spread's description and guide links. The
 * share test instead starts the screen directly with title, url and share extras. page() takes the
 * web view's last loaded URL and reads it from the app's assets or over HTTP. The share sheet is
 * opened once from the title-bar icon and twice through the "dstore" JavaScript bridge. Targets
 * are picked by grid position and checked through the clipboard and toasts.
 */
package com.oblevik.yqtui.global;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.auth.activity.LoginActivity;
import com.oblevik.yqtui.global.activity.WebContentActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.spread.activity.SpreadActivity;
import com.oblevik.yqtui.ui.CustomShareDialog;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import backend.StandInServer;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages (agreement, spread description and guide) and the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class WebShareJobsTest {

    @Before
    public void setUp() {
        // Runs before every test, so the HTTP pages fetched by page() and the spread data loaded
        // by SpreadActivity have a server to answer them.
        StandInServer.ensureStarted();
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns 0 or less, closes it, then decodes
     * all the bytes as UTF-8 in one go. Decoding once at the end keeps multi-byte characters
     * intact even when a chunk boundary splits one.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int iRead;
        while ((iRead = in.read(buffer)) > 0) {
            out.write(buffer, 0, iRead);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The page at the address the web view was given, fetched as the web view would. */
    private static String page(Activity web) throws IOException {
        // The shadow records the last address passed to the web view. Nothing is rendered, so the
        // page is fetched separately below.
        String strUrl = shadowOf((WebView) web.findViewById(R.id.load_web_webview)).getLastLoadedUrl();
        if (strUrl.startsWith("file:///android_asset/")) {
            return read(Host.app().getAssets().open(strUrl.substring("file:///android_asset/".length())));
        }
        // Any other address is fetched for real, and the test fails unless the answer is 200 with
        // an HTML content type.
        HttpURLConnection connection = (HttpURLConnection) new URL(strUrl).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getContentType().startsWith("text/html"));
        return read(connection.getInputStream());
    }

    /**
     * Reads the text of the back-title bar, which each web screen sets from how it was opened.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.app_title_back_title)).getText().toString();
    }

    @Test
    public void theRegisterScreensAgreementLinkOpensTheAgreementPage() throws IOException {
        // A logged-out user with an empty cached password makes the My tab's button lead to
        // LoginActivity, as asserted below.
        UserInfoDataStruct.getInstance().logout();
        BasicCache.getInstance(Host.app()).WriteSharedPreferences("CACHE_USER_PASSWORD", "");
        Activity main = Host.settle(Host.launch());
        main.findViewById(R.id.main_title_my_content).performClick();
        // The My tab's views exist only after the tab is selected, so the button is polled for
        // before it is tapped.
        Wait.until(() -> main.findViewById(R.id.btn_my_info_shanghu) != null);
        main.findViewById(R.id.btn_my_info_shanghu).performClick();
        Activity login = Host.next();
        assertEquals(LoginActivity.class, login.getClass());
        login.findViewById(R.id.auth_login_register).performClick();
        Activity register = Host.next();
        register.findViewById(R.id.auth_register_agree_text).performClick();

        Activity web = Host.next();
        assertEquals(WebContentActivity.class, web.getClass());
        assertEquals("易企推用户协议", title(web));
        assertEquals("file:///android_asset/www/protocol.html",
                shadowOf((WebView) web.findViewById(R.id.load_web_webview)).getLastLoadedUrl());
        // The agreement is opened without sharing, so both the title-bar share icon and the page
        // control bar stay hidden.
        assertEquals(View.GONE, web.findViewById(R.id.app_title_share).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.load_web_control).getVisibility());
        String strPage = page(web);
        assertTrue(strPage, strPage.contains("<title>用户协议</title>"));
        assertTrue(strPage, strPage.contains("注册即表示您已阅读并同意本协议"));
    }

    @Test
    public void aSpreadsDescriptionAndGuideArePagesOfThatSpread() throws IOException {
        // Spread 1 must exist in Store, because its name is read back below and must match what
        // the screen shows.
        Activity spread = Host.start(new Intent(Host.app(), SpreadActivity.class).putExtra("spread_id", 1));
        String strName = Store.spread(1).strName;
        // Waits until the spread's name loaded from the server is on screen, so the description
        // and guide links have their data.
        Wait.until(() -> spread.findViewById(R.id.tv_spread_name) != null
                && strName.equals(((TextView) spread.findViewById(R.id.tv_spread_name)).getText().toString()));

        spread.findViewById(R.id.tv_spread_desc).performClick();
        Activity web = Host.next();
        assertEquals("推广说明", title(web));
        String strPage = page(web);
        // The description page is built per spread. It holds the name as a heading, the reward
        // line, and a call to the dstore bridge's share with the name as its first argument.
        assertTrue(strPage, strPage.contains("<h3>" + strName + "</h3>"));
        assertTrue(strPage, strPage.contains("每单奖励：5元"));
        assertTrue(strPage, strPage.contains("dstore.share('" + strName + "'"));

        // The guide opens from the same spread screen; Host.next() picks up the new web screen the
        // tap started.
        spread.findViewById(R.id.spread_detail_op_guide).performClick();
        web = Host.next();
        assertEquals("操作指南", title(web));
        strPage = page(web);
        assertTrue(strPage, strPage.contains("<h3>" + strName + " 操作指南</h3>"));
    }

    private static CustomShareDialog shownShareSheet() {
        // Robolectric's latest dialog must be a showing CustomShareDialog, or the test fails here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomShareDialog);
        assertTrue(dialog.isShowing());
        return (CustomShareDialog) dialog;
    }

    /**
     * Builds the cell view through the adapter and passes the position as both position and id, so
     * the grid's item-click listener runs without any layout or touch.
     */
    private static void tapTarget(Dialog sheet, int iPosition) {
        GridView grid = (GridView) sheet.findViewById(R.id.custom_share_dialog_content);
        grid.performItemClick(grid.getAdapter().getView(iPosition, null, grid), iPosition, iPosition);
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Fails with an exception if nothing was copied, since there is then no primary clip to
        // read.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void theShareIconAndThePagesShareButtonOpenTheShareSheet() throws Exception {
        String strUrl = Constants.HOST_NAME + "static/spread1.html";
        // The share extra set to true is what makes the share icon visible, as checked next.
        Activity web = Host.start(new Intent(Host.app(), WebContentActivity.class)
                .putExtra("title", "推广说明").putExtra("url", strUrl).putExtra("share", true));
        ImageView imgShare = (ImageView) web.findViewById(R.id.app_title_share);
        assertEquals(View.VISIBLE, imgShare.getVisibility());
        assertNotNull(imgShare.getDrawable());

        imgShare.performClick();
        CustomShareDialog sheet = shownShareSheet();
        GridView grid = (GridView) sheet.findViewById(R.id.custom_share_dialog_content);
        // Collects each cell's first text in grid order, so the assertion below fixes the position
        // of every target.
        String[] strTargets = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < strTargets.length; i++) {
            strTargets[i] = Host.texts(grid.getAdapter().getView(i, null, grid)).get(0);
        }
        assertEquals(Arrays.asList("微信", "朋友圈", "QQ", "QQ空间", "拷贝"), Arrays.asList(strTargets));
        // Position 4 is the copy target in that order. Tapping it closes the sheet, copies the
        // page's own address and shows a toast.
        tapTarget(sheet, 4);
        assertFalse(sheet.isShowing());
        assertEquals(strUrl, clipboard());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        // The page's share button calls the bridge on the web view's own thread.
        Object bridge = shadowOf((WebView) web.findViewById(R.id.load_web_webview)).getJavascriptInterface("dstore");
        // Reflection is used because the bridge's class is not visible to the test. setAccessible
        // lets the method be invoked even if its class is not public.
        Method share = bridge.getClass().getMethod("share", String.class, String.class, String.class);
        share.setAccessible(true);
        // A one-element array carries any exception out of the other thread, since the lambda
        // cannot assign a local; it is checked after join.
        Throwable[] failure = new Throwable[1];
        Thread jsThread = new Thread(() -> {
            try {
                share.invoke(bridge, "春季推广", "快来一起推广吧", "http://127.0.0.1/page/7");
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        jsThread.start();
        jsThread.join();
        assertNull(failure[0]);
        // The bridge's sheet may appear after the call returns, so the test waits until the latest
        // dialog is a new one and not the first sheet.
        Wait.until(() -> ShadowDialog.getLatestDialog() != sheet);
        CustomShareDialog jsSheet = shownShareSheet();
        tapTarget(jsSheet, 4);
        // Copying from the bridge's sheet gives the address passed to share, not the address of
        // the page.
        assertEquals("http://127.0.0.1/page/7", clipboard());

        // This time the call is made on the test thread, and again a new sheet must appear before
        // a target is tapped.
        share.invoke(bridge, "春季推广", "快来一起推广吧", "http://127.0.0.1/page/7");
        Wait.until(() -> ShadowDialog.getLatestDialog() != jsSheet);
        Dialog wechatSheet = shownShareSheet();
        // Position 0 is the first target; tapping it dismisses the sheet just as the copy target
        // does.
        tapTarget(wechatSheet, 0);
        assertFalse(wechatSheet.isShowing());
    }
}
