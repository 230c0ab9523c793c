/*
 * Robolectric tests follow a purchase from the home tab through the product page and the buy popup
 * that creates an order. They go on to the payment screen with balance, Alipay and WeChat, and end
 * at the success screen. The helpers build the state each screen expects. buyer makes a verified
 * user with a balance and a trade password in both the store and preferences. order puts an unpaid
 * order at the head of the backend list, and payScreen launches PayOnlineActivity with the extras
 * the product page would pass. Answers that arrive from payment threads are waited for by polling
 * the main looper. WeChat replies are replayed through the SDK's own message channel into
 * WXPayEntryActivity.
 */
package com.alvatix.jinglingu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvatix.jinglingu.activity.mine.deal.DealDetailActivity;
import com.alvatix.jinglingu.activity.mine.deal.EntrustActivity;
import com.alvatix.jinglingu.activity.mine.deal.HistoryDealActivity;
import com.alvatix.jinglingu.activity.mine.deal.PayOnlineActivity;
import com.alvatix.jinglingu.activity.mine.set.SetDealPwdActivity;
import com.alvatix.jinglingu.activity.mine.wallet.RechargeSuccessActivity;
import com.alvatix.jinglingu.config.RequestApi;
import com.alvatix.jinglingu.utils.MySharedPreference;
import com.alvatix.jinglingu.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;

import backend.Store;
import backend.TradeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's buy, the product page, the order, paying (balance, Alipay, WeChat) and the success screen. */
public class TradeBuyTest extends Harness {

    /**
     * The screens read preferences such as userLevel, tranPwdStatus and WXPay, so tests can switch
     * a value here without touching the store.
     */
    private static void pref(String key, String value) {
        MySharedPreference.save(key, value, RuntimeEnvironment.getApplication());
    }


    /** A verified buyer with a balance and a trade password. */
    private Store.User buyer(String balance) {
        Store.User user = loggedIn("13800000011");
        user.userLevel = 2;
        // The balance is parsed from a string, and BigDecimal equality also compares scale. A
        // balance of 100 minus 39.00 is therefore asserted as 61.00, and an untouched 30 as 30.
        user.moneyBalance = new BigDecimal(balance);
        user.tranPwd = "123456";
        user.tranPwdStatus = "1";
        // Level and password status also go into preferences, because the tests below change the
        // preference alone to alter what a screen sees.
        pref("userLevel", "2");
        pref("tranPwdStatus", "1");
        return user;
    }

    /** An unpaid order of user, as /commodityOrder/create leaves it. */
    private TradeRoutes.Order order(Store.User user, String price, int num) {
        TradeRoutes.Order order = new TradeRoutes.Order();
        // Ids start at 100 and grow with the list size, and the order number appends the id to a
        // fixed digit prefix.
        order.id = 100 + backend.trade.orders.size();
        order.orderNo = "20260101120000" + order.id;
        order.price = new BigDecimal(price);
        order.num = num;
        // The total is price times quantity, for example 12.50 × 3 = 37.50.
        order.totalPrice = order.price.multiply(BigDecimal.valueOf(num));
        order.userId = user.id;
        // Inserting at index 0 keeps the newest order first, which is where the buy test reads the
        // order it created.
        backend.trade.orders.add(0, order);
        return order;
    }

    /** The payment screen as DealDetailActivity opens it for order. */
    private ActivityController<PayOnlineActivity> payScreen(TradeRoutes.Order order) {
        // Every extra is a string. The screen derives the payable amount from fee and num, so
        // 12.50 and 3 show as ￥ 37.50.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayOnlineActivity.class)
                .putExtra("type", "1").putExtra("fee", order.price.toPlainString()).putExtra("num", "" + order.num)
                .putExtra("id", "" + order.id).putExtra("orderNo", order.orderNo);
        // setup runs create, start and resume; await then lets work the screen queued on start run
        // before the test reads it.
        ActivityController<PayOnlineActivity> controller = Robolectric.buildActivity(PayOnlineActivity.class, intent).setup();
        await();
        return controller;
    }

    /** Chooses a payment method and taps pay. */
    private void pay(PayOnlineActivity pay, int method) {
        // method is the view id of a payment row: ll_1 for Alipay, ll_2 for WeChat and ll_3 for
        // balance, as the tests use them.
        click(pay, method);
        click(pay, R.id.tv_sure_pay);
    }

