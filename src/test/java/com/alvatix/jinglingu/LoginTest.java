/*
 * Drives the login screen against the fake backend. typed() opens the screen and fills both
 * fields, and each test then clicks login or sends back keys. Tests check toasts, saved
 * preferences, the next screen and whether the screen finishes. Users are added to the shared
 * store before the screen opens.
 */
package com.alvatix.jinglingu;

import android.view.KeyEvent;
import android.widget.EditText;

import com.alvatix.jinglingu.activity.login.LoginActivity;

import org.junit.Test;

import java.time.Duration;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends Harness {

    /**
     * Opens a new login screen and fills the phone and password fields without submitting, so the
     * caller decides when to click.
     */
    private LoginActivity typed(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        return login;
    }

    @Test
    public void goodPasswordStoresTokenAndProfileAndOpensMain() {
        Store.User user = store.addUser("13800000002", "secret1");
        user.treeNum = 7;
        user.idcardStatus = 3;
        LoginActivity login = typed("13800000002", "secret1");
        click(login, R.id.btn_login);
        // Preferences are read only after 500 ms of simulated time. Numbers from the profile are
        // saved as strings, so treeNum 7 becomes "7".
        pass(Duration.ofMillis(500));
        assertEquals(user.token, pref("token"));
        assertEquals("7", pref("treeNum"));
        assertEquals("3", pref("idcardStatus"));
        assertEquals("13800000002", pref("phoneNum"));
        follow(login, MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void inputChecksToastInOrderAndSendNothing() {
        // Each click fixes one more field, so the toasts come in check order: empty phone, then a
        // 7-digit phone, then a valid phone with an empty password. None of these clicks may reach
        // the backend.
        LoginActivity login = typed("", "");
        click(login, R.id.btn_login);
        assertEquals("请输入手机号", toast());
        ((EditText) login.findViewById(R.id.et_phone)).setText("1380000");
        click(login, R.id.btn_login);
        assertEquals("手机号格式错误", toast());
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000002");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", toast());
        assertTrue(backend.calls.isEmpty());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        store.addUser("13800000002", "secret1");
        LoginActivity login = typed("13800000002", "wrong");
        click(login, R.id.btn_login);
        assertEquals("手机号或密码错误", toast());
        // A refused login leaves the token preference empty and the screen open.
        assertEquals("", pref("token"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        LoginActivity login = start(LoginActivity.class);
        // Both back presses are sent with no simulated time in between, which keeps the second
        // inside the two-second window.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", toast());
        assertFalse(login.isFinishing());
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
    }
}
