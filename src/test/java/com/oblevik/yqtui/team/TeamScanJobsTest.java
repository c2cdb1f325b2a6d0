/*
 * Drives the team scanner screen under Robolectric against a Store seeded per test. In the first
 * test, the QR bitmap the team screen displays is fed back to the scanner as a camera frame, and
 * scanning it opens the team's detail. In the second, a code with no team number is refused. In
 * the third, after another spread is chosen, a customer code is checked in a dialog, confirmed,
 * and then shown as used when scanned again. All scans go through show(), which raises the preview
 * surface, reads the activity's private camera by reflection and pushes a frame built by frame()
 * through the camera's preview callback. scanner() must run first, because show() needs the
 * started activity's preview view and camera.
 */
package com.oblevik.yqtui.team;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.team.activity.VerifyGroupDetailActivity;
import com.oblevik.yqtui.team.activity.VerifyMySpreadListActivity;
import com.oblevik.yqtui.team.activity.VerifyQrcodeActivity;
import com.oblevik.yqtui.team.activity.VerifyQrcodeScanActivity;
import com.oblevik.yqtui.utils.CameraPreview;
import com.oblevik.yqtui.utils.QRCodeUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import backend.Record;
import backend.Spread;
import backend.StandInServer;
import backend.Store;
import backend.Team;
import backend.User;

import static com.oblevik.yqtui.Host.idle;
import static com.oblevik.yqtui.Host.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The team QR code and the scanner: joining a team, checking and confirming customer codes. */
@RunWith(RobolectricTestRunner.class)
public class TeamScanJobsTest {

    /**
     * setUp rebuilds these before every test, and the team always belongs to this spread and this
     * owner.
     */
    private User owner;
    private Spread spread;
    private Team team;

    @Before
    public void setUp() {
        // The server is started before seeding because every screen below requests its data from
        // it.
        StandInServer.ensureStarted();
        owner = Store.addUser(Store.newPhone(), "secret1", "团长");
        spread = Store.addSpread("扫码推广");
        team = Store.addTeam(spread.iSpreadId, owner.iUserId);
    }

    /**
     * Passes the "type" extra and then lets queued main-thread work run, so the screen has
     * finished starting before the caller inspects or scans.
     */
    private static Activity scanner(int iType) {
        Intent intent = new Intent(Host.app(), VerifyQrcodeScanActivity.class);
        intent.putExtra("type", iType);
        Activity scanner = Host.start(intent);
        idle();
        return scanner;
    }

