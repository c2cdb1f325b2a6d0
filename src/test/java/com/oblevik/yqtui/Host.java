package com.oblevik.yqtui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.auth.task.LoginAsyncTask;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.utils.SecurityUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Robolectric as the phone: starts the app's screens as Android would and reads what they show. */
public final class Host {

    private static INotifyCommon loginListener;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Logs the user in as the log-in screen does: the app's LoginAsyncTask (which keeps the session
     * cookie) and the cached credentials.
     */
    public static void login(String strPhone, String strPassword) {
        final int[] iCode = {0};
        // the task holds its listener weakly: keep it here until the answer came
        loginListener = (iResultCode, strMessage) -> iCode[0] = iResultCode;
        new LoginAsyncTask(loginListener, strPhone, strPassword).execute();
        Wait.until(() -> iCode[0] != 0);
        loginListener = null;
        if (iCode[0] != 1) {
            throw new AssertionError("log-in refused: " + iCode[0]);
        }
        BasicCache cache = BasicCache.getInstance(app());
        cache.WriteSharedPreferences("CACHE_USER_MOBILE", strPhone);
        cache.WriteSharedPreferences("CACHE_USER_PASSWORD", SecurityUtil.encrypt(strPassword.getBytes()));
    }

    /** Starts the manifest's launcher activity. */
    public static Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Starts the activity that an intent names, with its extras. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next activity that the app starts, and starts it. */
    public static Activity next() {
        ShadowApplication shadowApp = shadowOf(app());
        Wait.until(() -> shadowApp.peekNextStartedActivity() != null);
        return start(shadowApp.getNextStartedActivity());
    }

    /** Follows the screens the app starts until one stays for two seconds, and returns that one. */
    public static Activity settle(Activity activity) {
        ShadowApplication shadowApp = shadowOf(app());
        while (true) {
            long lEnd = System.currentTimeMillis() + 2000;
            while (shadowApp.peekNextStartedActivity() == null && System.currentTimeMillis() < lEnd) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                sleep();
            }
            Intent intent = shadowApp.getNextStartedActivity();
            if (intent == null || intent.getComponent() == null) {
                return activity;
            }
            activity = start(intent);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of each row a list shows, built by its adapter (headers and footers left out). */
    public static List<List<String>> rows(ListView list) {
        List<List<String>> lRows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) {
            return lRows;
        }
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            lRows.add(texts(adapter.getView(i, null, list)));
        }
        return lRows;
    }

    /** The text of a TextView of an activity. */
    public static String text(Activity activity, int iId) {
        return ((TextView) activity.findViewById(iId)).getText().toString();
    }

    /** The view of a list's row as the list shows it (headers not counted). */
    public static View row(ListView list, int iRow) {
        int iPosition = iRow + list.getHeaderViewsCount();
        View child = list.getChildAt(iPosition - list.getFirstVisiblePosition());
        return child != null ? child : list.getAdapter().getView(iPosition, null, list);
    }

    /** The texts of the shown TextViews under a view, in order. */
    public static List<String> texts(View view) {
        List<String> lTexts = new ArrayList<>();
        collect(view, lTexts);
        return lTexts;
    }

    private static void collect(View view, List<String> lTexts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String strText = ((TextView) view).getText().toString().trim();
            if (!strText.isEmpty()) {
                lTexts.add(strText);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lTexts);
            }
        }
    }
}
