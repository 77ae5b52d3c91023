/*
 * Covers the JHL readers end to end: a payee payment entered on the credit-card form, payments
 * through the audio and then the Bluetooth reader, a balance query, activation of both readers,
 * the Bluetooth screen's key button before any reader, and a log free of the card number. Payments
 * are checked twice, on the result screen and in the server's order list, where amounts appear in
 * fen.
 */
package com.calrotia.facilitate.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.more.AudioDeviceActivity;
import com.calrotia.facilitate.ui.more.BluetoothDeviceActivity;
import com.calrotia.facilitate.ui.pay.BalanceQuery;
import com.calrotia.facilitate.ui.pay.CreditCardPayActivity;
import com.calrotia.facilitate.ui.pay.JhlBPayActivity;
import com.calrotia.facilitate.ui.pay.PayByCreditCardActivity;
import com.calrotia.facilitate.ui.pay.TradingOk;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The JHL readers: audio (AudioCommmanager) with the PIN typed on the phone, Bluetooth with a keypad. */
public class JhlReaderTest extends OrphanJobs {

    @Test
    public void paysAPayeeThroughTheAudioReader() {
        activate(SN);
        CreditCardPayActivity form = start(CreditCardPayActivity.class);
        type(form, R.id.beneficiary_edit, "张三");
        type(form, R.id.paying_phone_number_edit, "13900000009");
        type(form, R.id.paying_phone_number_confirm_edit, "13900000009");
        // 1288.6 yuan is shown as ¥ 1,288.60, with grouping and two decimals, and reaches the
        // server as 128860 fen.
        type(form, R.id.paying_money_edit, "1288.6");
        click(form, R.id.paying_type_text);
        // Row 1 of the pay-type list is the choice that leads, after the confirm dialog, to
        // PayByCreditCardActivity.
        pickRow(1);
        click(form, R.id.paying_by_credit_card_btn_ok);
        clickInDialog(R.id.pay_dialog_btn_confirm);
        PayByCreditCardActivity pos = next(form, PayByCreditCardActivity.class);
        assertTrue(screen(pos), screen(pos).contains("¥ 1,288.60"));
        enterPin("123456");
        assertTrue(success(signAndPay(pos)));
        assertTrue(orders(), orders().contains("\"amount\":\"128860\""));
    }

    @Test
    public void paysThroughTheBluetoothReader() {
        activate(SN);
        // PayByCreditCardActivity opens the audio reader first; the person turns to the Bluetooth one.
        PayByCreditCardActivity pos = start(PayByCreditCardActivity.class, order("6"));
        // The audio reader's PIN dialog must be showing before cancel is clicked, or the click
        // would find no dialog to close.
        dialogShowing(R.id.bank_card_password);
        clickInDialog(R.id.pay_dialog_btn_cancel);
        click(pos, R.id.please_credit_card);
        // Row 1 of the reader list picks the Bluetooth reader, whose PIN is still typed into the
        // phone's dialog on this screen.
        pickRow(1);
        enterPin("123456");
        assertTrue(success(signAndPay(pos)));
        // JhlBPayActivity takes the PIN from the reader's keypad.
        JhlBPayActivity b = start(JhlBPayActivity.class, order("7"));
        TradingOk ok = signAndPay(b);
        assertTrue(success(ok));
        // Both orders must be listed: 6 yuan as 600 fen and 7 yuan as 700.
        assertTrue(orders(), orders().contains("\"amount\":\"600\"") && orders().contains("\"amount\":\"700\""));
    }

    @Test
    public void queriesTheBalance() {
        activate(SN);
        start(BalanceQuery.class);
        enterPin("123456");
        // This screen formats the balance with a currency sign and thousands grouping, unlike the
        // plain figure the HX and itron screens show.
        assertEquals("¥ 100,000.00", balanceShown());
    }

    @Test
    public void activatesAudioAndBluetoothReaders() {
        AudioDeviceActivity audio = start(AudioDeviceActivity.class);
        waitFor(() -> screen(audio).contains(SN));
        click(audio, R.id.please_open_device);
        waitForToast("激活成功，请设置主密钥");
        assertTrue(terminals().contains("\"sn\":\"" + SN + "\""));
        click(audio, R.id.main_key);
        waitForToast("主密钥设置成功");

        BluetoothDeviceActivity bt = start(BluetoothDeviceActivity.class);
        click(bt, R.id.create_device);
        waitForToast("创建成功，请点击激活设备");
        assertTrue(screen(bt).contains(SN));
        click(bt, R.id.spending);
        waitForToast("设备激活成功，请设置主密钥");
        click(bt, R.id.pay_card);
        waitFor(() -> screen(bt).contains("主密钥设置成功"));
    }

    /** 设置主密钥 before the reader is created or activated writes nothing; back closes the screen. */
    @Test
    public void bluetoothScreenWithoutReaderOrKey() {
        BluetoothDeviceActivity bt = start(BluetoothDeviceActivity.class);
        click(bt, R.id.pay_card);
        click(bt, R.id.create_device);
        waitForToast("创建成功，请点击激活设备");
        click(bt, R.id.pay_card);
        // Once the reader is created but not yet activated, the key button must still not start a
        // key write.
        assertFalse(screen(bt).contains("正在设置主密钥"));
        BluetoothDeviceActivity left = start(BluetoothDeviceActivity.class);
        click(left, R.id.title_iv_left_back);
        assertTrue(left.isFinishing());
    }

    /** The audio reader's replies reach the log without the card number (6222020 in ASCII hex). */
    @Test
    public void keepsTheCardNumberOutOfTheLog() {
        activate(SN);
        start(PayByCreditCardActivity.class, order("6"));
        dialogShowing(R.id.bank_card_password);
        // At least one reply must have been logged under onReceive, so the loop below has
        // something to check.
        assertFalse(ShadowLog.getLogsForTag("onReceive").isEmpty());
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("onReceive"))
            assertFalse(l.msg, l.msg.contains("36323232303230"));
    }
}
