/*
 * Drives the app under Robolectric for the tests. It logs in or resets to a guest through the
 * app's own task, cache and statics, starts activities from intents, follows the chain of
 * activities the app launches, and reads back the texts of views and list rows. settle and next
 * use ShadowApplication's queue of started intents, which fills whenever the app calls
 * startActivity. Each intent is taken off that queue once and started by building the activity it
 * names.
 */
package com.oblevik.yqtui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.auth.task.LoginAsyncTask;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.utils.SecurityUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Store;
import backend.User;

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
        // A one-element array lets the lambda record the result code, because a captured local has
        // to be effectively final.
        final int[] iCode = {0};
        // the task holds its listener weakly: keep it here until the answer came
        loginListener = (iResultCode, strMessage) -> iCode[0] = iResultCode;
        new LoginAsyncTask(loginListener, strPhone, strPassword).execute();
        // A result code of 0 means no answer yet. Any nonzero code ends the wait, and only 1
        // counts as success.
        Wait.until(() -> iCode[0] != 0);
        loginListener = null;
        if (iCode[0] != 1) {
            throw new AssertionError("log-in refused: " + iCode[0]);
        }
        BasicCache cache = BasicCache.getInstance(app());
        cache.WriteSharedPreferences("CACHE_USER_MOBILE", strPhone);
        // The cached password goes through SecurityUtil.encrypt, the same Base64 form the start
        // screen expects to read back.
        cache.WriteSharedPreferences("CACHE_USER_PASSWORD", SecurityUtil.encrypt(strPassword.getBytes()));
    }

    /** A guest: no user in the app's statics, no session, no cached log-in (the cache outlives each test's app). */
    public static void guest() {
        // Clearing the statics and blanking both cache keys is needed because the cache and the
        // statics survive from one test to the next.
        UserInfoDataStruct.getInstance().logout();
        yqtuiApplication.strUserSession = null;
        BasicCache cache = BasicCache.getInstance(app());
        cache.WriteSharedPreferences("CACHE_USER_MOBILE", "");
        cache.WriteSharedPreferences("CACHE_USER_PASSWORD", "");
    }

    /** A new user of the stand-in (password "secret1"), logged in. */
    public static User loggedIn(String strNick) {
        User user = Store.addUser(Store.newPhone(), "secret1", strNick);
        login(user.strPhone, "secret1");
        return user;
    }

    /** Starts the manifest's launcher activity. */
    public static Activity launch() {
        // The launch intent comes from the package manager, so this follows whatever activity the
        // manifest marks as the launcher.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Starts the activity that an intent names, with its extras. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs the activity through create, start, postCreate, resume and visible, so
            // the returned activity is fully shown.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next activity that the app starts, and starts it. */
    public static Activity next() {
        ShadowApplication shadowApp = shadowOf(app());
        // Polls until the app has queued a startActivity call. The intent stays queued until
        // getNextStartedActivity removes it.
        Wait.until(() -> shadowApp.peekNextStartedActivity() != null);
        return start(shadowApp.getNextStartedActivity());
    }

    /** Follows the screens the app starts until one stays for two seconds, and returns that one. */
    public static Activity settle(Activity activity) {
        ShadowApplication shadowApp = shadowOf(app());
        while (true) {
            // The two-second window restarts after each activity followed, so settle returns only
            // after two quiet seconds of real time on the last screen.
            long lEnd = System.currentTimeMillis() + 2000;
            while (shadowApp.peekNextStartedActivity() == null && System.currentTimeMillis() < lEnd) {
                // Each pass moves the main looper's clock forward 50 ms and sleeps 20 ms of real
                // time, so posted delays such as a splash timer run while background threads get
                // time too.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                sleep();
            }
            Intent intent = shadowApp.getNextStartedActivity();
            // When the window ends with no intent, or with one that names no component, the
            // current activity is the settled one.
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

    /** Lets half a second of the main looper's time pass. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The spread tab's home list as the main screen shows it, once its rows are in. */
    public static ListView homeList() {
        Activity main = settle(launch());
        ListView list = (ListView) main.findViewById(R.id.main_app_fragment_list_content);
        // Waits until the list has more rows than the spread modules, which here marks that the
        // spread rows have loaded as well.
        Wait.until(() -> rows(list).size() > Store.modules("spread").size());
        return list;
    }

    /** The list's footer (XListView's load-more row). */
    public static View footer(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The load-more row is the adapter's last position. It is built fresh from the adapter
        // rather than taken from the visible children.
        return adapter.getView(adapter.getCount() - 1, null, list);
    }

    /**
     * A pull on the list: the spinner shows and, once let go, the layout's refresh listener runs.
     * Robolectric does not play the spinner's view animation that calls the listener, so the host
     * calls it as that animation's end would.
     */
    public static void pullDown(SwipeRefreshLayout sr) {
        try {
            // mListener is a private field, so it is read by reflection. Renaming that field in
            // the support library would make this throw AssertionError.
            Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            sr.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) field.get(sr)).onRefresh();
        } catch (ReflectiveOperationException e) {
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
        // The range skips header positions at the start and footer positions at the end. Each row
        // is built fresh with a null convertView, so rows scrolled out of view are included.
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
        // A visible row is taken from the list's children, which are indexed from the first
        // visible position. A row off screen is built by the adapter instead.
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
        // An INVISIBLE or GONE view is skipped along with all its children, so hidden panels add
        // no text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The walk is depth-first and in order. Texts are trimmed, and empty ones are dropped.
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
