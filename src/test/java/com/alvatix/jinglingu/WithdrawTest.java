/*
 * Drives withdrawals. The hub lets a user withdraw to Alipay only once they are verified and have
 * a bound account. The Alipay and bank card forms check the quota and the amount, and the record
 * list shows what was asked for. The paged list of bound cards and the add-card form, with its SMS
 * code countdown, are covered too. Cards are put straight into backend.wallet.bankBinds by card,
 * and each form's result is passed back by hand to the screen that started it. Successful
 * withdrawals are checked both in backend.wallet.cashLogs and in the user's reduced balance.
 */
package com.alvatix.jinglingu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvatix.jinglingu.activity.mine.member.RealAuthActivity;
import com.alvatix.jinglingu.activity.mine.set.BindAlipayActivity;
import com.alvatix.jinglingu.activity.mine.wallet.BankAddActivity;
import com.alvatix.jinglingu.activity.mine.wallet.ChoiceBankActivity;
import com.alvatix.jinglingu.activity.mine.wallet.PutForwardActivity;
import com.alvatix.jinglingu.activity.mine.wallet.PutForwardAlipayActivity;
import com.alvatix.jinglingu.activity.mine.wallet.PutForwardCardActivity;
import com.alvatix.jinglingu.activity.mine.wallet.PutForwardRecordActivity;
import com.alvatix.jinglingu.utils.MySharedPreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;

import backend.Store;
import backend.WalletRoutes;

import static com.alvatix.jinglingu.WalletTest.popup;
import static com.alvatix.jinglingu.WalletTest.row;
import static com.alvatix.jinglingu.WalletTest.rowText;
import static com.alvatix.jinglingu.WalletTest.text;
import static com.alvatix.jinglingu.WalletTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Withdrawals to Alipay or a bank card, their records, and binding bank cards. */
public class WithdrawTest extends Harness {

    /**
     * Adds a bound card for user directly to the backend, without going through the screens, and
     * answers it.
     */
    private WalletRoutes.BankBind card(Store.User user, int bankId) {
        WalletRoutes.BankBind card = new WalletRoutes.BankBind();
        // Ids follow the list size, so cards get 1, 2, 3 in call order.
        card.id = backend.wallet.bankBinds.size() + 1;
        card.userId = user.id;
        card.bankId = bankId;
        // bankId counts from 1 into backend.wallet.banks, so bankId 3 reads entry 2.
        card.bankName = backend.wallet.banks.get(bankId - 1).name;
        card.bankBranch = "诸暨支行";
        card.name = "林友";
        // Ending the account number with 10 plus the id gives each card a different number, so
        // rows can be told apart by account.
        card.bankAccount = "62220200000000" + (10 + card.id);
        card.city = "诸暨";
        backend.wallet.bankBinds.add(card);
        return card;
    }

