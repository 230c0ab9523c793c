/*
 * Drives the wallet screens: the balance page reached from the Mine tab, the recharge screen with
 * its amount grid and three ways to pay, and the bank transfer form and confirmation. It also
 * covers the recharge record list. List rows are read by laying each RecyclerView out at a fixed
 * phone size, and toasts posted from worker threads are waited for by polling. Each recharge is
 * also checked as an order in backend.wallet.orders, next to what the screens show.
 */
package com.alvatix.jinglingu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvatix.jinglingu.activity.mine.wallet.MineWalletActivity;
import com.alvatix.jinglingu.activity.mine.wallet.PutForwardActivity;
import com.alvatix.jinglingu.activity.mine.wallet.RechargeActivity;
import com.alvatix.jinglingu.activity.mine.wallet.RechargeInfoActivity;
import com.alvatix.jinglingu.activity.mine.wallet.RechargeRecordActivity;
import com.alvatix.jinglingu.activity.mine.wallet.SureBuyActivity;
import com.alvatix.jinglingu.fragment.MineFragment;
import com.alvatix.jinglingu.utils.MySharedPreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import backend.Store;
import backend.WalletRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet, its recharges by Alipay, WeChat and bank transfer, and the recharge records. */
public class WalletTest extends Harness {

    /** The row at position of a list, laid out as on a phone's screen. */
    static View row(RecyclerView rv, int position) {
        // Scrolling first brings the wanted position among the laid-out rows. Without the measure
        // and layout that follow, no view holder for it would exist in a test.
        rv.scrollToPosition(position);
        // The list is exactly 480 wide and at most 2000 tall; the row must fall inside that area
        // after scrolling, or the lookup below finds no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        // Laying out a row also binds it, which is how WithdrawTest's footer row asks for the next
        // page.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads a TextView's text from the row at a position, after the same layout as row.
     */
    static String rowText(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }

    /** Waits for what a worker thread posts to the main thread (the Alipay stand-in pays on one). */
    void until(String toast) {
        // Polls at most 200 times with a 10 ms sleep, about two seconds, calling await after each
        // sleep so work posted from another thread gets to run.
        for (int i = 0; i < 200 && !ShadowToast.showedToast(toast); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as an error rather than being ignored.
                throw new IllegalStateException(e);
            }
            await();
        }
        // The expected toast text doubles as the failure message if it never appeared.
        assertTrue(toast, ShadowToast.showedToast(toast));
    }

    private RecyclerView amounts(Activity recharge) {
        return recharge.findViewById(R.id.rv);
    }

    @Test
    public void walletFromMineShowsBalanceAndOpensRechargeAndWithdraw() {
        Store.User user = loggedIn("13800000011");
        user.moneyBalance = new BigDecimal("1234.50");
        MySharedPreference.save("idcardStatus", "3", RuntimeEnvironment.getApplication());
        MainActivity main = start(MainActivity.class);
        click(main, R.id.lay4);
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getCanonicalName());
        click(mine.getView().findViewById(R.id.ll_1));
        MineWalletActivity wallet = follow(main, MineWalletActivity.class);
        // A balance of 1234.50 is shown without its trailing zero.
        assertEquals("1234.5", text(wallet, R.id.tv_money));

