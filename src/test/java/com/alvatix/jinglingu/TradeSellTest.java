/*
 * Robolectric tests drive the trade screens against an in-memory backend: the hub, selling own and
 * reward trees, trade records, recent deals, the order book, cancelling orders, giving trees away
 * and scanning a recipient's QR code. The helpers log a user in and put deals and sale orders
 * straight into backend.trade. Each test then starts a screen, taps through it and checks both the
 * texts shown and the stored user and trade lists. The holder and logIn helpers decide which user
 * the next screens act as, so a test that switches users calls one of them before starting a
 * screen.
 */
package com.alvatix.jinglingu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.jinglingu.activity.mine.ScanActivity;
import com.alvatix.jinglingu.activity.mine.deal.DealBuyActivity;
import com.alvatix.jinglingu.activity.mine.deal.DealDetailActivity;
import com.alvatix.jinglingu.activity.mine.deal.DealRecordActivity;
import com.alvatix.jinglingu.activity.mine.deal.DealSaleActivity;
import com.alvatix.jinglingu.activity.mine.deal.EntrustActivity;
import com.alvatix.jinglingu.activity.mine.deal.HistoryDealActivity;
import com.alvatix.jinglingu.activity.mine.deal.HistorySaleActivity;
import com.alvatix.jinglingu.activity.mine.deal.MineDealActivity;
import com.alvatix.jinglingu.activity.mine.deal.TransferRecordActivity;
import com.alvatix.jinglingu.activity.mine.deal.TransferTreeActivity;
import com.alvatix.jinglingu.activity.mine.wallet.RechargeSuccessActivity;
import com.alvatix.jinglingu.adapter.BaseRecyclerAdapter;
import com.alvatix.jinglingu.fragment.MineFragment;
import com.alvatix.jinglingu.utils.MySharedPreference;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.Duration;

import javax.imageio.ImageIO;

import backend.Store;
import backend.TradeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trades hub, selling, records, recent deals, the order book, orders, giving trees away and scanning. */
public class TradeSellTest extends Harness {

    /**
     * Reads the text of the TextView with this id under view; a non-TextView id fails with
     * ClassCastException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A logged-in, verified user holding trees. */
    private Store.User holder(String mobile, int trees) {
        // The level is set on the stored user and in the saved "userLevel" preference; tests that
        // lower user.userLevel afterwards change only the stored side.
        Store.User user = loggedIn(mobile);
        user.userLevel = 2;
        user.treeNum = trees;
        MySharedPreference.save("userLevel", "2", RuntimeEnvironment.getApplication());
        return user;
    }

    private static void logIn(Store.User user) {
        // Only the saved token changes, so user.token must already be set; screens started after
        // this act as that user.
        MySharedPreference.save("token", user.token, RuntimeEnvironment.getApplication());
    }

    private TradeRoutes.Deal deal(Store.User user, int type, String price, int num) {
        // Builds a finished deal whose totalPrice is price × num, e.g. 11.00 × 4 = 44.00, and
        // inserts it at index 0, so the last deal added is first in the backend's list.
        TradeRoutes.Deal deal = new TradeRoutes.Deal();
        deal.createTime = System.currentTimeMillis();
        deal.type = type;
        deal.price = new BigDecimal(price);
        deal.num = num;
        deal.totalPrice = deal.price.multiply(BigDecimal.valueOf(num));
        deal.userId = user.id;
        backend.trade.deals.add(0, deal);
        return deal;
    }