    /** Types the password on the keypad of the open password dialog. */
    private void typePassword(PayOnlineActivity pay, String password) {
        // The password dialog is a DialogFragment tagged Pay. Each character is mapped to a keypad
        // button named btn_ plus the character and looked up by name, so only digit strings can be
        // typed.
        DialogFragment dialog = (DialogFragment) pay.getSupportFragmentManager().findFragmentByTag("Pay");
        for (char digit : password.toCharArray()) {
            int id = pay.getResources().getIdentifier("btn_" + digit, "id", pay.getPackageName());
            dialog.getDialog().findViewById(id).performClick();
        }
        await();
    }

    /** Runs the main thread until text was toasted (payment apps answer from their own thread). */
    private void awaitToast(String text) {
        // Polls for up to five seconds, idling the main looper each round so results posted by
        // payment threads run, and yielding so those threads can progress. If the text never
        // showed, the final assertion fails and names it.
        long end = System.currentTimeMillis() + 5000;
        while (!ShadowToast.showedToast(text) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("toast " + text, ShadowToast.showedToast(text));
    }

    private static void install(String packageName) {
        // The package is registered with the shadow package manager so that the payment screen's
        // check for an installed app finds it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void homeBuyButtonAndImageOpenProductPage() {
        loggedIn("13800000011");
        // idcardStatus 3 is stored before MainActivity starts, as in the splash test that reaches
        // the main screen.
        pref("idcardStatus", "3");
        MainActivity main = start(MainActivity.class);
        // Both the buy button and the product image on the home tab open the product page.
        click(main, R.id.btn_buy);
        follow(main, DealDetailActivity.class);
        click(main, R.id.iv_img);
        follow(main, DealDetailActivity.class);
    }

    @Test
    public void productPageShowsProductPricePageAndDialsServiceAndOpensHistory() {
        buyer("0");
        DealDetailActivity detail = start(DealDetailActivity.class);
        assertEquals("12.50", text(detail, R.id.tv_price));
        assertEquals("产地：浙江诸暨", text(detail, R.id.tv_place));
        assertEquals("树龄：15年", text(detail, R.id.tv_tree_age));
        // The description web view loads shopmain.html under the H5 base URL.
        assertEquals(RequestApi.BaseH5Url + "shopmain.html", shadowOf((android.webkit.WebView) detail.findViewById(R.id.web)).getLastLoadedUrl());

        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-800-1234"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "com.example.dialer.Dial";
        // The resolve info matches only this exact intent, so the page is expected to dial exactly
        // this service number.
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        click(detail, R.id.ll_call);
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:400-800-1234", started.getDataString());

        click(detail, R.id.tv_history_price);
        follow(detail, HistoryDealActivity.class);
    }

    @Test
    public void buyPopupStepsPriceAndQuantityAndCreatesOrderForPayment() {
        Store.User user = buyer("0");
        // The store user is still level 2, so a refusal after writing 0 to preferences shows that
        // the buy button reads the preference.
        pref("userLevel", "0");
        DealDetailActivity detail = start(DealDetailActivity.class);
        click(detail, R.id.tv_buy);
        assertEquals("当前您还未认证，请先认证", toast());

        pref("userLevel", "2");
        click(detail, R.id.tv_buy);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View card = popup.getContentView();
        assertEquals("12.50", ((EditText) card.findViewById(R.id.et_price)).getText().toString());
        assertEquals("(库存量：10000)", ((TextView) card.findViewById(R.id.tv_have_num)).getText().toString());
        EditText price = card.findViewById(R.id.et_price);
        // A lone dot checks how the step buttons treat input that is not yet a number.
        price.setText(".");
        click(card.findViewById(R.id.ll_a1));   // not yet a number: the tap leaves it
        assertEquals(".", price.getText().toString());
        price.setText("12.50");
        // Starting from 12.50, one ll_a1 tap raises the price by 1.00 and two ll_a2 taps bring the
        // quantity to 3, so the total is 13.50 × 3 = 40.50.
        click(card.findViewById(R.id.ll_a2));
        click(card.findViewById(R.id.ll_a2));
        click(card.findViewById(R.id.ll_a1));
        assertEquals("13.50", ((EditText) card.findViewById(R.id.et_price)).getText().toString());
        assertEquals("3", ((EditText) card.findViewById(R.id.et_number)).getText().toString());
        assertEquals("40.50元", ((TextView) card.findViewById(R.id.tv_all_price)).getText().toString());
        // Confirming closes the popup, creates an unpaid order with status 0 at the head of the
        // list and opens payment for that order id.
        click(card.findViewById(R.id.tv_sure));

        assertFalse(popup.isShowing());
        TradeRoutes.Order order = backend.trade.orders.get(0);
        assertEquals(user.id, order.userId);
        assertEquals(3, order.num);
        assertEquals(0, order.status);
        PayOnlineActivity pay = follow(detail, PayOnlineActivity.class);
        assertEquals("￥ 40.50", text(pay, R.id.tv_payable));
        assertEquals("" + order.id, pay.getIntent().getStringExtra("id"));
    }

    @Test
    public void payScreenCountsDownRefusesNoMethodAndClosesAfterFifteenMinutes() {
        Store.User user = buyer("100");
        PayOnlineActivity pay = payScreen(order(user, "12.50", 3)).get();
        // 12.50 × 3 gives the 37.50 shown.
        assertEquals("￥ 37.50", text(pay, R.id.tv_payable));
        // the first tick comes just after the start, a little under 15:00
        assertEquals("剩余支付时间 14:59", text(pay, R.id.tv_time));
        // Each second of clock time takes one second off the shown time. Fifteen more minutes use
        // it up, and the screen then finishes.
        pass(Duration.ofSeconds(1));
        assertEquals("剩余支付时间 14:58", text(pay, R.id.tv_time));
        // Tapping pay with no method chosen only toasts a prompt to choose one.
        click(pay, R.id.tv_sure_pay);
        assertEquals("请选择支付方式", toast());
        pass(Duration.ofMinutes(15));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void balancePaymentTakesPasswordPaysAndRecordsTheDeal() {
        Store.User user = buyer("100");
        user.treeNum = 2;
        // a seller's open order at a lower price fills first, the platform the rest
        Store.User seller = store.addUser("13800000012", "x");
        TradeRoutes.Delegate sale = new TradeRoutes.Delegate();
        sale.type = 2;
        sale.price = new BigDecimal("12.00");
        sale.num = sale.leftNum = 2;
        sale.userId = seller.id;
        backend.trade.delegates.add(sale);
        // The buyer takes 3 at 13.00. The seller's 2 are filled, so realNum is 2 and the sale
        // status becomes 1, and the platform's stock drops from 10000 to 9999. The buyer pays
        // 39.00, leaving 61.00 and 2 + 3 = 5 trees. The seller's 26.00 equals 2 × 13.00, the
        // buyer's price rather than the 12.00 the seller asked.
        TradeRoutes.Order order = order(user, "13.00", 3);
        PayOnlineActivity pay = payScreen(order).get();
        pay(pay, R.id.ll_3);
        DialogFragment dialog = (DialogFragment) pay.getSupportFragmentManager().findFragmentByTag("Pay");
        // The dialog shows the same 39 total but with one decimal place, unlike the two-place
        // BigDecimal amounts in the store.
        assertEquals("¥ 39.0", ((TextView) dialog.getDialog().findViewById(R.id.tv_content)).getText().toString());
        typePassword(pay, "123456");

        RechargeSuccessActivity success = follow(pay, RechargeSuccessActivity.class);
        assertEquals("支付成功", text(success, R.id.tv_title));
        assertTrue(pay.isFinishing());
        assertEquals(new BigDecimal("61.00"), user.moneyBalance);
        assertEquals(5, user.treeNum);
        assertEquals(1, order.status);
        assertEquals(new BigDecimal("13.00"), store.price);
        assertEquals(9999, backend.trade.platformStock);
        assertEquals(1, sale.status);
        assertEquals(2, sale.realNum);
        assertEquals(new BigDecimal("26.00"), seller.moneyBalance);
        // The first deal has type 1 and carries the buyer's 39.00 total; a second deal has type 2.
        TradeRoutes.Deal deal = backend.trade.deals.get(0);
        assertEquals(1, deal.type);
        assertEquals(new BigDecimal("39.00"), deal.totalPrice);
        assertEquals(2, backend.trade.deals.get(1).type);
    }

    @Test
    public void balancePaymentRefusedWithWrongPasswordTooLittleBalanceOrNoPassword() {
        // A balance of 30 is below the 12.50 × 3 = 37.50 the order costs.
        Store.User user = buyer("30");
        TradeRoutes.Order order = order(user, "12.50", 3);
        PayOnlineActivity pay = payScreen(order).get();
        pay(pay, R.id.ll_3);
        typePassword(pay, "654321");
        assertEquals("交易密码错误", toast());

        // Tapping pay again reopens the password dialog. With the right password the balance check
        // refuses, and the order stays unpaid with the balance unchanged.
        click(pay, R.id.tv_sure_pay);
        typePassword(pay, "123456");
        assertEquals("余额不足", toast());
        assertFalse(pay.isFinishing());
        assertEquals(0, order.status);
        assertEquals(new BigDecimal("30"), user.moneyBalance);

        // With tranPwdStatus 0 in preferences, the pay tap sends the user to set a trade password.
        pref("tranPwdStatus", "0");
        click(pay, R.id.tv_sure_pay);
        follow(pay, SetDealPwdActivity.class);
    }

    @Test
    public void alipayNeedsTheAppAndItsUnpaidAnswerIsAFailure() {
        Store.User user = buyer("0");
        TradeRoutes.Order order = order(user, "12.50", 2);
        PayOnlineActivity pay = payScreen(order).get();
        pay(pay, R.id.ll_1);
        // The Alipay answer is shown from another thread, so awaitToast is used. Without the
        // Alipay package installed, the screen reports that the app is missing.
        awaitToast("您尚未安装支付宝！！");

        // Once the package is installed, the answer is unpaid. The screen reports failure, the
        // order stays at status 0 and no success screen is started.
        install("com.eg.android.AlipayGphone");
        click(pay, R.id.tv_sure_pay);
        awaitToast("支付失败");
        assertEquals(0, order.status);
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void wechatPayWithoutTheAppPaysNothingAndTheSdkAnswerDecides() {
        Store.User user = buyer("0");
        TradeRoutes.Order order = order(user, "12.50", 2);
        ActivityController<PayOnlineActivity> controller = payScreen(order);
        PayOnlineActivity pay = controller.get();
        pay(pay, R.id.ll_2);
        // Without WeChat installed the screen toasts and leaves WXPay at 1. The next resume clears
        // it to an empty string and does not finish.
        assertEquals("您尚未安装微信！！", toast());
        assertEquals("1", pref("WXPay"));
        controller.pause().resume();
        assertEquals("", pref("WXPay"));
        assertFalse(pay.isFinishing());
        assertEquals(0, order.status);

        // WeChat answers through the SDK: cancelled, then paid
        pref("WXPay", "0");
        // A cancelled answer makes the entry activity write WXPay 1, which resume treats as
        // unpaid. ERR_OK writes 0, and the resume after it opens the success screen and finishes
        // payment.
        wechatAnswers(PayResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("1", pref("WXPay"));
        controller.pause().resume();
        assertFalse(pay.isFinishing());
        wechatAnswers(PayResp.ErrCode.ERR_OK);
        assertEquals("0", pref("WXPay"));
        controller.pause().resume();
        follow(pay, RechargeSuccessActivity.class);
        assertTrue(pay.isFinishing());
    }

    /** What the WeChat app sends back after a payment, through the SDK's own channel. */
    private void wechatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // The response is written into a bundle along with the token key. send addresses
        // WXPayEntryActivity in this app with the SDK's send-response content, and returns true
        // when it sent.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        // The send is recorded as a started intent on the shadow application, so the test starts
        // the entry activity with that intent. The entry then finishes once it has handled the
        // answer.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity entry = start(WXPayEntryActivity.class, answer);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void successScreenCountsDownOrWaitsForItsButton() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeSuccessActivity.class);
        // Type pay counts down. After one second the button says two seconds remain, and two more
        // seconds open EntrustActivity and finish the screen.
        RechargeSuccessActivity paid = start(RechargeSuccessActivity.class, new Intent(intent).putExtra("type", "pay"));
        assertEquals("您已支付成功", text(paid, R.id.tv_content));
        pass(Duration.ofSeconds(1));
        assertEquals("2秒后查看委托", text(paid, R.id.tv_tv_back));
        pass(Duration.ofSeconds(2));
        follow(paid, EntrustActivity.class);
        assertTrue(paid.isFinishing());

        // Type sale has no countdown, so five seconds change nothing and only the back button
        // opens EntrustActivity.
        RechargeSuccessActivity sold = start(RechargeSuccessActivity.class, new Intent(intent).putExtra("type", "sale"));
        assertEquals("出售成功", text(sold, R.id.tv_title));
        assertEquals("可在委托管理中查看", text(sold, R.id.tv_tv_back));
        pass(Duration.ofSeconds(5));
        assertFalse(sold.isFinishing());
        click(sold, R.id.btn_back);
        follow(sold, EntrustActivity.class);

        // Type recharge labels the button for the wallet, and the back key finishes the screen
        // with RESULT_OK.
        RechargeSuccessActivity recharged = start(RechargeSuccessActivity.class, new Intent(intent).putExtra("type", "recharge"));
        assertEquals("我的钱包", text(recharged, R.id.btn_back));
        recharged.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(recharged.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recharged).getResultCode());
    }
}
