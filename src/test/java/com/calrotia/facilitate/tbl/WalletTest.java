/*
 * Exercises the bank-card, wallet and withdrawal screens for a promoter and an agency account,
 * checking both what they show and what the backend records afterwards. Each test logs in, starts
 * a screen and waits for its asynchronous answers. It then reads state back through post() and
 * data() on endpoints such as /user/info and /stub/deposits. withdraw() drives the withdrawal form
 * up to its password dialog and is shared by the withdrawal tests; it returns null when the screen
 * refuses the amount instead of opening a dialog.
 */
package com.calrotia.facilitate.tbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.me.ModifyMeRealNameActivity;
import com.calrotia.facilitate.ui.tbl.tblf1.MyBankCardActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.BalanceOfCashActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.CashDetailActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.MoneyActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.ProfitDetailActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.TransactionHistory;
import com.calrotia.facilitate.util.Setting;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6-8: bank cards, the wallet, withdrawals. */
public class WalletTest extends TblTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The index counts the list's child views, not adapter positions.
     */
    private static View row(ListView l, int i) {
        rows(l);
        return l.getChildAt(i);
    }

    @Test
    public void promoterBankCardsSetDefaultRemoveAdd() {
        login("13800000001");
        // Adds a third card, sent with two uploaded files, so the list below holds three cards.
        postFiles("/bankcard/add", new String[]{"carda", "cardb"}, "accountName", "张三", "accountNo", "6217000010001112223");
        MyBankCardActivity cards = start(MyBankCardActivity.class);
        ListView list = (ListView) cards.findViewById(R.id.bank_cards);
        waitFor(() -> list.getAdapter().getCount() == 3);
        String shown = rows(list);
        assertTrue(shown, shown.contains("中国工商银行(储蓄卡)") && shown.contains("招商银行(信用卡)") && shown.contains("中国建设银行(储蓄卡)"));
        // Cards are shown by bank name and card type only, so a full card number must not appear
        // in the rows.
        assertFalse(shown.contains("6222020200112233445"));

        // The setting button puts the rows into edit mode with set-default and remove controls.
        // Row 0 is the current default, and row 1 offers no set-default control.
        click(cards, R.id.setting);
        View ccb = row(list, 2);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.isdefault).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.set_default).getVisibility());
        ccb.findViewById(R.id.set_default).performClick();
        waitForToast("设置默认银行卡成功");
        waitFor(() -> row(list, 2).findViewById(R.id.isdefault).getVisibility() == View.VISIBLE);
        // Removing the old default leaves two cards. The account's bank name then follows the card
        // that was made default just before.
        row(list, 0).findViewById(R.id.remove).performClick();
        waitForToast("删除银行卡成功");
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("中国建设银行", data(post("/user/info")).getAsJsonObject().get("bankNAME").getAsString());

        click(cards, R.id.add);
        // getNextStartedActivity returns the intent that the add button started without running
        // that screen.
        Intent add = shadowOf(cards).getNextStartedActivity();
        assertEquals(ModifyMeRealNameActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(0, add.getIntExtra("type", -1));
    }

    @Test
    public void promoterWalletDetailsAndPopup() {
        login("13800000001");
        MoneyActivity money = start(MoneyActivity.class);
        // Amounts are shown with thousands separators and two decimals; for example, 5000 appears
        // as 5,000.00元.
        waitFor(() -> text(money, R.id.withdrawsAll).equals("5,000.00元"));
        assertEquals("200.00元", text(money, R.id.shareAll));
        assertEquals("注：提现金额最低10.0元", text(money, R.id.money1));
        assertEquals(View.VISIBLE, money.findViewById(R.id.shoukuan).getVisibility());

        click(money, R.id.cash_tv);
        CashDetailActivity cash = next(money, CashDetailActivity.class);
        assertTrue(screen(cash).contains("5,000.00"));
        click(money, R.id.profit_tv);
        ProfitDetailActivity profit = next(money, ProfitDetailActivity.class);
        assertTrue(screen(profit).contains("200.00"));
        click(money, R.id.bt1);
        assertEquals(0, next(money, BalanceOfCashActivity.class).getIntent().getIntExtra("Type", -1));

        // The menu opens in a separate window outside the activity's view tree. So ll1 is searched
        // for across every window that WindowManagerGlobal holds, and the last match wins.
        click(money, R.id.title_iv_right_dian);
        View ll1 = null;
        for (View v : android.view.WindowManagerGlobal.getInstance().getWindowViews())
            if (v.findViewById(R.id.ll1) != null) ll1 = v.findViewById(R.id.ll1);
        ll1.performClick();
        next(money, TransactionHistory.class);

        // a start whose configuration lists no wallet modules still opens the wallet
        Setting.setWallet("[]");
        MoneyActivity bare = start(MoneyActivity.class);
        waitFor(() -> text(bare, R.id.withdrawsAll).equals("5,000.00元"));
    }

    @Test
    public void agencyWallet() {
        login("13900000001");
        MoneyActivity money = start(MoneyActivity.class);
        waitFor(() -> text(money, R.id.account).equals("1,500.00元"));
        assertEquals("1,800.00元", text(money, R.id.tv1));
        assertEquals("300.00元", text(money, R.id.tv5));
        assertEquals(View.GONE, money.findViewById(R.id.content1).getVisibility());
    }

    /**
     * Types the amount and taps submit, then returns the newly shown confirmation dialog. The
     * dialog counts as new only when it differs from the latest dialog before the click, is
     * showing, and has the charge view. Returns null right after the over-balance toast, the only
     * refusal it recognises.
     */
    private static Dialog withdraw(BalanceOfCashActivity cash, String amount) {
        // the screen loads its balance twice (BaseActivity.onCreate and onStart): let both answers land first
        waitForRequests();
        // root becomes visible once the balance has loaded, so the amount is typed into a ready
        // form.
        waitFor(() -> cash.findViewById(R.id.root).getVisibility() == View.VISIBLE);
        type(cash, R.id.draw_cash, amount);
        Dialog before = ShadowDialog.getLatestDialog();
        // Resetting toasts here makes toast() report only what this submit produced, not a message
        // from an earlier attempt.
        org.robolectric.shadows.ShadowToast.reset();
        click(cash, R.id.submit);
        if (toast() != null && toast().equals("提现金额大于可到账金额")) return null;
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.charge) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void withdrawBalanceRefusesOverBalanceAndWrongPassword() {
        login("13800000001");
        BalanceOfCashActivity cash = start(BalanceOfCashActivity.class, new Intent().putExtra("Type", 0));
        // 6000 exceeds the 5000.00 balance asserted below, so no dialog opens.
        assertEquals(null, withdraw(cash, "6000"));
        assertEquals("提现金额大于可到账金额", toast());
        assertEquals("尾号3445", text(cash, R.id.card_num));
        assertEquals("5000.00", text(cash, R.id.all_amount));
        assertEquals("the screen says what it charges: T0", R.id.rb1, ((android.widget.RadioGroup) cash.findViewById(R.id.rg)).getCheckedRadioButtonId());

        // Fee example: withdrawing 100.35 costs a ¥2.50 charge, and 100.35 - 2.50 = 97.85 arrives.
        Dialog d = withdraw(cash, "100.35");
        assertEquals("¥2.50", ((TextView) d.findViewById(R.id.charge)).getText().toString());
        assertEquals("¥97.85", ((TextView) d.findViewById(R.id.tv_dialog_balancecash_money)).getText().toString());
        ((TextView) d.findViewById(R.id.et_dialog_balancecash_password)).setText("111111");
        d.findViewById(R.id.pay_dialog_balancecash_confirm).performClick();
        waitForToast("支付密码错误");
        // A wrong password leaves the screen open. The next withdraw() call waits for a fresh
        // dialog rather than reusing this one.
        assertFalse(cash.isFinishing());

        d = withdraw(cash, "100.35");
        ((TextView) d.findViewById(R.id.et_dialog_balancecash_password)).setText("123456");
        d.findViewById(R.id.pay_dialog_balancecash_confirm).performClick();
        waitFor(cash::isFinishing);
        JsonArray deps = data(post("/stub/deposits", "mobileNo", "13800000001")).getAsJsonArray();
        JsonObject dep = deps.get(0).getAsJsonObject();
        // The deposit is stored in cents, so 100.35 becomes 10035.
        assertEquals("10035", dep.get("amount").getAsString());
        assertEquals("0", dep.get("type").getAsString());
        assertEquals("1", dep.get("deposType").getAsString());
    }

    @Test
    public void agencyWithdrawsProfitWithDesPassword() {
        login("13900000001");
        // Type 1 opens the profit withdrawal, as the title checked next shows.
        BalanceOfCashActivity cash = start(BalanceOfCashActivity.class, new Intent().putExtra("Type", 1));
        assertTrue(screen(cash).contains("分润提现"));
        Dialog d = withdraw(cash, "500");
        ((TextView) d.findViewById(R.id.et_dialog_balancecash_password)).setText("123456");
        d.findViewById(R.id.pay_dialog_balancecash_confirm).performClick();
        waitFor(cash::isFinishing);
        JsonObject dep = data(post("/stub/deposits", "mobileNo", "13900000001")).getAsJsonArray().get(0).getAsJsonObject();
        // 500 is stored as 50000 cents, under a different deposType than the balance withdrawal.
        assertEquals("50000", dep.get("amount").getAsString());
        assertEquals("4", dep.get("deposType").getAsString());
    }
}
