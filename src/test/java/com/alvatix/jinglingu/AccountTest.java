package com.alvatix.jinglingu;


import com.alvatix.jinglingu.activity.login.AgreementActivity;
import com.alvatix.jinglingu.activity.login.ForgetPwdActivity;
import com.alvatix.jinglingu.activity.login.LoginActivity;
import com.alvatix.jinglingu.activity.login.RegisterActivity;

import org.junit.Test;

import java.time.Duration;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Register, the user agreement and the forgotten password, from the login screen. */
public class AccountTest extends Harness {


    /**
     * Fills both fields and taps login, then lets 500 ms pass so the toast or screen the answer
     * leads to is in place before the caller checks it.
     */
    private void logIn(LoginActivity login, String mobile, String password) {
        type(login, R.id.et_phone, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        pass(Duration.ofMillis(500));
    }

    @Test
    public void registerWithReferrerLinksBothAndTheNewAccountLogsIn() {
        // The referrer: its licenseId is what the new user types as invitation number, and its
        // level 3 and oneAgentId 7 are what the agent links below are expected to follow from.
        Store.User agent = store.addUser("13800000001", "123456");
        agent.userLevel = 3;
        agent.oneAgentId = 7;
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_register);
        RegisterActivity register = follow(login, RegisterActivity.class);
        type(register, R.id.et_phone, "13900000009");
        // Sending a code starts a countdown: the button is disabled and its text begins with
        // "重新获取" until 60 s have passed.
        click(register, R.id.tv_get_code);
        assertEquals("验证码已发送", toast());
        assertFalse(register.findViewById(R.id.tv_get_code).isEnabled());
        assertTrue(text(register, R.id.tv_get_code).startsWith("重新获取"));
        // 60 s of main-thread time run the countdown out, after which the button is enabled again
        // and reads only "重新获取".
        pass(Duration.ofSeconds(60));
        assertEquals("重新获取", text(register, R.id.tv_get_code));
        assertTrue(register.findViewById(R.id.tv_get_code).isEnabled());

        type(register, R.id.et_code, store.smsCodes.get("register:13900000009"));
        type(register, R.id.et_pwd, "pass99");
        type(register, R.id.et_sure_pwd, "pass99");
        type(register, R.id.et_num, agent.licenseId);
        click(register, R.id.btn_register);
        assertEquals("注册成功", toast());
        assertTrue(register.isFinishing());
        Store.User user = store.userByMobile("13900000009");
        // For this referrer the expected links are: one level up is the agent itself on both the
        // user and agent side, the second user level stays 0, the second agent level takes the
        // referrer's oneAgentId, 7, and the referrer counts one share.
        assertEquals(agent.id, user.oneUserId);
        assertEquals(0, user.twoUserId);
        assertEquals(agent.id, user.oneAgentId);
        assertEquals(7, user.twoAgentId);
        assertEquals(1, agent.shareTotal);
        // The new user gets a licenseId of its own rather than the referrer's.
        assertFalse(user.licenseId.equals(agent.licenseId));

        // The register screen has finished, so the login screen started first is used again.
        logIn(login, "13900000009", "pass99");
        follow(login, MainActivity.class);
    }

    @Test
    public void registerChecksItsFieldsInOrderBeforeSendingAnything() {
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.tv_get_code);
        assertEquals("请输入手机号", toast());
        type(register, R.id.et_phone, "1390000000");
        click(register, R.id.tv_get_code);
        assertEquals("手机号格式错误", toast());
        // The phone is cleared so the register button's checks start from an empty form.
        type(register, R.id.et_phone, "");
        // Each tap of register must show toasts[i], and then fields[i] is set to values[i] so the
        // next tap fails one check later. For example, the 10-digit 1390000000 passes the empty
        // check but fails the format check. The last step, 0 with null, types nothing, because
        // pass99 and pass98 already differ.
        int[] fields = {R.id.et_phone, R.id.et_phone, R.id.et_code, R.id.et_pwd, R.id.et_sure_pwd, 0};
        String[] values = {"1390000000", "13900000009", "123456", "pass99", "pass98", null};
        String[] toasts = {"请输入手机号", "手机号格式错误", "请输入验证码", "请输入密码", "请输入确认密码", "两次密码不一致"};
        for (int i = 0; i < toasts.length; i++) {
            click(register, R.id.btn_register);
            assertEquals(toasts[i], toast());
            if (fields[i] != 0) {
                type(register, fields[i], values[i]);
            }
        }
        assertTrue(backend.calls.isEmpty());
    }

    @Test
    public void standInRefusesWrongCodeUnknownReferrerAndTakenNumber() {
        store.addUser("13800000001", "123456");
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.et_phone, "13800000001");
        click(register, R.id.tv_get_code);
        // A taken number gets no code and no countdown, so the button stays enabled.
        assertEquals("该手机号已注册", toast());
        assertTrue(register.findViewById(R.id.tv_get_code).isEnabled());

        type(register, R.id.et_phone, "13900000009");
        click(register, R.id.tv_get_code);
        String code = store.smsCodes.get("register:13900000009");
        // Any six digits other than the code that was sent; 111111 is used when the sent code
        // happens to be 000000.
        type(register, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.et_pwd, "pass99");
        type(register, R.id.et_sure_pwd, "pass99");
        click(register, R.id.btn_register);
        assertEquals("验证码错误", toast());
        type(register, R.id.et_code, code);
        // With the right code, an invitation number that no user has is refused.
        type(register, R.id.et_num, "999999");
        click(register, R.id.btn_register);
        assertEquals("邀请人不存在", toast());
        // Neither refusal added a user, and the screen stays open.
        assertEquals(1, store.users.size());
        assertFalse(register.isFinishing());
    }

    @Test
    public void registerOpensTheUserAgreement() {
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.rl_agreement);
        assertEquals("用户协议", text(follow(register, AgreementActivity.class), R.id.tv_title));
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        Store.User user = store.addUser("13800000007", "old111");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forget_pwd);
        ForgetPwdActivity forget = follow(login, ForgetPwdActivity.class);
        // An unregistered number gets no code; a registered one gets a code kept under "reset:"
        // plus the mobile.
        type(forget, R.id.et_phone, "13900000009");
        click(forget, R.id.tv_get_code);
        assertEquals("该手机号未注册", toast());
        type(forget, R.id.et_phone, "13800000007");
        click(forget, R.id.tv_get_code);
        assertEquals("验证码已发送", toast());
        assertFalse(forget.findViewById(R.id.tv_get_code).isEnabled());
        type(forget, R.id.et_code, store.smsCodes.get("reset:13800000007"));
        type(forget, R.id.et_new_pwd, "new222");
        type(forget, R.id.et_sure_pwd, "new222");
        click(forget, R.id.btn_reset);
        assertEquals("重置成功", toast());
        assertTrue(forget.isFinishing());

        logIn(login, "13800000007", "old111");
        assertEquals("手机号或密码错误", toast());
        logIn(login, "13800000007", "new222");
        assertEquals("new222", user.password);
        follow(login, MainActivity.class);
    }
}
