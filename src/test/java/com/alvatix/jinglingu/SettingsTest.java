/*
 * Robolectric tests drive the settings screen, the withdrawal details, Alipay binding, the trade
 * password and the two-step phone change against the in-process backend from Harness. Each test
 * edits the backend store and route objects directly to set up state, then reads them back to
 * check what the screens did. Each test logs a user in, starts an activity, taps views by id and
 * follows the started intent to the next screen. It then checks text, toasts, preferences and
 * whether the screen is finishing. The store user object is what the screens see, so changing a
 * field such as userLevel before starting an activity changes that activity's behaviour.
 */
package com.alvatix.jinglingu;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.PopupWindow;

import com.alvatix.jinglingu.activity.ChangePhoneTwo;
import com.alvatix.jinglingu.activity.login.AgreementActivity;
import com.alvatix.jinglingu.activity.login.LoginActivity;
import com.alvatix.jinglingu.activity.mine.ChangePhoneOne;
import com.alvatix.jinglingu.activity.mine.PersonalDataActivity;
import com.alvatix.jinglingu.activity.mine.set.AboutUsActivity;
import com.alvatix.jinglingu.activity.mine.set.BindAlipayActivity;
import com.alvatix.jinglingu.activity.mine.set.PresentDataActivity;
import com.alvatix.jinglingu.activity.mine.set.SetDealPwdActivity;
import com.alvatix.jinglingu.activity.mine.set.SettingActivity;
import com.alvatix.jinglingu.activity.mine.wallet.ChoiceBankActivity;
import com.alvatix.jinglingu.entity.BankInfoBean;
import com.alvatix.jinglingu.utils.MySharedPreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Store;
import backend.WalletRoutes;

