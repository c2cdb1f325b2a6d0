/*
 * Polls a condition and idles Robolectric's main looper between checks so posted results can land,
 * failing with an AssertionError after 30 seconds.
 */
package com.oblevik.yqtui;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Lets the app's AsyncTasks finish: idles the main looper until a condition holds, for 30 s at most. */
public final class Wait {

    private Wait() {
    }

    public static void until(Callable<Boolean> condition) {
        long lEnd = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > lEnd) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // Rethrown unchanged so the timeout message is not wrapped by the catch below.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // A last idle runs callbacks posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