    /** An open sale order of user, of which sold shares are already bought. */
    private TradeRoutes.Delegate saleOrder(Store.User user, String price, int num, int sold) {
        TradeRoutes.Delegate d = new TradeRoutes.Delegate();
        // Ids start at 500 and grow with the list size, so orders added in one test get distinct
        // ids while none are removed.
        d.id = 500 + backend.trade.delegates.size();
        d.createTime = System.currentTimeMillis();
        d.type = 2;
        d.price = new BigDecimal(price);
        d.num = num;
        d.realNum = sold;
        // The unsold remainder, e.g. num 5 with 2 sold leaves 3, is what the order screens and the
        // cancel dialog report.
        d.leftNum = num - sold;
        d.userId = user.id;
        backend.trade.delegates.add(0, d);
        return d;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.rv);
    }

    private static int rows(Activity activity) {
        // Counts the adapter's data list rather than its item count, so a footer row the adapter
        // adds is not included.
        return ((BaseRecyclerAdapter<?, ?>) list(activity).getAdapter()).getAllData().size();
    }

    /** A row as laid out on screen. */
    private View row(Activity activity, int position) {
        // Waits 50 ms so pending layout runs; findViewByPosition returns null for a position that
        // has not been laid out.
        pass(Duration.ofMillis(50));
        return list(activity).getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void tradesHubOpensItsSevenScreensAndBuyShowsPriceAndStock() {
        holder("13800000021", 0);
        MySharedPreference.save("idcardStatus", "3", RuntimeEnvironment.getApplication());
        MainActivity main = start(MainActivity.class);
        click(main, R.id.lay4);
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getCanonicalName());
        click(mine.getView().findViewById(R.id.ll_4));
        MineDealActivity hub = follow(main, MineDealActivity.class);

        // The id and screen arrays pair by index; getNextStartedActivity removes the intent it
        // returns, so each check sees only the start caused by that click.
        int[] ids = {R.id.iv_sale, R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5};
        Class<?>[] screens = {DealSaleActivity.class, DealRecordActivity.class, TransferRecordActivity.class,
                EntrustActivity.class, HistoryDealActivity.class, TransferTreeActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(hub, ids[i]);
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
        click(hub, R.id.iv_buy);
        DealBuyActivity buy = follow(hub, DealBuyActivity.class);
        assertEquals("12.50元/份", text(buy, R.id.tv_price));
        assertEquals("10000份", text(buy, R.id.tv_number));
        click(buy, R.id.ll_to_detail);
        follow(buy, DealDetailActivity.class);
    }

    @Test
    public void sellingOwnAndRewardTreesPlacesOpenOrders() {
        Store.User user = holder("13800000021", 5);
        user.shareTreeNum = 3;
        user.shareTotal = 2;
        DealSaleActivity sale = start(DealSaleActivity.class);
        assertEquals("12.50元/份", text(sale, R.id.tv_price));
        assertEquals("5份", text(sale, R.id.tv_number));
        click(sale, R.id.tv_sure);
        View card = popup();
        assertEquals("(持有量：5.0)", text(card, R.id.tv_have_num));
        // After these two taps the card totals 27.00元, which matches the order placed next: 2
        // shares at 13.50 each.
        click(card.findViewById(R.id.ll_a2));
        click(card.findViewById(R.id.ll_a1));
        assertEquals("27.00元", text(card, R.id.tv_all_price));
        click(card.findViewById(R.id.tv_sure));
        assertEquals("出售成功", toast());
        assertEquals("出售成功", text(follow(sale, RechargeSuccessActivity.class), R.id.tv_title));
        // Trees leave the holding when the order is placed (5 − 2 = 3), not when it sells; the new
        // order is open (status 0) with both shares left.
        assertEquals(3, user.treeNum);
        TradeRoutes.Delegate order = backend.trade.delegates.get(0);
        assertEquals(2, order.type);
        assertEquals(0, order.status);
        assertEquals(2, order.leftNum);
        assertEquals(new BigDecimal("13.50"), order.price);

        // The reward tab shows the share total as persons and the reward trees as stock; selling
        // there takes 2 from shareTreeNum (3 → 1) and leaves treeNum at 3.
        sale = start(DealSaleActivity.class);
        click(sale, R.id.tv2);
        assertEquals("分享人数", text(sale, R.id.tv_11));
        assertEquals("2人", text(sale, R.id.tv_price));
        assertEquals("3份", text(sale, R.id.tv_number));
        click(sale, R.id.tv_sure);
        card = popup();
        click(card.findViewById(R.id.ll_a2));
        click(card.findViewById(R.id.tv_sure));
        follow(sale, RechargeSuccessActivity.class);
        assertEquals(1, user.shareTreeNum);
        assertEquals(3, user.treeNum);
        assertEquals(2, backend.trade.delegates.size());
    }

    @Test
    public void sellingWithNothingHeldOffersToBuyAndMoreThanHeldIsRefused() {
        Store.User user = holder("13800000021", 0);
        DealSaleActivity sale = start(DealSaleActivity.class);
        // With nothing held, the sell button shows a dialog instead of the sale card, and its
        // confirm leads to the buy detail screen.
        click(sale, R.id.tv_sure);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        follow(sale, DealDetailActivity.class);

        user.treeNum = 1;
        sale = start(DealSaleActivity.class);
        click(sale, R.id.tv_sure);
        View card = popup();
        ((EditText) card.findViewById(R.id.et_number)).setText("2");
        click(card.findViewById(R.id.tv_sure));
        assertEquals("持有数量不足", toast());
        assertEquals(1, user.treeNum);
        assertTrue(backend.trade.delegates.isEmpty());
    }

    @Test
    public void tradeRecordsPageByTwentyRefreshAndSwitchSides() {
        Store.User user = holder("13800000021", 0);
        // One sell and 25 buys belong to the user; the other user's buy of 9 must not show on this
        // user's records.
        deal(user, 2, "11.00", 4);
        for (int i = 0; i < 25; i++) {
            deal(user, 1, "12.50", 1);
        }
        deal(store.addUser("13800000022", "x"), 1, "12.50", 9);
        DealRecordActivity records = start(DealRecordActivity.class);
        assertEquals(20, rows(records));
        // A deal added after loading appears only after pull-to-refresh, at the top, and the count
        // stays 20: refresh reloads page one instead of appending.
        deal(user, 1, "13.00", 2);
        pull((SwipeRefreshLayout) records.findViewById(R.id.srl));
        assertEquals(20, rows(records));
        assertEquals("13.00", text(row(records, 0), R.id.tv_price));
        // Loading to the end gives all 25 + 1 = 26 buys.
        scrollToEnd(records);
        assertEquals(26, rows(records));

        // The right tab lists sells only: the single sale of 4 at 11.00, totalling 44.00.
        click(records, R.id.ll_right);
        assertEquals(1, rows(records));
        View sold = row(records, 0);
        assertEquals("卖出", text(sold, R.id.tv_type));
        assertEquals("4", text(sold, R.id.tv_number));
        assertEquals("44.00", text(sold, R.id.tv_all_price));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recordPagesThatFailedToLoadAreAskedForAgain() {
        Store.User user = holder("13800000021", 0);
        // Each pass adds one record of each kind the four screens list, so every screen has 25: a
        // first page of 20 and a second page of 5.
        for (int i = 0; i < 25; i++) {
            deal(user, 1, "12.50", 1);
            saleOrder(user, "13.00", 2, 2).status = 1;
            TradeRoutes.Donation gift = new TradeRoutes.Donation();
            gift.type = 1;
            gift.userId = user.id;
            backend.trade.donations.add(gift);
        }
        Class<?>[] screens = {DealRecordActivity.class, EntrustActivity.class, HistoryDealActivity.class, TransferRecordActivity.class};
        String[] paths = {"/delegateLog/list", "/delegate/myList", "/delegateLog/newList", "/treeDonation/list"};
        for (int i = 0; i < screens.length; i++) {
            Activity list = start((Class<Activity>) screens[i]);
            // The failure is armed after the screen has loaded page one, so it hits the page-two
            // request.
            backend.failOnce(paths[i], "服务器繁忙");
            assertEquals(paths[i], 21, scrollToEnd(list));   // page 2 failed: still 20 rows + footer
            assertEquals(paths[i], 25, scrollToEnd(list));   // page 2 again, not page 3
        }
    }

    @Test
    public void recentDealsAndOrderBookShowTheMarket() {
        // Two deals exist but recent deals lists only the buy side: one row of 3 × 12.50 = 37.50.
        Store.User seller = store.addUser("13800000021", "x");
        Store.User buyer = store.addUser("13800000022", "x");
        deal(buyer, 1, "12.50", 3);
        deal(seller, 2, "12.50", 3);
        saleOrder(seller, "14.00", 6, 0);
        saleOrder(seller, "13.00", 5, 2);

        HistoryDealActivity recent = start(HistoryDealActivity.class);
        assertEquals(1, rows(recent));
        View row = row(recent, 0);
        assertEquals("买入", text(row, R.id.tv_type));
        assertEquals("3份", text(row, R.id.tv_number));
        assertEquals("37.50", text(row, R.id.tv_all_price));

        HistorySaleActivity book = start(HistorySaleActivity.class);
        // No buy orders were added, so the default side is empty; the sell side then lists both
        // sale orders, the 13.00 one (added last) first, showing its unsold 3 rather than its
        // total 5.
        assertEquals(0, rows(book));
        click(book, R.id.ll_out);
        assertEquals(2, rows(book));
        row = row(book, 0);
        assertEquals("卖出", text(row, R.id.tv_type));
        assertEquals("13.00", text(row, R.id.tv_price));
        assertEquals("3", text(row, R.id.tv_number));
    }

    @Test
    public void cancellingAnOpenOrderReturnsItsUnsoldTrees() {
        Store.User user = holder("13800000021", 1);
        TradeRoutes.Delegate open = saleOrder(user, "13.00", 5, 2);
        TradeRoutes.Delegate done = saleOrder(user, "12.00", 4, 4);
        done.status = 1;
        // The default side lists only the finished order (status 1), with no cancel button and its
        // traded count of 4.
        EntrustActivity orders = start(EntrustActivity.class);
        assertEquals(1, rows(orders));
        assertEquals(View.GONE, row(orders, 0).findViewById(R.id.rl_cancel).getVisibility());
        assertEquals("4份", text(row(orders, 0), R.id.tv_deal_number));

        // The right tab lists the open order with its remaining 3 shares.
        click(orders, R.id.ll_right);
        View row = row(orders, 0);
        assertEquals("卖出价格", text(row, R.id.tv1));
        assertEquals("3份", text(row, R.id.tv_surplus));
        click(row.findViewById(R.id.tv_cancel));
        // The dialog text is built from the order's sold 2 and left 3.
        assertEquals("当前已成交2，剩余3未成交，是否取消订单？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        assertEquals("取消成功", toast());
        assertEquals(0, rows(orders));
        // Cancelling returns only the unsold shares, 1 + 3 = 4, marks the order status 2 and
        // removes it from the open list.
        assertEquals(4, user.treeNum);
        assertEquals(2, open.status);
    }

    @Test
    public void givingTreesByPhoneClampsTheAmountAndRecordsBothSides() {
        Store.User user = holder("13800000021", 5);
        Store.User friend = store.addUser("13800000022", "x");
        TransferTreeActivity give = start(TransferTreeActivity.class);
        // The conversion shown is holding × price: 5 × 12.50 = 62.50.
        assertEquals("可转出5份", text(give, R.id.tv_out_b));
        assertEquals("现每份12.50元", text(give, R.id.tv_in_b));
        assertEquals("折合人民币：62.50元", text(give, R.id.tv_convert_rmb));
        EditText amount = give.findViewById(R.id.et_input_tree);
        // An amount above the holding is clamped to it and shown as "5.0"; a lone "." is not a
        // number, so the total keeps its last value.
        amount.setText("7");
        assertEquals("5.0", amount.getText().toString());
        assertEquals("62.50", text(give, R.id.tv_cny));
        amount.setText(".");
        assertEquals("62.50", text(give, R.id.tv_cny));
        amount.setText("2");
        assertEquals("实际到账：2.0份", text(give, R.id.tv_actual_account));
        ((EditText) give.findViewById(R.id.et_input_id)).setText("13800000022");
        click(give, R.id.btn_sure);
        assertEquals("转赠成功", toast());
        assertTrue(give.isFinishing());
        assertEquals(3, user.treeNum);
        assertEquals(2, friend.treeNum);

        // The sender's default side is empty; the gift appears under the right tab, naming the
        // recipient by licenseId rather than phone.
        TransferRecordActivity records = start(TransferRecordActivity.class);
        assertEquals(0, rows(records));
        click(records, R.id.ll_right);
        View row = row(records, 0);
        assertEquals("转出", text(row, R.id.tv_type));
        assertEquals("2份", text(row, R.id.tv_number));
        assertEquals("ID:" + friend.licenseId, text(row, R.id.tv_addressee));
        // The token is set before logIn because logIn saves user.token; the friend then sees the
        // same gift as incoming on the default side, naming the sender.
        friend.token = "token-friend";
        logIn(friend);
        records = start(TransferRecordActivity.class);
        assertEquals("转入", text(row(records, 0), R.id.tv_type));
        assertEquals("ID:" + user.licenseId, text(row(records, 0), R.id.tv_addressee));
    }

    @Test
    public void givingTreesIsRefusedUnverifiedWithNothingNoOrUnknownRecipientAndAboveHolding() {
        Store.User user = holder("13800000021", 0);
        // The checks are hit in this order: unverified, nothing held, no recipient, unknown
        // recipient, then too few held; the saved preference still says level 2, yet the stored
        // level 0 brings the unverified message.
        user.userLevel = 0;
        TransferTreeActivity give = start(TransferTreeActivity.class);
        click(give, R.id.btn_sure);
        assertEquals("当前您还未认证，请先认证", toast());

        user.userLevel = 2;
        give = start(TransferTreeActivity.class);
        click(give, R.id.btn_sure);
        assertEquals("当前您暂无拥有香槟树", toast());

        user.treeNum = 5;
        give = start(TransferTreeActivity.class);
        ((EditText) give.findViewById(R.id.et_input_tree)).setText("4");
        click(give, R.id.btn_sure);
        assertEquals("请输入对方的手机号或用户ID", toast());
        ((EditText) give.findViewById(R.id.et_input_id)).setText("13899999999");
        click(give, R.id.btn_sure);
        assertEquals("对方用户不存在", toast());
        store.addUser("13800000022", "x");
        ((EditText) give.findViewById(R.id.et_input_id)).setText("13800000022");
        // trees sold elsewhere since the screen loaded
        user.treeNum = 3;
        // The screen loaded with 5, but the request for 4 is checked against the current 3 and
        // refused without moving trees or recording a donation.
        click(give, R.id.btn_sure);
        assertEquals("持有数量不足", toast());
        assertEquals(3, user.treeNum);
        assertTrue(backend.trade.donations.isEmpty());
    }

    @Test
    public void ownIdQrCodeScannedFillsTheRecipientAndNothingDecodedReturnsTwo() throws IOException {
        // The friend logs in first so the screen shows the friend's own id and QR code; that
        // bitmap is saved to a temporary PNG removed when the JVM exits.
        Store.User friend = holder("13800000022", 0);
        TransferTreeActivity shown = start(TransferTreeActivity.class);
        click(shown, R.id.ll_in);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.ll_can_in).getVisibility());
        assertEquals(friend.licenseId, text(shown, R.id.tv_wallet_address));
        Bitmap qr = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        File frame = File.createTempFile("frame", ".png");
        frame.deleteOnExit();
        writePng(qr, frame);

        // holder logs the giving user in, so from here the screens act as that user.
        Store.User user = holder("13800000021", 5);
        TransferTreeActivity give = start(TransferTreeActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        try {
            // The property points CaptureFragment at the PNG as its camera frame; the finally
            // block clears it so later tests do not read it.
            System.setProperty(CaptureFragment.FRAME_PROPERTY, frame.getPath());
            Intent result = scan(give);
            // A decoded code gives result_type 1 with the id in result_string, and the id fills
            // the recipient field.
            assertEquals(1, result.getIntExtra("result_type", 0));
            assertEquals(friend.licenseId, result.getStringExtra("result_string"));
            assertEquals(friend.licenseId, text(give, R.id.et_input_id));

            // A blank 200 × 200 frame decodes to nothing: result_type 2, a failure toast, and the
            // recipient field keeps the earlier id.
            writePng(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), frame);
            assertEquals(2, scan(give).getIntExtra("result_type", 0));
            assertEquals("解析失败", toast());
            assertEquals(friend.licenseId, text(give, R.id.et_input_id));
        } finally {
            System.clearProperty(CaptureFragment.FRAME_PROPERTY);
        }
        ((EditText) give.findViewById(R.id.et_input_tree)).setText("1");
        click(give, R.id.btn_sure);
        assertEquals(4, user.treeNum);
        assertEquals(1, friend.treeNum);
    }

    /** Taps scan, lets ScanActivity read the frame and hands its result back; answers that result. */
    private Intent scan(TransferTreeActivity give) {
        click(give, R.id.iv_scan);
        // The request intent is peeked before follow starts ScanActivity, because receiveResult is
        // given this intent; the request code must be 11.
        Intent request = shadowOf(give).peekNextStartedActivityForResult().intent;
        assertEquals(11, shadowOf(give).peekNextStartedActivityForResult().requestCode);
        ScanActivity scan = follow(give, ScanActivity.class);
        // ScanActivity finishes on its own once it has a result.
        assertTrue(scan.isFinishing());
        Intent result = shadowOf(scan).getResultIntent();
        // Passes ScanActivity's result code and intent back to the giving screen as its activity
        // result.
        shadowOf(give).receiveResult(request, shadowOf(scan).getResultCode(), result);
        return result;
    }

    private static void writePng(Bitmap bitmap, File file) throws IOException {
        // Copies the packed ARGB pixels row by row (stride w) into a TYPE_INT_ARGB image, so they
        // carry over unchanged, then writes it as PNG with ImageIO.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        ImageIO.write(image, "png", file);
    }
}