    /**
     * The camera sees the code: the preview surface comes up (the system's surface callbacks, here
     * through ShadowSurfaceView's holder with a surface), then the camera hands the screen a
     * preview frame whose picture, turned upright as the screen turns it, holds the code.
     */
    private static void show(Activity scanner, Bitmap code) throws ReflectiveOperationException {
        FrameLayout previews = (FrameLayout) scanner.findViewById(R.id.capture_preview);
        CameraPreview preview = (CameraPreview) previews.getChildAt(previews.getChildCount() - 1);
        // Overriding getSurface gives the callbacks a Surface object to start the preview on, as a
        // real holder would.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return new Surface();
            }
        };
        // The callback list is copied first, so a callback that registers or removes callbacks
        // while handling surfaceCreated cannot disturb the loop; created is sent before changed,
        // the order the system uses.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, previews.getWidth(), previews.getHeight());
        }
        // mCamera is private in the activity, so reflection reads it; the frame is built at the
        // camera's preview size so the decoder reads it with the width and height it expects.
        Field field = VerifyQrcodeScanActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The callback runs the screen's decode on this frame, and idle() lets its posted results
        // (text, toasts, started activities) land before the caller asserts.
        shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
        idle();
    }

    /**
     * A camera frame (NV21, iWidth x iHeight) whose upright picture (turned a quarter clockwise)
     * shows the code in its middle on white.
     */
    private static byte[] frame(Bitmap code, int iWidth, int iHeight) {
        // NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane, so
        // it needs width*height*3/2 bytes; 640x480 gives 460800.
        byte[] data = new byte[iWidth * iHeight * 3 / 2];
        // Every byte starts at 128, neutral chroma, and the luma plane is overwritten below, so
        // the picture stays black and white.
        java.util.Arrays.fill(data, (byte) 128);
        // The code covers two fifths of the shorter side; for 640x480, iSide is 192, iLeft is
        // (480-192)/2 = 144 and iTop is (640-192)/2 = 224, which centres it in the upright
        // picture, iHeight wide and iWidth tall.
        int iSide = Math.min(iWidth, iHeight) * 2 / 5;
        int iLeft = (iHeight - iSide) / 2;
        int iTop = (iWidth - iSide) / 2;
        for (int y = 0; y < iHeight; y++) {
            for (int x = 0; x < iWidth; x++) {
                // Turning a quarter clockwise maps raw (x, y) to upright column iHeight-1-y and
                // row x, each shifted by the code's offset; at 640x480, raw (224, 335) gives
                // column 480-1-335-144 = 0 and row 0, the code's top-left.
                int iCol = iHeight - 1 - y - iLeft;
                int iRow = x - iTop;
                int iLuma = 255;
                if (iCol >= 0 && iCol < iSide && iRow >= 0 && iRow < iSide) {
                    // Scales the code bitmap down to iSide and thresholds its low byte (blue) at
                    // 128 to pure black or white.
                    int iPixel = code.getPixel(iCol * code.getWidth() / iSide, iRow * code.getHeight() / iSide);
                    iLuma = (iPixel & 0xff) < 128 ? 0 : 255;
                }
                data[x + y * iWidth] = (byte) iLuma;
            }
        }
        return data;
    }

    /**
     * A 300x300 QR image of the given text, with no logo passed.
     */
    private static Bitmap qr(String strContent) {
        return QRCodeUtil.createQRImage(strContent, 300, 300, null);
    }

    @Test
    public void theTeamsQrCodeIsScannedToOpenTheTeam() throws Exception {
        Host.login(owner.strPhone, "secret1");
        Intent intent = new Intent(Host.app(), VerifyQrcodeActivity.class);
        intent.putExtra("title", "扫码推广");
        intent.putExtra("number", team.strTeamNumber);
        Activity qr = Host.start(intent);
        assertEquals("团队编号：" + team.strTeamNumber, Host.text(qr, R.id.verify_qrcode_number));
        ImageView image = (ImageView) qr.findViewById(R.id.verify_qrcode_img);
        idle();
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();

        // A different user scans the owner's code, so the detail screen is reached as someone
        // outside the team.
        loggedIn("扫码新人");
        Activity scanner = scanner(0);
        show(scanner, code);
        assertEquals("扫描成功！正在请求", Host.text(scanner, R.id.capture_scan_result));
        Activity detail = Host.next();
        assertEquals(VerifyGroupDetailActivity.class, detail.getClass());
        // The detail screen fills in its data asynchronously, so the team number is polled for
        // before the title is checked.
        Wait.until(() -> Host.text(detail, R.id.verify_group_detail_group_code_value).equals(team.strTeamNumber));
        assertEquals("扫码推广", Host.text(detail, R.id.verify_group_detail_info_title));
    }

    @Test
    public void theScannerRefusesACodeWithoutTeamAndVerifyingWithoutASpread() throws Exception {
        loggedIn("扫码路人");
        Activity scanner = scanner(0);
        // The JSON carries a title but no team number, so the scanner shows a toast and starts no
        // screen.
        show(scanner, qr(new JSONObject().put("team_title", "无编号").toString()));
        assertEquals("数据不合法，请重试！", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(Host.app()).peekNextStartedActivity() == null);

        // This user has no team, so tapping verify mode only shows a toast and leaves the spread
        // title bar hidden.
        scanner.findViewById(R.id.verify_qrcode_scan_verify_content).performClick();
        assertEquals("请先加入团队，然后再扫码核销", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.findViewById(R.id.verify_qrcode_scan_title_content).isShown());
    }

    @Test
    public void aCustomerCodeIsCheckedAndConfirmedForTheChosenSpread() throws Exception {
        // A second spread with its own team of the owner and an unused customer code worth 7; the
        // scanner opens on the first spread, so its title is awaited before switching.
        Spread other = Store.addSpread("扫码推广乙");
        Team otherTeam = Store.addTeam(other.iSpreadId, owner.iUserId);
        Record record = Store.addRecord(other.iSpreadId, "955001", "顾客戊", 7);
        Host.login(owner.strPhone, "secret1");
        Activity scanner = scanner(0);
        Wait.until(() -> Host.text(scanner, R.id.verify_qrcode_scan_title).equals("扫码推广"));

        scanner.findViewById(R.id.verify_qrcode_scan_switch).performClick();
        // The intent is peeked before Host.next so it can be passed to receiveResult, which
        // delivers the chooser's result as the system would when the chooser finishes.
        Intent started = shadowOf(Host.app()).peekNextStartedActivity();
        Activity choose = Host.next();
        assertEquals(VerifyMySpreadListActivity.class, choose.getClass());
        ListView list = (ListView) choose.findViewById(R.id.main_app_fragment_list_content);
        // There is one row per spread that has a team of the owner; row 1 is the second spread,
        // whose title the scanner then shows.
        Wait.until(() -> Host.rows(list).size() == 2);
        Host.row(list, 1).performClick();
        assertTrue(choose.isFinishing());
        shadowOf(scanner).receiveResult(started, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("扫码推广乙", Host.text(scanner, R.id.verify_qrcode_scan_title));

        scanner.findViewById(R.id.verify_qrcode_scan_verify_content).performClick();
        assertTrue(scanner.findViewById(R.id.verify_qrcode_scan_title_content).isShown());
        String strCode = new JSONObject().put("code", "955001").put("spread_id", other.iSpreadId)
                .put("spread_title", "扫码推广乙").put("spread_icon", "").toString();
        // The code names the customer code and its spread, and the check dialog shows them with
        // the owner as verifier and the state as available.
        show(scanner, qr(strCode));
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("扫码推广乙", ((TextView) dialog.findViewById(R.id.custom_verify_check_title)).getText().toString());
        assertEquals("955001", ((TextView) dialog.findViewById(R.id.custom_verify_check_code_value)).getText().toString());
        assertEquals("团长", ((TextView) dialog.findViewById(R.id.custom_verify_check_person_value)).getText().toString());
        assertEquals("可用", ((TextView) dialog.findViewById(R.id.custom_verify_check_state_value)).getText().toString());
        dialog.findViewById(R.id.custom_verify_check_btn).performClick();
        Wait.until(() -> !dialog.isShowing());
        assertEquals("核销成功", ShadowToast.getTextOfLatestToast());
        // Confirming writes the owner and the second spread's team number onto the stored record
        // object itself.
        assertEquals(owner.iUserId, record.iUserId);
        assertEquals(otherTeam.strTeamNumber, record.strTeamNumber);

        // Rescanning the same code opens a new dialog that shows it as used, with its confirm
        // button disabled.
        show(scanner, qr(strCode));
        Wait.until(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog used = ShadowDialog.getLatestDialog();
        assertEquals("已使用", ((TextView) used.findViewById(R.id.custom_verify_check_state_value)).getText().toString());
        assertFalse(used.findViewById(R.id.custom_verify_check_btn).isEnabled());
    }
}