        click(wallet, R.id.ll_recharge);
        // Recharge and withdraw are checked by the class name of the started intent, without
        // following them.
        assertEquals(RechargeActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        click(wallet, R.id.ll_put_forward);
        assertEquals(PutForwardActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        // ll_back finishes the wallet screen.
        click(wallet, R.id.ll_back);
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void rechargeByAlipayAndWechatMakesUnpaidOrdersShownInRecords() {
        loggedIn("13800000012");
        store.rewardEnergy = 20;
        RechargeActivity recharge = start(RechargeActivity.class);
        // With rewardEnergy 20, the explanation offers 1 green energy for a recharge of 20 yuan.
        assertEquals("充值20元，可获赠1绿色能量", text(recharge, R.id.tv_explain));
        RecyclerView rv = amounts(recharge);
        // Alipay's grid holds six amounts, the first being ￥50.
        assertEquals(6, rv.getAdapter().getItemCount());
        assertEquals("￥50", rowText(rv, 0, R.id.tv_name));

        click(recharge, R.id.btn_recharge);
        // Tapping recharge with no amount selected is refused locally.
        assertEquals("请选择充值金额", toast());
        // Selects the second amount, ￥100, which the record list later shows as +100.
        click(row(rv, 1).findViewById(R.id.tv_name));
        // no Alipay app: only a toast, though the order is made
        click(recharge, R.id.btn_recharge);
        assertEquals("您尚未安装支付宝！！", toast());
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // With the Alipay package installed, payment goes ahead. Its result arrives from another
        // thread, hence until rather than toast().
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        click(recharge, R.id.btn_recharge);
        until("支付失败");

        // Choosing WeChat switches the grid to its own amounts, first ￥30. Row 5, the last, is the
        // ￥1000 the order below records.
        click(recharge, R.id.ll_wechat);
        assertEquals("￥30", rowText(rv, 0, R.id.tv_name));
        click(row(rv, 5).findViewById(R.id.tv_name));
        click(recharge, R.id.btn_recharge);
        // Two toasts follow in turn. The WXPay preference is set to 1, and the screen stays open.
        assertTrue(ShadowToast.showedToast("微信支付开启"));
        assertEquals("您尚未安装微信！！", toast());
        assertEquals("1", MySharedPreference.get("WXPay", "", recharge));
        assertFalse(recharge.isFinishing());

        // The third order is the WeChat one: payType 2, payStatus 1, the state the record list
        // shows as awaiting payment.
        WalletRoutes.RechargeOrder wechat = backend.wallet.orders.get(2);
        // Three orders exist: both Alipay taps made one even though the first ended at the missing
        // app.
        assertEquals(3, backend.wallet.orders.size());
        assertEquals(2, wechat.payType);
        assertEquals(1, wechat.payStatus);
        assertEquals(0, new BigDecimal("1000").compareTo(wechat.cost));

        click(recharge, R.id.lay_r);
        RechargeRecordActivity records = follow(recharge, RechargeRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.rv);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("待支付", rowText(list, 0, R.id.tv_type));
        assertEquals("+1000", rowText(list, 0, R.id.tv_recharge_num));
        // Records run newest first: row 0 is the WeChat ￥1000 and row 2 the first Alipay order of
        // ￥100.
        assertEquals("+100", rowText(list, 2, R.id.tv_recharge_num));
    }

    @Test
    public void bankTransferRecordsAnOrderUnderReviewAndClosesBackToTheWallet() {
        loggedIn("13800000013");
        RechargeActivity recharge = start(RechargeActivity.class);
        // ll_big switches to the bank transfer amounts, where the second row is ￥5000.
        click(recharge, R.id.ll_big);
        RecyclerView rv = amounts(recharge);
        assertEquals("￥5000", rowText(rv, 1, R.id.tv_name));
        click(row(rv, 1).findViewById(R.id.tv_name));
        click(recharge, R.id.btn_recharge);
        // Peeking leaves the intent queued for follow while keeping it, so the info screen's
        // result can be fed back later.
        Intent toInfo = shadowOf(recharge).peekNextStartedActivity();
        RechargeInfoActivity info = follow(recharge, RechargeInfoActivity.class);
        assertEquals("5000元", text(info, R.id.tv_recharge_num));

        // payer's bank, name and account are required, in this order
        click(info, R.id.btn_next);
        assertEquals("请选择银行", toast());
        click(info, R.id.ll_bank);
        RecyclerView banks = popup().findViewById(R.id.rv);
        // Row 5 of the bank popup is shown as 招商银行. Choosing it records bankId 6, one more than
        // its position.
        assertEquals("招商银行", rowText(banks, 5, R.id.tv_bank));
        click(row(banks, 5));
        click(popup().findViewById(R.id.tv_sure));
        assertEquals("招商银行", text(info, R.id.tv_bank));
        click(info, R.id.btn_next);
        assertEquals("请输入付款人姓名", toast());
        type(info, R.id.et_person, "林友");
        click(info, R.id.btn_next);
        assertEquals("请输入账号", toast());
        type(info, R.id.et_account, "6225880000001234");
        click(info, R.id.btn_next);
        Intent toSure = shadowOf(info).peekNextStartedActivity();
        SureBuyActivity sure = follow(info, SureBuyActivity.class);

        String txt = text(sure, R.id.tv_txt);
        // By the time the confirmation is shown, the backend holds a pending transfer number. The
        // text tells the payer to quote it as the remark.
        String number = backend.wallet.transferNumbers.keySet().iterator().next();
        assertTrue(txt, txt.contains("收款银行：" + backend.wallet.collectionBank));
        assertTrue(txt, txt.contains("收款账号：" + backend.wallet.collectionAccount));
        assertTrue(txt, txt.contains("收款单位：" + backend.wallet.collectionCompany));
        assertTrue(txt, txt.contains("金额：5000元"));
        assertTrue(txt, txt.contains("备注/附言/摘要：" + number));
        assertTrue(txt, txt.contains("付款银行：招商银行") && txt.contains("付款账号：6225880000001234") && txt.contains("付款人：林友"));

        // Confirming records the order with payStatus 4, bank 6, the payer's name and account, and
        // the transfer number. The pending number is then used up.
        click(sure, R.id.btn_sure);
        WalletRoutes.RechargeOrder order = backend.wallet.orders.get(0);
        assertEquals(4, order.payStatus);
        assertEquals(6, order.bankId);
        assertEquals("6225880000001234", order.account);
        assertEquals("林友", order.name);
        assertEquals(number, order.transferNumber);
        assertTrue(backend.wallet.transferNumbers.isEmpty());

        // The success dialog's confirm finishes this screen with RESULT_OK. Each screen before it
        // finishes in turn as that result is passed back by hand.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertTrue(sure.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sure).getResultCode());
        shadowOf(info).receiveResult(toSure, Activity.RESULT_OK, null);
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        shadowOf(recharge).receiveResult(toInfo, Activity.RESULT_OK, null);
        assertTrue(recharge.isFinishing());
    }
}
