/*
 * Starts the program the way the README describes: it makes sure the backend server is running,
 * then launches the app's launcher activity and follows the activities it starts until one stays
 * put. It prints the visible texts of that screen in tree order and draws its decor view into
 * target/start-screen.png.
 */
package com.oblevik.yqtui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.StandInServer;

/**
 * The program's start (README: mvn -q test -Dtest=AppLauncher): the backend stand-in, then the app
 * as Android boots it (the manifest's application class, then its launcher activity), run to the
 * screen it lands on. Prints what that screen shows and saves target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StandInServer.ensureStarted();
        // The first settle follows the start from the launcher activity to the screen it lands on.
        // The second settle, after Wait.until, catches any activity started in the meantime.
        Activity screen = Host.settle(Host.launch());
        Wait.until(() -> true);
        Host.settle(screen);

        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String strText : Host.texts(root)) {
            System.out.println("   " + strText);
        }

        // The qualifiers fix the screen at 360 by 640 dp at mdpi, where one dp is one pixel. The
        // native graphics mode makes draw produce real pixels in the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/start-screen.png");
        // The parent directory is created first, so the write also works from a fresh checkout
        // with no target directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }
}
