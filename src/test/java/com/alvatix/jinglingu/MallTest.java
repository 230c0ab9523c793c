/*
 * Walks the points mall: the product list and its detail screen with a quantity picker, the rules
 * screen, the two-page exchange history, and the mail and sell paths for a mature chicken. Tests
 * start screens through the harness and follow the intent each click starts. They read texts,
 * visibility and the last popup. The chicken detail screen takes an Exchange3bean under the
 * "data_bean" extra, and its type decides which buttons work. List rows and their texts are read
 * with TravelTest.row and TravelTest.text.
 */
package com.alvatix.jinglingu;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvatix.jinglingu.activity.mine.deal.EntrustActivity;
import com.alvatix.jinglingu.activity.mine.integral.DetailExchangeActivity;
import com.alvatix.jinglingu.activity.mine.integral.DetailsTurkeyActivity;
import com.alvatix.jinglingu.activity.mine.integral.IntegralMallActivity;
import com.alvatix.jinglingu.activity.mine.integral.IntegralRuleActivity;
import com.alvatix.jinglingu.activity.mine.integral.MailingDetailsActivity;
import com.alvatix.jinglingu.activity.mine.integral.MineExchangeActivity;
import com.alvatix.jinglingu.activity.mine.integral.PaymentMethodActivity;
import com.alvatix.jinglingu.activity.mine.integral.SaleDetailsActivity;
import com.alvatix.jinglingu.activity.mine.wallet.RechargeSuccessActivity;
import com.alvatix.jinglingu.entity.Exchange3bean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.alvatix.jinglingu.TravelTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MallTest extends Harness {

    /** The popup shown last, after checking it is on screen. */

    private static RecyclerView page(MineExchangeActivity exchange, int i) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds page i's fragment and its list. Page i must already be created; otherwise
        // findFragmentByTag returns null and this throws.
        return exchange.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + i)
                .getView().findViewById(R.id.rv);
    }

    /**
     * Opens the mall and taps its exchange header. follow returns the exchange screen that the tap
     * started.
     */
    private MineExchangeActivity myExchanges() {
        IntegralMallActivity mall = start(IntegralMallActivity.class);
        click(mall, R.id.tv_exchange);
        return follow(mall, MineExchangeActivity.class);
    }

    @Test
    public void mallItemOpensDetailWhoseQuantitySetsThePointsSpent() {
        IntegralMallActivity mall = start(IntegralMallActivity.class);
        assertEquals("能量商城", text(mall, R.id.tv_title));
        // Row 0 of the mall list is the first product, priced at 300 points, and its exchange
        // button opens a detail screen with the same name and price.
        View chicken = row((RecyclerView) mall.findViewById(R.id.rv), 0);
        assertEquals("土鸡", TravelTest.text(chicken, R.id.tv_name));
        assertEquals("300能量", TravelTest.text(chicken, R.id.tv_integral));
        click(chicken.findViewById(R.id.tv_exchange));
        DetailExchangeActivity detail = follow(mall, DetailExchangeActivity.class);
        assertEquals("土鸡", text(detail, R.id.tv_title));
        assertEquals("300能量", text(detail, R.id.tv_integral));

        // Two taps on ll_a and one on ll_d leave the quantity at 2, and 2 × 300 gives the 600
        // points the success popup reports.
        click(detail, R.id.ll_a);
        click(detail, R.id.ll_a);
        click(detail, R.id.ll_d);
        assertEquals("2", text(detail, R.id.et_number));
        click(detail, R.id.tv_exchange);
        View pop = popup();
        assertEquals("兑换成功，消耗600积分", TravelTest.text(pop, R.id.tv_title));
        // Confirming the success popup closes the detail screen.
        click(pop.findViewById(R.id.btn_sure));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void rulesIconAndMyExchangesHeaderOpenTheirScreens() {
        IntegralMallActivity mall = start(IntegralMallActivity.class);
        click(mall, R.id.lay_r);
        IntegralRuleActivity rules = follow(mall, IntegralRuleActivity.class);
        assertEquals("积分规则", text(rules, R.id.tv_title));
        // Only part of the rules text is checked, using contains, so other wording may change
        // freely.
        assertTrue(text(rules, R.id.tv).contains("一只土鸡成熟需要100天"));

        click(mall, R.id.tv_exchange);
        MineExchangeActivity exchange = follow(mall, MineExchangeActivity.class);
        // Page 0 starts with the centre indicator visible. ll_right later moves the pager to page
        // 1 and hands visibility to iv_right.
        assertEquals(View.VISIBLE, exchange.findViewById(R.id.iv_center).getVisibility());
        RecyclerView hashrate = page(exchange, 0);
        // The first page lists three exchanges, and its first row describes the first of them.
        assertEquals(3, hashrate.getAdapter().getItemCount());
        assertEquals("兑换算力100个", TravelTest.text(row(hashrate, 0), R.id.tv_describe));
        click(exchange, R.id.ll_right);
        assertEquals(1, ((ViewPager) exchange.findViewById(R.id.vp)).getCurrentItem());
        assertEquals(View.VISIBLE, exchange.findViewById(R.id.iv_right).getVisibility());
        assertEquals(View.INVISIBLE, exchange.findViewById(R.id.iv_center).getVisibility());
        RecyclerView chickens = page(exchange, 1);
        // The second page holds five chickens, one row per status, in this order.
        String[] states = {"未成熟", "待处理", "已成熟", "已邮寄", "已售出"};
        assertEquals(states.length, chickens.getAdapter().getItemCount());
        for (int i = 0; i < states.length; i++) {
            assertEquals(states[i], TravelTest.text(row(chickens, i), R.id.tv_type));
        }
    }

    @Test
    public void matureChickenIsMailedThroughPaymentOrSold() {
        MineExchangeActivity exchange = myExchanges();
        click(exchange, R.id.ll_right);
        // Row 2 of the chicken page is the mature one, so its detail screen offers both mailing
        // and selling.
        click(row(page(exchange, 1), 2).findViewById(R.id.tv_detail));
        DetailsTurkeyActivity turkey = follow(exchange, DetailsTurkeyActivity.class);
        assertEquals("土鸡3333", text(turkey, R.id.tv_name));
        assertEquals("已成熟", text(turkey, R.id.tv_status));

        click(turkey, R.id.tv_mail);
        MailingDetailsActivity mailing = follow(turkey, MailingDetailsActivity.class);
        click(mailing, R.id.tv_confirm);
        PaymentMethodActivity method = follow(mailing, PaymentMethodActivity.class);
        click(method, R.id.tv_pay);
        // Paying before choosing a method only shows a toast and starts no screen.
        assertEquals("请选择支付方式", toast());
        assertNull(shadowOf(method).getNextStartedActivity());
        click(method, R.id.ll_2);
        click(method, R.id.tv_pay);
        RechargeSuccessActivity success = follow(method, RechargeSuccessActivity.class);
        assertEquals("支付成功", text(success, R.id.tv_title));
        assertEquals("3秒后查看委托", text(success, R.id.tv_tv_back));
        // The success screen counts down. After 3 seconds of simulated time it opens
        // EntrustActivity and finishes.
        pass(Duration.ofSeconds(3));
        Intent next = shadowOf(success).getNextStartedActivity();
        assertEquals(EntrustActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(success.isFinishing());

        click(turkey, R.id.tv_sell);
        // The for-result intent is peeked before follow consumes it, so the sale's result can be
        // delivered back to the chicken screen later.
        Intent sell = shadowOf(turkey).peekNextStartedActivityForResult().intent;
        SaleDetailsActivity sale = follow(turkey, SaleDetailsActivity.class);
        click(sale, R.id.btn_sure);
        View pop = popup();
        assertEquals("出售成功", TravelTest.text(pop, R.id.tv_title));
        click(pop.findViewById(R.id.btn_sure));
        assertTrue(sale.isFinishing());
        // Finishing the sale screen alone leaves the chicken detail open. Only receiving the
        // sale's result code and intent closes it.
        assertFalse(turkey.isFinishing());
        shadowOf(turkey).receiveResult(sell, shadowOf(sale).getResultCode(), shadowOf(sale).getResultIntent());
        assertTrue(turkey.isFinishing());
    }

    private DetailsTurkeyActivity turkey(int type) {
        // Only type, name and brief are set, so each test controls the chicken's status through
        // type alone.
        Exchange3bean bean = new Exchange3bean();
        bean.setType(type);
        bean.setName("土鸡" + type);
        bean.setBrief("100天");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsTurkeyActivity.class);
        return start(DetailsTurkeyActivity.class, intent.putExtra("data_bean", bean));
    }

    @Test
    public void chickenButtonsAreLiveWhenMatureAndGoneOnceMailedOrSold() {
        // Type 3 leaves both mail and sell clickable, with sell visible.
        DetailsTurkeyActivity mature = turkey(3);
        assertTrue(mature.findViewById(R.id.tv_mail).isClickable());
        assertTrue(mature.findViewById(R.id.tv_sell).isClickable());
        assertEquals(View.VISIBLE, mature.findViewById(R.id.tv_sell).getVisibility());

        // Types 1 and 2 leave neither button clickable.
        for (int type = 1; type <= 2; type++) {
            DetailsTurkeyActivity unready = turkey(type);
            assertFalse(unready.findViewById(R.id.tv_mail).isClickable());
            assertFalse(unready.findViewById(R.id.tv_sell).isClickable());
        }

        // done is indexed by type - 4: type 4 shows done[0] on the mail button and type 5 shows
        // done[1].
        String[] done = {"已邮寄", "已出售"};
        for (int type = 4; type <= 5; type++) {
            DetailsTurkeyActivity gone = turkey(type);
            // Types 4 and 5 hide the sell button and ll_mature and turn tv_mail into a status
            // label that cannot be clicked.
            assertEquals(View.GONE, gone.findViewById(R.id.tv_sell).getVisibility());
            assertEquals(View.GONE, gone.findViewById(R.id.ll_mature).getVisibility());
            assertEquals(done[type - 4], text(gone, R.id.tv_mail));
            assertFalse(gone.findViewById(R.id.tv_mail).isClickable());
        }
    }
}
