/*
 * Tests the main screen. Its bottom tabs switch fragments by hiding and showing them, and the home
 * tab shows price and product data. It also covers an unverified user, an expired token, network
 * and server errors, recreation, and destruction while a request is pending. The idcardStatus
 * preference is saved before the screen starts, so the value is in place when it opens. The last
 * test checks the edge swipe that closes screens that do not opt out. Tests that repoint the
 * static RequestApi.BaseUrl restore it in a finally block, because later tests share it.
 */
package com.alvatix.jinglingu;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alvatix.jinglingu.activity.login.LoginActivity;
import com.alvatix.jinglingu.activity.mine.MyMessage;
import com.alvatix.jinglingu.activity.mine.member.InformationAuthActivity;
import com.alvatix.jinglingu.config.RequestApi;
import com.alvatix.jinglingu.fragment.HomeFragment;
import com.alvatix.jinglingu.fragment.MineFragment;
import com.alvatix.jinglingu.fragment.TravelFragment;
import com.alvatix.jinglingu.utils.MySharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MainTest extends Harness {

    /**
     * Saves the cached verification status, then starts the screen. With "1" the verify dialog
     * appears; with "3" it does not.
     */
    private MainActivity main(String idcardStatus) {
        MySharedPreference.save("idcardStatus", idcardStatus, RuntimeEnvironment.getApplication());
        return start(MainActivity.class);
    }

    private Fragment tab(MainActivity main, Class<?> type) {
        // Tab fragments are tagged with their class's canonical name. This returns the instance
        // added for that tab, or null before it is added.
        return main.getSupportFragmentManager().findFragmentByTag(type.getCanonicalName());
    }

    @Test
    public void tabsSwitchByHidingAndShowingAndHomeShowsProductAndPrice() {
        Store.User user = loggedIn("13800000003");
        user.nickName = "林友";
        store.price = new BigDecimal("15.5");
        MainActivity main = main("3");
        // A store price of 15.5 is shown with two decimals, as 15.50.
        assertEquals("15.50", ((TextView) main.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("产地：浙江诸暨", ((TextView) main.findViewById(R.id.tv_address)).getText().toString());

        // lay4 opens the Mine tab. Home is hidden rather than removed, and only the fourth tab's
        // label is selected.
        click(main, R.id.lay4);
        Fragment home = tab(main, HomeFragment.class);
        Fragment mine = tab(main, MineFragment.class);
        assertTrue(home.isHidden());
        assertFalse(mine.isHidden());
        assertTrue(main.findViewById(R.id.tv_04).isSelected());
        assertFalse(main.findViewById(R.id.tv_01).isSelected());
        // The Mine fragment has loaded the profile nickname set on the user above.
        assertEquals("林友", ((TextView) mine.getView().findViewById(R.id.tv_name)).getText().toString());

        click(main, R.id.lay3);
        assertTrue(mine.isHidden());
        assertFalse(tab(main, TravelFragment.class).isHidden());
        click(main, R.id.lay1);
        assertFalse(home.isHidden());
        assertTrue(main.findViewById(R.id.iv_01).isSelected());
    }

    /** Main of a logged-in, verified user, on the Mine tab; the controller drives its lifecycle. */
    private ActivityController<MainActivity> mineTab() {
        // The screen is built through a controller rather than start(), so tests can later
        // recreate or destroy this same activity.
        loggedIn("13800000003");
        MySharedPreference.save("idcardStatus", "3", RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        await();
        click(controller.get(), R.id.lay4);
        return controller;
    }

    @Test
    public void recreatedMainShowsTheSavedTabAndSwitchesBetweenTheSameFragments() {
        ActivityController<MainActivity> controller = mineTab();
        // After recreation the restored Mine fragment stays visible and its tab stays selected,
        // rather than the screen falling back to Home.
        MainActivity main = controller.recreate().get();
        await();
        assertFalse(tab(main, MineFragment.class).isHidden());
        assertTrue(main.findViewById(R.id.tv_04).isSelected());
        assertFalse(main.findViewById(R.id.tv_01).isSelected());

        click(main, R.id.lay1);
        Fragment home = tab(main, HomeFragment.class);
        click(main, R.id.lay4);
        click(main, R.id.lay1);
        // Switching away and back returns the same Home instance, so tab switches after recreation
        // add no duplicate fragment.
        assertSame(home, tab(main, HomeFragment.class));
        assertFalse(home.isHidden());
    }

    @Test
    public void profileRequestFailingAfterMainIsDestroyedIsDropped() throws IOException {
        ActivityController<MainActivity> controller = mineTab();
        String baseUrl = RequestApi.BaseUrl;
        // Port 0 asks for any free port, and the backlog of 10 lets requests connect. They get no
        // answer until accept runs.
        try (ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            RequestApi.BaseUrl = "http://127.0.0.1:" + server.getLocalPort() + "/jinglingu";
            // Pausing, resuming and destroying while BaseUrl points at the silent server leaves
            // requests pending after the activity is gone.
            controller.pause().resume().pause().stop().destroy();
            // the connections break only now, after the screen is gone
            server.setSoTimeout(500);
            try {
                // Each accepted connection is closed at once, which fails its request. A 500 ms
                // wait with no new connection ends the loop through SocketTimeoutException.
                while (true) {
                    server.accept().close();
                }
            } catch (SocketTimeoutException e) {
                // await() runs the failure callbacks for the destroyed screen. The test has no
                // assertion and passes if handling them throws nothing.
                await();
            }
        } finally {
            RequestApi.BaseUrl = baseUrl;
        }
    }

    @Test
    public void unverifiedUserIsAskedToVerify() {
        loggedIn("13800000003");
        MainActivity main = main("1");
        // The latest dialog is the verify prompt, and its confirm button must open
        // InformationAuthActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        follow(main, InformationAuthActivity.class);
    }

    @Test
    public void expiredTokenClearsItAndReturnsToLogin() {
        // The backend knows no user for this token, so opening the Mine tab makes the profile
        // request come back as expired.
        MySharedPreference.save("token", "stale", RuntimeEnvironment.getApplication());
        MainActivity main = main("3");
        click(main, R.id.lay4);
        // The default "x" separates a missing key from a saved empty string: the token is
        // overwritten with "", not left in place.
        assertEquals("", MySharedPreference.get("token", "x", RuntimeEnvironment.getApplication()));
        follow(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void networkErrorReachesOnError() {
        String baseUrl = RequestApi.BaseUrl;
        // Both the price request and the product data request fail against this local address, and
        // each shows its own toast.
        RequestApi.BaseUrl = "http://127.0.0.1:9/jinglingu";
        try {
            main("3");
            assertTrue(ShadowToast.showedToast("获取价格失败"));
            assertTrue(ShadowToast.showedToast("获取香榧数据失败"));
        } finally {
            RequestApi.BaseUrl = baseUrl;
        }
    }

    @Test
    public void failureCodeShowsItsMessage() {
        MySharedPreference.save("idcardStatus", "3", RuntimeEnvironment.getApplication());
        // The route throws ApiError for /now/price, and the screen must toast exactly the message
        // that error carries.
        backend.route("/now/price", r -> {
            throw new backend.Backend.ApiError("暂无报价");
        });
        start(MainActivity.class);
        assertEquals("暂无报价", toast());
    }

    private static void swipe(Activity activity, float fromX, float toX) {
        // Sends a full gesture: down at fromX, a move to toX at 100 ms, then up at toX at 200 ms,
        // with y drifting from 200 to 210.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, toX, 210, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, toX, 210, 0));
    }

    @Test
    public void swipeFromTheLeftEdgeClosesScreensThatDoNotOptOut() {
        loggedIn("13800000003");
        MyMessage messages = start(MyMessage.class);
        int width = messages.getWindow().getDecorView().getWidth();
        // A swipe starting mid-screen leaves the screen open. One starting at x = 2 closes it only
        // if it travels far enough: a quarter of the width is not, nearly the full width is.
        swipe(messages, width / 2f, width - 1);
        assertFalse(messages.isFinishing());
        swipe(messages, 2, width / 4f);
        assertFalse(messages.isFinishing());
        swipe(messages, 2, width - 1);
        assertTrue(messages.isFinishing());

        // LoginActivity opts out, so the same edge swipe leaves it open.
        LoginActivity login = start(LoginActivity.class);
        swipe(login, 2, width - 1);
        assertFalse(login.isFinishing());
    }
}
