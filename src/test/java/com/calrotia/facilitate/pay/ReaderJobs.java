package com.calrotia.facilitate.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.HandWriteSignatureActivity;
import com.calrotia.facilitate.ui.more.DeviceActivateActivity;
import com.calrotia.facilitate.ui.pay.BalanceQuerySelectDevice;
import com.calrotia.facilitate.ui.pay.TradingOk;
import com.calrotia.facilitate.ui.pay.TransactionDetails;
import com.calrotia.facilitate.ui.tbl.tblf1.CreditCardCollectionsActivity;

/** The entries of the card jobs: 刷卡收款 (J1), 余额查询 (J2), 激活设备 (J3), each as far as the reader's screen. */
public abstract class ReaderJobs extends PayBase {

    /** 刷卡收款: keys the amount, picks the device, commits (ORDER_CREATE); returns the reader's screen. */
    static <T extends Activity> T collect(String amount, int device, Class<T> screen) {
        CreditCardCollectionsActivity c = start(CreditCardCollectionsActivity.class);
        int[] keys = {R.id.bt10, R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6, R.id.bt7, R.id.bt8, R.id.bt9};
        for (char ch : amount.toCharArray()) click(c, ch == '.' ? R.id.bt11 : keys[ch - '0']);
        ((Spinner) c.findViewById(R.id.sp2)).setSelection(device);
        shadowOf(Looper.getMainLooper()).idle();
        click(c, R.id.bt13);
        return next(c, screen);
    }

    /** 余额查询: picks the device in the list and confirms; returns the reader's screen. */
    static <T extends Activity> T balance(int device, Class<T> screen) {
        BalanceQuerySelectDevice b = start(BalanceQuerySelectDevice.class);
        click(b, R.id.cobalance_query_device_type);
        pickRow(device);
        click(b, R.id.balance_query_btn_confirm);
        return next(b, screen);
    }

    /** 激活设备: picks the model and confirms; returns the model's activation screen. */
    static <T extends Activity> T activation(int device, Class<T> screen) {
        DeviceActivateActivity a = start(DeviceActivateActivity.class);
        click(a, R.id.activate_device_type);
        pickRow(device);
        click(a, R.id.activate_device_btn_confirm);
        return next(a, screen);
    }

    /** The ticket of the card read, the signature, ORDER_PAY; returns the result screen. */
    static TradingOk signAndPay(Activity reader) {
        return next(sign(reader), TradingOk.class);
    }

    static HandWriteSignatureActivity sign(Activity reader) {
        TransactionDetails ticket = next(reader, TransactionDetails.class);
        click(ticket, R.id.tick_sign_click);
        HandWriteSignatureActivity sign = next(ticket, HandWriteSignatureActivity.class);
        click(sign, R.id.handwrite_signature_btn_confirm);
        return sign;
    }

    /** A card the server declines (9020): its message, then the failure screen. */
    static TradingOk declined(Activity reader) {
        HandWriteSignatureActivity sign = sign(reader);
        Dialog d = dialogShowing(R.id.text_error_msg);
        assertTrue(dialogText(d, R.id.text_error_msg).contains("卡片无效"));
        d.findViewById(R.id.pay_dialog_btn_confirm).performClick();
        return next(sign, TradingOk.class);
    }

    static boolean success(TradingOk ok) {
        return ok.findViewById(R.id.layout_success).getVisibility() == View.VISIBLE
                && ok.findViewById(R.id.layout_fail).getVisibility() != View.VISIBLE;
    }

    /** The paid orders of the server, as it lists them. */
    static String orders() {
        return stub("orders?mobileNo=" + PHONE);
    }

    /** The balance dialog's figure. */
    static String balanceShown() {
        Dialog d = dialogShowing(R.id.txt_yue);
        return dialogText(d, R.id.txt_yue);
    }
}
