package com.calrotia.facilitate.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.HandWriteSignatureActivity;
import com.calrotia.facilitate.ui.more.HX3000ADevice;
import com.calrotia.facilitate.ui.pay.HX3000APayActivity;
import com.calrotia.facilitate.ui.pay.TradingOk;
import com.calrotia.facilitate.ui.pay.TransactionDetails;
import com.calrotia.facilitate.ui.tbl.tblf1.CreditCardCollectionsActivity;

import org.junit.Test;

/** Job 1, card payment: amount and device on 刷卡收款, ORDER_CREATE, the reader, ticket, signature, ORDER_PAY, result. */
public class CardPayTest extends PayBase {

    /** Keys the amount on the keypad, picks the device and commits; returns the device screen. */
    static <T extends Activity> T collect(String amount, int device, Class<T> screen) {
        CreditCardCollectionsActivity c = start(CreditCardCollectionsActivity.class);
        int[] keys = {R.id.bt10, R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6, R.id.bt7, R.id.bt8, R.id.bt9};
        for (char ch : amount.toCharArray()) click(c, ch == '.' ? R.id.bt11 : keys[ch - '0']);
        ((Spinner) c.findViewById(R.id.sp2)).setSelection(device);
        shadowOf(Looper.getMainLooper()).idle();
        click(c, R.id.bt13);
        return next(c, screen);
    }

    /** From the ticket: sign, ORDER_PAY, and the result screen. */
    static TradingOk signAndPay(Activity reader) {
        TransactionDetails ticket = next(reader, TransactionDetails.class);
        assertTrue(screen(ticket), screen(ticket).contains("622202*****3445"));
        click(ticket, R.id.tick_sign_click);
        HandWriteSignatureActivity sign = next(ticket, HandWriteSignatureActivity.class);
        click(sign, R.id.handwrite_signature_btn_confirm);
        return next(sign, TradingOk.class);
    }

    static boolean success(TradingOk ok) {
        return ok.findViewById(R.id.layout_success).getVisibility() == View.VISIBLE
                && ok.findViewById(R.id.layout_fail).getVisibility() != View.VISIBLE;
    }

    @Test
    public void hx3000aAudioReader() {
        HX3000ADevice dev = start(HX3000ADevice.class);
        waitFor(() -> screen(dev).contains("8160000000"));
        click(dev, R.id.open_bbpos_device);
        HX3000APayActivity hx = collect("12.5", 2, HX3000APayActivity.class);
        assertTrue(screen(hx).contains("12.50"));
        enterPin("123456");
        TradingOk ok = signAndPay(hx);
        assertTrue(success(ok));
        assertTrue(screen(ok), screen(ok).contains("12.5"));
        assertTrue(stub("orders?mobileNo=" + PHONE), stub("orders?mobileNo=" + PHONE).contains("\"amount\":\"1250\""));
    }
}