    private static String started(Activity activity) {
        // Takes the next started intent off the queue and answers its target class name.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps ll_alipay and answers the dialog it shows with its confirm button. */
    private String alipayDialog(PutForwardActivity hub) {
        click(hub, R.id.ll_alipay);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String content = ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
        // Confirming is what starts the next screen, whose intent the callers then check.
        dialog.findViewById(R.id.tv_sure).performClick();
        return content;
    }

    @Test
    public void withdrawToAlipayNeedsVerificationAndABoundAccount() {
        Store.User user = loggedIn("13800000021");
        user.moneyBalance = new BigDecimal("100");
        user.alipay = null;   // never bound: the server sends a JSON null
        backend.failOnce("/user/get", "服务器繁忙");
        PutForwardActivity unloaded = start(PutForwardActivity.class);
        click(unloaded, R.id.ll_alipay);   // no user data to decide on: the tap does nothing
        assertNull(shadowOf(unloaded).getNextStartedActivity());
        // The failure was one-off, so this start loads the user. Unverified, the dialog says so,
        // and confirming leads to the name form.
        PutForwardActivity unverified = start(PutForwardActivity.class);
        assertEquals("您还没实名认证", alipayDialog(unverified));
        assertEquals(RealAuthActivity.class.getName(), started(unverified));
        // A passed company status gets past the verification check here; the next test gets past
        // it with idcardStatus 3 instead.
        user.groupStatus = 3;
        PutForwardActivity hub = start(PutForwardActivity.class);
        assertEquals("您还没绑定支付宝,\n请绑定后提现", alipayDialog(hub));
        Intent bind = shadowOf(hub).getNextStartedActivity();
        assertEquals(BindAlipayActivity.class.getName(), bind.getComponent().getClassName());
        // The unbound account reaches the bind screen as an empty string, not as null.
        assertEquals("", bind.getStringExtra("alipay"));

        // the form itself refuses an empty account, and the server an account not bound
        PutForwardAlipayActivity form = start(PutForwardAlipayActivity.class);
        // With no bound account the field is empty and left editable.
        assertEquals("", text(form, R.id.et_id));
        assertTrue(form.findViewById(R.id.et_id).isEnabled());
        type(form, R.id.et_money, "50");
        click(form, R.id.btn_sure);
        assertEquals("请输入支付宝账号", toast());
        type(form, R.id.et_id, "lin@example.com");
        click(form, R.id.btn_sure);
        // The typed account passes the form's check but is refused by the server, so no cash log
        // is written.
        assertEquals("请先绑定支付宝", toast());
        assertTrue(backend.wallet.cashLogs.isEmpty());
    }

    @Test
    public void withdrawToAlipayWithinTheQuotaHoldsTheAmountAndIsRecorded() {
        Store.User user = loggedIn("13800000022");
        user.idcardStatus = 3;
        user.alipay = "lin@example.com";
        user.moneyBalance = new BigDecimal("500");
        PutForwardActivity hub = start(PutForwardActivity.class);
        click(hub, R.id.ll_alipay);
        PutForwardAlipayActivity form = follow(hub, PutForwardAlipayActivity.class);
        // The quota shown is the whole balance of 500.
        assertEquals("500元", text(form, R.id.tv_quota));
        assertEquals("lin@example.com", text(form, R.id.et_id));
        // A bound account is filled in and locked against editing.
        assertFalse(form.findViewById(R.id.et_id).isEnabled());

        click(form, R.id.btn_sure);
        assertEquals("请输入提现金额", toast());
        // One cent over the quota is refused on the device, before any cash log exists.
        type(form, R.id.et_money, "500.01");
        click(form, R.id.btn_sure);
        assertEquals("提现金额超过可提现额度", toast());
        assertTrue(backend.wallet.cashLogs.isEmpty());
        type(form, R.id.et_money, "200");
        click(form, R.id.btn_sure);
        View done = popup();
        assertEquals("提交成功", ((TextView) done.findViewById(R.id.tv_title)).getText().toString());
        WalletRoutes.CashLog log = backend.wallet.cashLogs.get(0);
        // Type 1 is Alipay; status 1 is the state the record list shows as 审核中.
        assertEquals(1, log.type);
        assertEquals("lin@example.com", log.account);
        assertEquals(1, log.status);
        // The amount is held at once: 500 less 200 leaves 300.
        assertEquals(new BigDecimal("300"), user.moneyBalance);
        click(done.findViewById(R.id.btn_sure));
        assertTrue(form.isFinishing());

        click(hub, R.id.ll_record);
        PutForwardRecordActivity records = follow(hub, PutForwardRecordActivity.class);
        RecyclerView rv = records.findViewById(R.id.rv);
        assertEquals("提现到支付宝", rowText(rv, 0, R.id.tv_type));
        assertEquals("-200", rowText(rv, 0, R.id.tv_recharge_num));
        assertEquals("审核中", rowText(rv, 0, R.id.tv_state));
    }

    @Test
    public void withdrawToAChosenBoundCard() {
        Store.User user = loggedIn("13800000023");
        user.moneyBalance = new BigDecimal("1000");
        // Two cards: id 1 at bank 1, and id 2 at bank 3, the one chosen below.
        card(user, 1);
        WalletRoutes.BankBind chosen = card(user, 3);
        PutForwardActivity hub = start(PutForwardActivity.class);
        click(hub, R.id.ll_card);
        PutForwardCardActivity form = follow(hub, PutForwardCardActivity.class);
        assertEquals("1000元", text(form, R.id.tv_quota));
        type(form, R.id.et_money, "300");
        click(form, R.id.btn_sure);
        // An amount alone is not enough; a card must be chosen first.
        assertEquals("请选择银行", toast());

        click(form, R.id.ll_choose_card);
        Intent toChoice = shadowOf(form).peekNextStartedActivity();
        ChoiceBankActivity choice = follow(form, ChoiceBankActivity.class);
        RecyclerView rv = choice.findViewById(R.id.rv);
        // The newest card is listed first, so row 0 is the bank 3 card.
        assertEquals("中国银行", rowText(rv, 0, R.id.tv_bank_name));
        assertEquals(chosen.bankAccount, rowText(rv, 0, R.id.tv_account));
        click(row(rv, 0));
        assertTrue(choice.isFinishing());
        // The choice screen's result intent carries the chosen card back to the form.
        shadowOf(form).receiveResult(toChoice, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        assertEquals("中国银行", text(form, R.id.tv_card));

        // Clearing the amount shows that its check runs once a card is chosen.
        type(form, R.id.et_money, "");
        click(form, R.id.btn_sure);
        assertEquals("请输入提现金额", toast());
        type(form, R.id.et_money, "300");
        click(form, R.id.btn_sure);
        popup();
        WalletRoutes.CashLog log = backend.wallet.cashLogs.get(0);
        assertEquals(2, log.type);
        // A card withdrawal is type 2 and records the card id as its account; 1000 less 300 leaves
        // 700.
        assertEquals(String.valueOf(chosen.id), log.account);
        assertEquals(new BigDecimal("700"), user.moneyBalance);
    }

    @Test
    public void boundCardsLoadByPagesAndRefreshOnAPull() {
        Store.User user = loggedIn("13800000024");
        for (int i = 0; i < 25; i++) {
            // Twenty-five cards cycling through banks 1 to 7.
            card(user, 1 + i % 7);
        }
        ChoiceBankActivity choice = start(ChoiceBankActivity.class);
        RecyclerView rv = choice.findViewById(R.id.rv);
        // The first page shows 20 cards plus the footer row, 21 items.
        assertEquals(21, rv.getAdapter().getItemCount());
        // the footer row coming into sight asks for the next page
        row(rv, 20);
        await();
        // The next page brings the last 5 cards, and the footer is gone, leaving 25.
        assertEquals(25, rv.getAdapter().getItemCount());

        WalletRoutes.BankBind added = card(user, 6);
        pull((SwipeRefreshLayout) choice.findViewById(R.id.srl));
        // A pull reloads from the first page: 20 cards plus the footer again, with the newest card
        // at the top.
        assertEquals(21, rv.getAdapter().getItemCount());
        assertEquals(added.bankAccount, rowText(rv, 0, R.id.tv_account));
    }

    /** What a pull on the list ends in: the refresh listener the screen gave its SwipeRefreshLayout runs. */

    @Test
    public void bankAddChecksInOrderSendsACodeAndBindsTheCard() {
        Store.User user = loggedIn("13800000025");
        MySharedPreference.save("name", "林友", RuntimeEnvironment.getApplication());
        ChoiceBankActivity choice = start(ChoiceBankActivity.class);
        click(choice, R.id.tv);
        Intent toAdd = shadowOf(choice).peekNextStartedActivity();
        BankAddActivity add = follow(choice, BankAddActivity.class);
        // The account holder's name comes from the saved name preference and cannot be edited.
        assertEquals("林友", text(add, R.id.et_name));
        assertFalse(add.findViewById(R.id.et_name).isEnabled());

        click(add, R.id.tv_get_code);
        assertEquals("请输入手机号", toast());
        type(add, R.id.et_mobile, "1380000002");
        click(add, R.id.tv_get_code);
        // A ten-digit number is refused before any code is sent.
        assertEquals("手机号格式错误", toast());
        type(add, R.id.et_mobile, "13800000025");
        click(add, R.id.tv_get_code);
        assertEquals("验证码已发送", toast());
        // The sent code is kept under bankBind: followed by the phone number.
        String code = store.smsCodes.get("bankBind:13800000025");
        TextView getCode = add.findViewById(R.id.tv_get_code);
        // Ten seconds in, 50 remain, so the countdown lasts 60 seconds. After 51 more it has ended
        // and the button works again.
        pass(Duration.ofSeconds(10));
        assertEquals("重新获取50s", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        pass(Duration.ofSeconds(51));
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        click(add, R.id.btn_sure);
        // Before the loop, sure checks bank, then branch, then name, each stopping at its toast.
        assertEquals("请选择银行", toast());
        click(add, R.id.ll_choose_bank);
        // Row 1 of the bank popup is 中国农业银行.
        click(row((RecyclerView) popup().findViewById(R.id.rv), 1));
        click(popup().findViewById(R.id.tv_sure));
        assertEquals("中国农业银行", text(add, R.id.tv_bank));
        click(add, R.id.btn_sure);
        assertEquals("请填写开户支行名称", toast());
        type(add, R.id.et_branch_name, "诸暨支行");
        // The locked name field is still emptied by type, which is enough to reach the name check.
        type(add, R.id.et_name, "");
        click(add, R.id.btn_sure);
        assertEquals("请填写开户姓名", toast());
        type(add, R.id.et_name, "林友");
        // The phone field is cleared so the loop reaches the fill-in-phone check in its turn.
        type(add, R.id.et_mobile, "");
        // Each step names the toast the next tap must show, then the field and value that clear
        // it, so the array order is the order of checks. The wrong code is picked so that it
        // differs from the real one, whatever that is.
        String[][] steps = {{"请填写银行卡号", "et_account", "6228480000000001"},
                {"请填写确认银行卡号", "et_account_again", "6228480000000002"},
                {"银行卡号不一致", "et_account_again", "6228480000000001"},
                {"请填写开户城市", "et_city", "诸暨"},
                {"请填写手机号", "et_mobile", "1380000002"},
                {"手机号格式错误", "et_mobile", "13800000025"},
                {"请填写验证码", "et_code", "111111".equals(code) ? "222222" : "111111"},
                {"验证码错误", "et_code", code}};
        for (String[] step : steps) {
            click(add, R.id.btn_sure);
            assertEquals(step[0], toast());
            // Fields are looked up by their resource name at run time.
            type(add, add.getResources().getIdentifier(step[1], "id", add.getPackageName()), step[2]);
        }
        // None of the refused taps bound a card.
        assertTrue(backend.wallet.bankBinds.isEmpty());
        click(add, R.id.btn_sure);
        assertEquals("绑定成功", toast());
        assertTrue(add.isFinishing());
        WalletRoutes.BankBind bound = backend.wallet.bankBinds.get(0);
        assertEquals(user.id, bound.userId);
        assertEquals("中国农业银行 诸暨支行 林友 6228480000000001 诸暨",
                bound.bankName + " " + bound.bankBranch + " " + bound.name + " " + bound.bankAccount + " " + bound.city);

        // Passing the add screen's result back makes the choice list reload, with the new card
        // first.
        shadowOf(choice).receiveResult(toAdd, shadowOf(add).getResultCode(), null);
        await();
        RecyclerView rv = choice.findViewById(R.id.rv);
        assertEquals("6228480000000001", rowText(rv, 0, R.id.tv_account));
        assertEquals("中国农业银行", rowText(rv, 0, R.id.tv_bank_name));
    }
}