import static com.alvatix.jinglingu.AccountTest.text;
import static com.alvatix.jinglingu.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and the screens it opens: withdrawal details, Alipay, trade password; and the phone change. */
public class SettingsTest extends Harness {
    /**
     * The Robolectric application is the context for the preference writes and for the shadows
     * that grant permissions, register a dialer and report the latest popup window.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsShowsMaskedPhoneDialsServiceOpensPagesAndLogsOut() {
        Store.User user = loggedIn("13800000005");
        // The phone and nickname are written to preferences with known values, so the masked
        // number can be checked and logout can be shown to clear nickName.
        MySharedPreference.save("phoneNum", "13800000005", app);
        MySharedPreference.save("nickName", "林友", app);
        // The service number set on the store decides the tel: URI that the dial row has to
        // produce.
        store.servicePhone = "400-600-7000";
        // A freshly logged-in user has no card or Alipay account, so the binding label starts as
        // unbound.
        assertEquals("未绑定", text(start(SettingActivity.class), R.id.tv_bind));
        // a bound bank card counts as bound too
        WalletRoutes.BankBind card = new WalletRoutes.BankBind();
        card.userId = user.id;
        backend.wallet.bankBinds.add(card);
        // A new SettingActivity is started because the first one read the binding state before the
        // card existed.
        SettingActivity set = start(SettingActivity.class);
        // Masking keeps the first three and last four digits, so 13800000005 shows as 138****0005.
        assertEquals("138****0005", text(set, R.id.tv_mobile));
        assertEquals("已绑定", text(set, R.id.tv_bind));
        // The withdrawal details screen counts the bank card as bound as well.
        assertEquals("已绑定", text(start(PresentDataActivity.class), R.id.tv_yl));

        // The CALL_PHONE permission and a dialer activity with an ACTION_DIAL filter in the
        // default category on the tel scheme give the dial row a target to resolve to.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        ComponentName dialer = new ComponentName("dialer", "dialer.Dial");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, filter);
        click(set, R.id.rl_3);
        Intent dial = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-600-7000", dial.getDataString());

        // The about and agreement rows are checked only by the title each opened page shows.
        click(set, R.id.rl_4);
        assertEquals("关于我们", text(follow(set, AboutUsActivity.class), R.id.tv_title));
        click(set, R.id.rl_5);
        assertEquals("用户协议", text(follow(set, AgreementActivity.class), R.id.tv_title));

        // Logout asks for confirmation. Cancel must keep the token and start nothing. Confirm
        // clears token and nickName to empty strings, finishes settings and opens login.
        click(set, R.id.btn_login_out);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        // The token still holds the value that login stored for this phone, so cancel changed
        // nothing.
        assertEquals("token-13800000005", pref("token"));
        assertNull(shadowOf(set).getNextStartedActivity());
        click(set, R.id.btn_login_out);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals("", pref("token"));
        assertEquals("", pref("nickName"));
        assertTrue(set.isFinishing());
        follow(set, LoginActivity.class);
    }

    @Test
    public void withdrawalDetailsAskForVerificationThenOpenAlipayAndBankChoice() {
        Store.User user = loggedIn("13800000005");
        // Level 1 is below what the payout rows accept, so both rows only toast the verification
        // prompt and start no activity.
        user.userLevel = 1;
        SettingActivity set = start(SettingActivity.class);
        click(set, R.id.rl_1);
        PresentDataActivity details = follow(set, PresentDataActivity.class);
        click(details, R.id.ll_alipay);
        assertEquals("请先个人认证", toast());
        click(details, R.id.ll_yl);
        assertEquals("请先个人认证", toast());
        assertNull(shadowOf(details).getNextStartedActivity());

        // Level 2 is accepted, and the details screen is restarted so that it runs with the raised
        // level.
        user.userLevel = 2;
        details = start(PresentDataActivity.class);
        click(details, R.id.ll_yl);
        // The bank row starts ChoiceBankActivity for a result with request code 1000. Returning
        // RESULT_OK with a bankInfo extra is enough to turn the bank label to bound.
        ShadowActivity.IntentForResult choice = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(ChoiceBankActivity.class.getName(), choice.intent.getComponent().getClassName());
        assertEquals(1000, choice.requestCode);
        shadowOf(details).receiveResult(choice.intent, Activity.RESULT_OK,
                new Intent().putExtra("bankInfo", new BankInfoBean.RowsBean()));
        assertEquals("已绑定", text(details, R.id.tv_yl));
        click(details, R.id.ll_alipay);
        follow(details, BindAlipayActivity.class);
    }

    @Test
    public void alipayIsBoundUnderTheVerifiedNameAndThenShowsBound() {
        Store.User user = loggedIn("13800000005");
        user.userLevel = 2;
        // The verified name on the store user is prefilled into the binding form's name field.
        user.name = "张三";
        PresentDataActivity details = start(PresentDataActivity.class);
        assertEquals("未绑定", text(details, R.id.tv_alipay));
        click(details, R.id.ll_alipay);
        BindAlipayActivity bind = follow(details, BindAlipayActivity.class);
        assertEquals("张三", text(bind, R.id.et_name));
        // Confirming with an empty account is refused with a toast asking for the Alipay account.
        click(bind, R.id.tv_sure);
        assertEquals("请输入您的支付宝账号", toast());
        type(bind, R.id.et_account, "zhangsan@example.com");
        // A successful bind writes the account onto the store user and finishes the form.
        click(bind, R.id.tv_sure);
        assertEquals("绑定成功", toast());
        assertTrue(bind.isFinishing());
        assertEquals("zhangsan@example.com", user.alipay);

        // Both screens count an Alipay account as bound, so settings shows bound here even though
        // no bank card exists.
        assertEquals("已绑定", text(start(PresentDataActivity.class), R.id.tv_alipay));
        assertEquals("已绑定", text(start(SettingActivity.class), R.id.tv_bind));
    }

    @Test
    public void tradePasswordIsSetThenChangedWithTheOldOne() {
        Store.User user = loggedIn("13800000005");
        SettingActivity set = start(SettingActivity.class);
        click(set, R.id.rl_2);
        SetDealPwdActivity pwd = follow(set, SetDealPwdActivity.class);
        // A new user has no trade password, so the old-password row ll_deal is hidden and the
        // first label asks for a password.
        assertEquals(View.GONE, pwd.findViewById(R.id.ll_deal).getVisibility());
        assertEquals("输入密码", text(pwd, R.id.tv_1));
        type(pwd, R.id.et_new_pwd, "123456");
        type(pwd, R.id.et_sure_pwd, "123456");
        click(pwd, R.id.tv_sure);
        assertEquals("设置成功", toast());
        assertTrue(pwd.isFinishing());
        // Setting the password stores status 1 both in preferences and on the store user. The next
        // start reads that status and shows the old-password row with a new-password label.
        assertEquals("1", pref("tranPwdStatus"));
        assertEquals("1", user.tranPwdStatus);

        pwd = start(SetDealPwdActivity.class);
        assertEquals(View.VISIBLE, pwd.findViewById(R.id.ll_deal).getVisibility());
        assertEquals("新密码", text(pwd, R.id.tv_1));
        type(pwd, R.id.et_deal_pwd, "654321");
        type(pwd, R.id.et_new_pwd, "112233");
        type(pwd, R.id.et_sure_pwd, "112233");
        click(pwd, R.id.tv_sure);
        // A wrong old password is refused and keeps the screen open.
        assertEquals("原交易密码错误", toast());
        assertFalse(pwd.isFinishing());
        // Only the old-password field is retyped, because the new and confirm fields still hold
        // 112233 from before.
        type(pwd, R.id.et_deal_pwd, "123456");
        click(pwd, R.id.tv_sure);
        assertEquals("修改成功", toast());
        assertEquals("112233", user.tranPwd);
    }

    @Test
    public void tradePasswordOfWrongLengthEmptyOrMismatchedIsRefused() {
        loggedIn("13800000005");
        SetDealPwdActivity pwd = start(SetDealPwdActivity.class);
        // Each case holds new password, confirmation and expected toast: both empty, five digits,
        // a five-digit confirmation, and a mismatch. The third case shows the length rule is
        // checked before equality.
        String[][] cases = {{"", "", "请输入您的交易密码"}, {"12345", "12345", "请输入6位数字交易密码"},
                {"123456", "12345", "请输入6位数字交易密码"}, {"123456", "123457", "您两次输入的密码不一致"}};
        for (String[] c : cases) {
            type(pwd, R.id.et_new_pwd, c[0]);
            type(pwd, R.id.et_sure_pwd, c[1]);
            click(pwd, R.id.tv_sure);
            assertEquals(c[2], toast());
        }
        // No recorded backend call means every refusal is decided on the client.
        assertTrue(backend.calls.isEmpty());
    }

    @Test
    public void phoneIsChangedInTwoStepsAndTheNewNumberLogsIn() {
        Store.User user = loggedIn("13800000005");
        PersonalDataActivity data = start(PersonalDataActivity.class);
        click(data, R.id.rl_phone);
        ChangePhoneOne one = follow(data, ChangePhoneOne.class);
        // Step one verifies the current number by SMS before a new one can be entered.
        type(one, R.id.ed_phone, "13800000005");
        click(one, R.id.tv_send);
        assertEquals("发送成功", toast());
        // A code that does not match the one sent is refused with a toast.
        type(one, R.id.ed_code, "x");
        click(one, R.id.btn);
        assertEquals("验证码错误", toast());
        // Sent codes are kept in store.smsCodes under a prefix plus the phone; step one uses the
        // mobile4 key and step two the mobile5 key.
        type(one, R.id.ed_code, store.smsCodes.get("mobile4:13800000005"));
        click(one, R.id.btn);
        // Step one starts step two for a result with request code 11. Robolectric records started
        // activities but does not launch them, so the test starts ChangePhoneTwo itself from that
        // intent.
        ShadowActivity.IntentForResult step = shadowOf(one).getNextStartedActivityForResult();
        assertEquals(11, step.requestCode);
        ChangePhoneTwo two = start(ChangePhoneTwo.class, step.intent);

        type(two, R.id.ed_phone, "13900000006");
        click(two, R.id.tv_send);
        assertEquals("发送成功", toast());
        type(two, R.id.ed_code, store.smsCodes.get("mobile5:13900000006"));
        click(two, R.id.btn);
        // Step two confirms through a popup window. Its button finishes step two with RESULT_OK,
        // and passing that result back to step one finishes step one too.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn).performClick();
        assertTrue(two.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(two).getResultCode());
        shadowOf(one).receiveResult(step.intent, Activity.RESULT_OK, shadowOf(two).getResultIntent());
        assertTrue(one.isFinishing());
        assertEquals("13900000006", user.mobile);

        // Logging in with the new number and password 123456 shows the change took effect. The 500
        // ms pass lets the delayed move to MainActivity run.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_phone, "13900000006");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        pass(Duration.ofMillis(500));
        follow(login, MainActivity.class);
    }
}
