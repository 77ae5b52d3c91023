/*
 * Runs the PayEase jobs end to end against the gateway on the backend: quick payments that
 * succeed, fail or are cancelled, a billing address built with the pickers, and the receipt mail.
 * Each test logs in and starts a quick pay through the EaseSteps helpers. It then checks three
 * places: the screens, the app's order via appOrder(), and the gateway's order via gateway(). As
 * asserted here, the app's order status reads 0 once created, 1 after payment, 2 after a refused
 * card and 3 after cancelling.
 */
package com.calrotia.facilitate.welmebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calrotia.facilitate.ui.tbl.tblf1.QuickPayActivity;
import com.welmebex.mp.lib.domain.CardInfo;
import com.welmebex.mp.lib.ui.FKPayUI;
import com.welmebex.mp.lib.ui.PEPayResultUI;
import com.welmebex.mp.lib.ui.PEmpSendMail;
import com.welmebex.mp.lib.utils.Constant;
import com.welmebex.mp.pay.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The PayEase module's jobs through the gateway of the backend stand-in. */
public class PayEaseJobsTest extends EaseSteps {

    /** Job 1: card and amount on QuickPayActivity, gateway order, address form, result back to the app's handler. */
    @Test
    public void quickPayIsPaidAndReported() {
        login();
        QuickPayActivity q = quickPay(CARD, "12.5");
        FKPayUI ui = form(q).get();
        String oid = oid(ui);
        assertEquals("0", appOrder(oid, "status"));
        // The 12.5 that was keyed is stored as 1250, the amount in cents.
        assertEquals("1250", appOrder(oid, "amount"));
        // The form opens with United States of America preselected, so the state picker is shown
        // and the free-text province field is hidden.
        assertEquals("United States of America", text(ui, COUNTRY));
        assertTrue(shown(ui, STATE));
        assertFalse(shown(ui, R.id.fk_province));
        pick(ui, STATE, 'C', "California");
        submit(ui, "62701-1234", "buyer@example.com");
        PEPayResultUI r = next(ui, PEPayResultUI.class);
        assertTrue(screen(r).contains("支付成功 | 订单号： | " + oid + " | 金额： | 12.5"));
        waitForToast("支付完成！");
        waitFor(() -> "1".equals(appOrder(oid, "status")));
        JSONObject g = gateway(oid);
        assertEquals("1", g.optString("pstatus"));
        assertEquals("US", g.optString("billcountry"));
        // The gateway stores codes rather than names: US for the country and CA for California.
        assertEquals("CA", g.optString("billstate"));
    }

    /** Job 1's other endings: a card the bank refuses, and the form closed without paying. */
    @Test
    public void quickPayFailedOrCancelled() {
        login();
        // A card other than CARD, which the bank refuses. The result screen and toast report
        // failure, the app's order turns 2 and the gateway's pstatus becomes 3.
        FKPayUI ui = form(quickPay("6217009999999999", "5")).get();
        String failed = oid(ui);
        pick(ui, STATE, 'N', "New York");
        submit(ui, "10001", "buyer@example.com");
        PEPayResultUI r = next(ui, PEPayResultUI.class);
        assertTrue(screen(r).startsWith("支付失败"));
        waitForToast("支付失败！");
        waitFor(() -> "2".equals(appOrder(failed, "status")));
        assertEquals("3", gateway(failed).optString("pstatus"));

        ActivityController<FKPayUI> c = form(quickPay(CARD, "5"));
        String cancelled = oid(c.get());
        // Backing out of the form and destroying it cancels the payment. The gateway's order stays
        // at pstatus 0.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        waitForToast("用户取消支付！");
        waitFor(() -> "3".equals(appOrder(cancelled, "status")));
        assertEquals("0", gateway(cancelled).optString("pstatus"));
    }

    /** Job 2: country and province pickers (their overlay gone once they close), free-text province, post-code refusal, wildpay and the result screen. */
    @Test
    public void billingAddressWithPickers() {
        login();
        FKPayUI ui = form(quickPay(CARD, "8")).get();
        String oid = oid(ui);
        pick(ui, COUNTRY, 'C', "Canada");
        assertEquals("Canada", text(ui, COUNTRY));
        assertTrue(shown(ui, STATE));
        pick(ui, STATE, 'O', "Ontario");
        assertEquals("Ontario", text(ui, STATE));
        // This post code, in lower case with a space, is refused with a toast, and no screen is
        // started.
        submit(ui, "k1a 0b1", "buyer@example.com");
        assertEquals("please input the right message", toast());
        assertNull(shadowOf(ui).getNextStartedActivity());

        pick(ui, COUNTRY, 'G', "Germany");
        // After Germany is picked, the state field is hidden and its text cleared, and the
        // free-text province field takes its place.
        assertFalse(shown(ui, STATE));
        assertTrue(shown(ui, R.id.fk_province));
        assertEquals("", text(ui, STATE));
        type(ui, R.id.fk_province, "Berlin");
        submit(ui, "10115", "buyer@example.com");
        PEPayResultUI r = next(ui, PEPayResultUI.class);
        assertTrue(screen(r).contains("支付成功 | 订单号： | " + oid + " | 金额： | 8.0"));
        waitForToast("支付完成！");
        waitFor(() -> "1".equals(appOrder(oid, "status")));
        JSONObject g = gateway(oid);
        assertEquals("DE", g.optString("billcountry"));
        assertEquals("Berlin", g.optString("billstate"));
        assertEquals("10115", g.optString("billpost"));
        // Any TextView still attached to the window manager here would be a picker overlay that
        // was not removed when the picker closed.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(ui.getSystemService(Context.WINDOW_SERVICE))).getViews())
            assertFalse("picker overlay left in the window manager", v instanceof TextView);
        click(r, R.id.refresh_btn);
        assertTrue(r.isFinishing());
    }

    /** Job 3: the receipt mail for a gateway order, with its three outcomes. */
    @Test
    public void receiptMail() {
        login();
        String oid = oid(form(quickPay(CARD, "3")).get());
        // Builds the CardInfo that the mail screen reads from its cardInfo extra, for the order
        // just created.
        CardInfo card = new CardInfo();
        card.setMid("10219");
        card.setOid(oid);
        card.setCardno(CARD);
        Intent i = new Intent().putExtra("cardInfo", card);

        PEmpSendMail m = start(PEmpSendMail.class, i);
        click(m, R.id.click);
        // An empty address is refused with a prompt before anything is sent.
        assertEquals("请输入邮箱地址", toast());
        type(m, R.id.send_mail_edit, "buyer@example.com");
        click(m, R.id.click);
        waitForToast("邮件已发送");
        assertTrue(m.isFinishing());
        // A sent mail finishes the screen, and the gateway records the address.
        assertEquals("buyer@example.com", gateway(oid).optString("mail"));

        m = start(PEmpSendMail.class, i);
        // A malformed address ends with the failure message.
        type(m, R.id.send_mail_edit, "buyer.example.com");
        click(m, R.id.click);
        waitForToast("邮件发送失败");

        // A wrong md5Key produces a request that fails verification. The finally block restores
        // the key so later tests are unaffected.
        String key = Constant.md5Key;
        Constant.md5Key = "wrong";
        try {
            PEmpSendMail bad = start(PEmpSendMail.class, i);
            type(bad, R.id.send_mail_edit, "other@example.com");
            click(bad, R.id.click);
            waitForToast("数据校验失败");
            assertFalse(bad.isFinishing());
        } finally {
            Constant.md5Key = key;
        }
        // Neither failed attempt replaced the address recorded by the first send.
        assertEquals("buyer@example.com", gateway(oid).optString("mail"));
    }
}
