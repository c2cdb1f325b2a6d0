/*
 * Tests picking an image, from the device's pictures or a new photo, and opening an app's
 * screenshots full screen. Pictures is registered under MediaStore's authority, so the picker's
 * query gets strPaths back as the DATA column in array order, and its call returns a file Uri for
 * the path it is given. picture writes small files under external storage so that the listed paths
 * exist. openPicker logs a new user in, opens the profile screen and clicks its second row,
 * returning the picker that click starts.
 */
package com.oblevik.yqtui.global;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.app.activity.AppDetailActivity;
import com.oblevik.yqtui.global.activity.GalleryActivity;
import com.oblevik.yqtui.global.activity.ImageSelectPicActivity;
import com.oblevik.yqtui.my.activity.MyDetailInfoActivity;
import com.oblevik.yqtui.services.DownloadServices;
import com.oblevik.yqtui.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import backend.StandInServer;
import backend.Store;
import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking an image from the device's pictures or the camera; an app's screenshots full screen. */
@RunWith(RobolectricTestRunner.class)
public class ImageJobsTest {

    /** The device's pictures as MediaStore lists them, newest first (the phone's side). */
    public static class Pictures extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself; a test sets the paths before
         * registering it.
         */
        static String[] strPaths = new String[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String strSelection, String[] selectionArgs, String strSortOrder) {
            // Ignores the selection and sort order: the rows come out exactly as strPaths lists
            // them.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (String strPath : strPaths) {
                cursor.addRow(new Object[] {strPath});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String strSelection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String strSelection, String[] selectionArgs) {
            return 0;
        }

        /** The media scan that Android asks for when a camera is handed a file to write: the file keeps its own address. */
        @Override
        public Bundle call(String strMethod, String strArg, Bundle extras) {
            Bundle out = new Bundle();
            // Answers every method the same way, wrapping strArg as a file Uri under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(strArg)));
            return out;
        }
    }

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    private static String picture(String strName) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + strName);
        // Creates DCIM if it is missing, since FileOutputStream does not create folders.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Writes four fixed bytes, so the file exists and is not empty.
        out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        out.close();
        return file.getPath();
    }

    /** The profile screen's avatar row opens the picker, as the user taps it. */
    private static Activity openPicker() {
        User user = Store.addUser(Store.newPhone(), "secret1", "换头像");
        Host.login(user.strPhone, "secret1");
        Activity detail = Host.start(new Intent(Host.app(), MyDetailInfoActivity.class));
        ListView rows = (ListView) detail.findViewById(R.id.my_detail_info_content);
        // performItemClick needs a row view, so one is built fresh from the adapter for position
        // 1, which is also passed as the id.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Activity picker = Host.next();
        assertEquals(ImageSelectPicActivity.class, picker.getClass());
        return picker;
    }

    private static void tapCell(GridView grid, int iPosition) {
        // Uses the position as the id as well, so the picker's click handler sees the same number
        // both ways.
        grid.performItemClick(grid.getAdapter().getView(iPosition, null, grid), iPosition, iPosition);
    }

    @Test
    public void aPictureFromTheDeviceOrANewPhotoIsHandedBack() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Pictures.strPaths = new String[] {picture("new.jpg"), picture("old.png")};
        // Registering after the paths are set means the picker's query sees these two files.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);

        Activity picker = openPicker();
        GridView grid = (GridView) picker.findViewById(R.id.image_select_pic_activity_content);
        // The picker fills its grid after it starts, so the adapter is polled for.
        Wait.until(() -> grid.getAdapter() != null);
        // The camera cell, then the pictures.
        assertEquals(3, grid.getAdapter().getCount());
        // Cell 2 is the second picture: with the camera in cell 0, index 2 minus 1 gives
        // strPaths[1].
        tapCell(grid, 2);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Pictures.strPaths[1], shadowOf(picker).getResultIntent().getStringExtra("select"));
        // An int extra "type" of 0 marks a picture taken from the device, as this test expects.
        assertEquals(0, shadowOf(picker).getResultIntent().getIntExtra("type", -1));

        Activity camera = openPicker();
        GridView cameraGrid = (GridView) camera.findViewById(R.id.image_select_pic_activity_content);
        Wait.until(() -> cameraGrid.getAdapter() != null);
        tapCell(cameraGrid, 0);
        // Tapping cell 0 starts a capture for a result; its EXTRA_OUTPUT Uri is where the picker
        // expects the photo.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picker made the photo's folder; the camera saves the photo there and answers without a data address.
        File photo = new File(output.getPath());
        assertTrue(photo.getParentFile().isDirectory());
        new FileOutputStream(photo).close();
        // The empty Intent is the camera's answer without a data address, so the picker must hand
        // back the path it chose itself.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertTrue(camera.isFinishing());
        assertEquals(photo.getPath(), shadowOf(camera).getResultIntent().getStringExtra("select"));
    }

    @Test
    public void withoutExternalStorageThePickerSaysSo() {
        // With storage removed the picker shows a toast and never sets an adapter on its grid.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity picker = openPicker();
        assertEquals("暂无外部存储", ShadowToast.getTextOfLatestToast());
        assertNull(((GridView) picker.findViewById(R.id.image_select_pic_activity_content)).getAdapter());
    }

    @Test
    public void anAppsScreenshotOpensTheScreenshotsFullScreen() {
        // AppDetailActivity binds to DownloadServices, and under Robolectric that binding yields a
        // binder only when one is registered for the component, so the test builds the service and
        // registers the binder its onBind returns.
        shadowOf(Host.app()).setComponentNameAndServiceForBindService(
                new ComponentName(Host.app(), DownloadServices.class),
                Robolectric.buildService(DownloadServices.class).create().get().onBind(new Intent()));
        Activity detail = Host.start(new Intent(Host.app(), AppDetailActivity.class).putExtra("app_id", 1));
        LinearLayout screenshots = (LinearLayout) detail.findViewById(R.id.app_detail_images);
        // The screenshots are added after the app's details come back from the server, so the test
        // waits until both are in place.
        Wait.until(() -> screenshots.getChildCount() == 2);

        // Tapping the second screenshot opens the gallery on that screenshot.
        screenshots.getChildAt(1).performClick();
        Activity gallery = Host.next();
        assertEquals(GalleryActivity.class, gallery.getClass());
        assertEquals(Arrays.asList(Constants.HOST_NAME + "static/app1_s1.png", Constants.HOST_NAME + "static/app1_s2.png"),
                gallery.getIntent().getStringArrayListExtra("photo_url"));
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewer);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens on the tapped screenshot, index 1 here.
        assertEquals(1, pager.getCurrentItem());

        // Tapping a page closes the gallery.
        pager.getChildAt(0).performClick();
        assertTrue(gallery.isFinishing());
    }
}
