/*
 * Drives two transfer flows end to end, each through the same typed fields and taps a person would
 * use: a card-to-card transfer through its form, payee step and reader screen, and a
 * pay-by-phone-number flow through its form, confirm dialog, order summary and PIN screen. A third
 * test walks the card payment form up to its credit-card step. A fourth checks the payment-result
 * screen's success and failure layouts. The order log is then read back to check each amount in
 * fen, for example 8 yuan as "800" and 3.5 as "350".
 */
package com.calrotia.facilitate.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.pay.CreditCardPayActivity;
import com.calrotia.facilitate.ui.pay.PayByCardToCardActivity;
import com.calrotia.facilitate.ui.pay.PayByCardToCardPayToActivity;
import com.calrotia.facilitate.ui.pay.PayByCardToCardPosActivity;
import com.calrotia.facilitate.ui.pay.PayByCreditCardActivity;
import com.calrotia.facilitate.ui.pay.PayByPhoneNumberActivity;
import com.calrotia.facilitate.ui.pay.PayByPhoneNumberConfirmActivity;
import com.calrotia.facilitate.ui.pay.PayByPhoneNumberOrderActivity;
import com.calrotia.facilitate.ui.pay.WXPayResultActivity;

import org.junit.Test;

/** 卡卡转账, 手机号付款 and the card payment form: the form, its next step, then the swipe on the JHL audio reader; the WeChat result. */
public class TransferChainsTest extends OrphanJobs {

    /** The forms refuse a lone decimal point as amount, and the phone form a confirm number that differs. */
    @Test
    public void cardToCardAndPhoneNumberPaymentsSwipeAndPay() {
        // activate(SN) runs before any form so that the reader step at the end of this chain runs
        // on an activated terminal.
        activate(SN);
        PayByCardToCardActivity form = start(PayByCardToCardActivity.class);
        type(form, R.id.pay_type_cardtocar_card_number_text, "6222021111222233334");
        click(form, R.id.pay_type_cardtocar_banker_text);
        // Picks the fourth row of the bank list and, below, the first row of the arrival-time
        // list, so that at the first submit only the amount is missing.
        pickRow(3);
        click(form, R.id.pay_type_cardtocar_time_text);
        pickRow(0);
        type(form, R.id.pay_type_cardtocar_name_edit, "李四");
        click(form, R.id.cardtocard_btn_ok);
        assertEquals("请输入金额", toast());
        // A lone "." gets the same prompt as an empty amount, and the assertNull below checks that
        // no next screen was started.
        type(form, R.id.pay_type_cardtocar_money_edit, ".");
        click(form, R.id.cardtocard_btn_ok);
        assertEquals("请输入金额", toast());
        assertNull(shadowOf(form).getNextStartedActivity());
        // 8 yuan passes and opens the payee step; the order log later holds it as 800 fen.
        type(form, R.id.pay_type_cardtocar_money_edit, "8");
        click(form, R.id.cardtocard_btn_ok);
        PayByCardToCardPayToActivity two = next(form, PayByCardToCardPayToActivity.class);
        click(two, R.id.cardtocard_two_btn_ok);
        PayByCardToCardPosActivity pos = next(two, PayByCardToCardPosActivity.class);
        // The PIN is set before signAndPay, which carries the reader screen on to the result that
        // success checks.
        enterPin("123456");
        assertTrue(success(signAndPay(pos)));

        PayByPhoneNumberActivity phone = start(PayByPhoneNumberActivity.class);
        type(phone, R.id.pay_type_by_phonenumber_text, "13900000009");
        type(phone, R.id.pay_type_by_phonenumber_confim_text, "13900000008");
        type(phone, R.id.pay_type_by_phonenumber_name_text, "王五");
        type(phone, R.id.pay_type_by_phonenumber_money_text, ".");
        // Both the confirm number and the amount are bad here, yet the mismatch toast is the one
        // shown, so the phone check runs before the amount check.
        click(phone, R.id.pay_phone_nmuber_btn_ok);
        assertEquals("两次输入的手机号不一致", toast());
        type(phone, R.id.pay_type_by_phonenumber_confim_text, "13900000009");
        click(phone, R.id.pay_phone_nmuber_btn_ok);
        assertEquals("请输入付款金额", toast());
        type(phone, R.id.pay_type_by_phonenumber_money_text, "3.5");
        // 3.5 passes, and the confirm dialog must be accepted before the order summary opens.
        click(phone, R.id.pay_phone_nmuber_btn_ok);
        clickInDialog(R.id.pay_dialog_btn_confirm);
        PayByPhoneNumberOrderActivity order = next(phone, PayByPhoneNumberOrderActivity.class);
        assertTrue(screen(order).contains("13900000009"));
        click(order, R.id.phone_pay_order_btn_ok);
        PayByPhoneNumberConfirmActivity confirm = next(order, PayByPhoneNumberConfirmActivity.class);
        enterPin("123456");
        assertTrue(success(signAndPay(confirm)));
        // Both payments must reach the server in fen, 8 as 800 and 3.5 as 350; the order log text
        // is the failure message.
        assertTrue(orders(), orders().contains("\"amount\":\"800\"") && orders().contains("\"amount\":\"350\""));
    }

