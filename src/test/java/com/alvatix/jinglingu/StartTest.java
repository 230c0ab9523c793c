/*
 * Robolectric tests check the splash screen's timed routing: with no stored login it opens
 * LoginActivity after three seconds and finishes, and with a stored token it opens MainActivity.
 */
package com.alvatix.jinglingu;

import com.alvatix.jinglingu.activity.login.LoginActivity;
import com.alvatix.jinglingu.utils.MySharedPreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends Harness {

    @Test
    public void splashOpensLoginWithoutTokenAfterThreeSeconds() {
        StartActivity splash = start(StartActivity.class);
        // At 2.9 seconds nothing has started yet; another 0.2 seconds crosses the three-second
        // delay.
        pass(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        pass(Duration.ofMillis(200));
        follow(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensMainWithStoredToken() {
        loggedIn("13800000001");
        // idcardStatus 3 is stored along with the login, and the main screen opened is then
        // checked to stay open.
        MySharedPreference.save("idcardStatus", "3", RuntimeEnvironment.getApplication());
        StartActivity splash = start(StartActivity.class);
        pass(Duration.ofSeconds(3));
        MainActivity main = follow(splash, MainActivity.class);
        assertFalse(main.isFinishing());
    }
}
