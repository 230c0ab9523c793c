package com.alvatix.jinglingu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.MySharedPreference;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import backend.Backend;
import backend.Store;
import okhttp3.Dispatcher;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens under Robolectric against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected Backend backend;
    protected Store store;

    @Before
    public void startBackend() {
        backend = Backend.get();
        backend.reset();
        store = backend.store;
        // a fresh process: no tap has been made yet, and FileProvider knows no roots of an earlier test's dirs
        try {
            Field lastClickTime = ButtonUtils.class.getDeclaredField("lastClickTime");
            lastClickTime.setAccessible(true);
            lastClickTime.setLong(null, Long.MIN_VALUE / 2);
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A user of the stand-in, logged in on this device. */
    protected Store.User loggedIn(String mobile) {
        Store.User user = store.addUser(mobile, "123456");
        user.token = "token-" + mobile;
        MySharedPreference.save("token", user.token, RuntimeEnvironment.getApplication());
        return user;
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        await();
        return controller.get();
    }

    /** Opens the screen that activity started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity activity, Class<T> type) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + next);
        }
        return start(type, next);
    }

    /** Waits until every request has been answered and the main thread has run what followed. */
    protected void await() {
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0) {
                quiet++;
            } else {
                quiet = 0;
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Lets time pass on the main thread (timers, delayed posts), then waits for the requests it led to. */
    protected void pass(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        await();
    }

    /** A tap, after the pause ButtonUtils asks between taps. */
    protected void click(View view) {
        pass(Duration.ofMillis(600));
        if (!view.performClick()) {
            throw new AssertionError("nothing handles a tap on " + view);
        }
        await();
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String pref(String key) {
        return MySharedPreference.get(key, "", RuntimeEnvironment.getApplication());
    }

    /** The content of the popup window shown last, which still shows. */
    protected static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (!popup.isShowing()) {
            throw new AssertionError("the latest popup window is closed");
        }
        return popup.getContentView();
    }

    /** A pull-to-refresh, handed to the listener the screen gave the SwipeRefreshLayout. */
    protected void pull(SwipeRefreshLayout srl) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        await();
    }

    /**
     * Scrolls the list R.id.rv to its top, then to its end, where the footer asks for the next page
     * (again, after a failed load); answers the items then shown, footer included. Rows are bound
     * anew each time they show, as after a long scroll.
     */
    protected int scrollToEnd(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.rv);
        rv.setItemViewCacheSize(0);
        rv.scrollToPosition(0);
        pass(Duration.ofMillis(50));
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        pass(Duration.ofMillis(100));
        return rv.getAdapter().getItemCount();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