    /** The card payment form refuses a confirm number that differs and a lone decimal point as amount; the type picked goes with the order. */
    @Test
    public void cardPaymentFormChecksItsFieldsAndSendsTheType() {
        CreditCardPayActivity pay = start(CreditCardPayActivity.class);
        type(pay, R.id.beneficiary_edit, "赵六");
        type(pay, R.id.paying_phone_number_edit, "13900000009");
        type(pay, R.id.paying_phone_number_confirm_edit, "13900000008");
        type(pay, R.id.paying_money_edit, ".");
        click(pay, R.id.paying_type_text);
        pickRow(1);
        // As on the phone form, the mismatch toast wins over the bad amount.
        click(pay, R.id.paying_by_credit_card_btn_ok);
        assertEquals("两次输入的手机号不一致", toast());
        type(pay, R.id.paying_phone_number_confirm_edit, "13900000009");
        click(pay, R.id.paying_by_credit_card_btn_ok);
        assertEquals("请输入付款金额", toast());
        type(pay, R.id.paying_money_edit, "6.5");
        click(pay, R.id.paying_by_credit_card_btn_ok);
        clickInDialog(R.id.pay_dialog_btn_confirm);
        next(pay, PayByCreditCardActivity.class);
        // Row 1 of the type list goes out as typeNo 02, and 6.5 yuan as 650 fen.
        assertTrue(orders(), orders().contains("\"typeNo\":\"02\"") && orders().contains("\"amount\":\"650\""));
        waitForToast("获取工作密钥失败"); // its own queue's work-key answer must not land in the next test
    }

    /**
     * The result screen gets errcode once as an int and once as a string; 1 must show only the
     * success layout, "-2" the failure layout, and the result button must finish the screen.
     */
    @Test
    public void weChatResultShowsSuccessOrFailure() {
        WXPayResultActivity ok = start(WXPayResultActivity.class, new Intent().putExtra("errcode", 1));
        assertEquals(View.VISIBLE, ok.findViewById(R.id.pay_by_wxresult_layout_success).getVisibility());
        assertEquals(View.GONE, ok.findViewById(R.id.pay_by_wxresult_layout_fail).getVisibility());
        WXPayResultActivity fail = start(WXPayResultActivity.class, new Intent().putExtra("errcode", "-2"));
        assertEquals(View.VISIBLE, fail.findViewById(R.id.pay_by_wxresult_layout_fail).getVisibility());
        click(fail, R.id.pay_by_wxresult_btn);
        assertTrue(fail.isFinishing());
    }
}
