/*
 * Runs the itron Bluetooth reader through activation with main-key writing, a card payment, a
 * balance query, and a key write pressed before any reader exists. After search no PIN dialog is
 * answered: the payment goes straight on to the ticket and the balance query straight to its
 * figure.
 */
package com.calrotia.facilitate.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.more.AiChuangBlueDeviceActivity;
import com.calrotia.facilitate.ui.pay.AiChuangBPayActivity;
import com.calrotia.facilitate.ui.pay.TradingOk;

import org.junit.Test;

/** The itron Bluetooth reader (AiChuangPosB over BluetoothReaderCommands), device 1: the PIN is typed on the reader. */
public class ItronReaderTest extends ReaderJobs {
    static final String SN = "8160000000000001";

    /** 搜索 in the device dialog, then the reader found. */
    static void search() {
        clickInDialog(R.id.pay_type_btn_back);
        // Row 0 is the first device the search dialog lists; the check that follows expects the
        // screen to show SN.
        pickRow(0);
    }

    @Test
    public void activatesTheReaderAndWritesItsMainKey() {
        AiChuangBlueDeviceActivity dev = activation(1, AiChuangBlueDeviceActivity.class);
        click(dev, R.id.create_device);
        search();
        waitFor(() -> screen(dev).contains(SN));
        click(dev, R.id.spending);
        // The activation toast asks for the main key next, which the pay_card button then writes.
        waitForToast("设备激活成功，请设置主密钥");
        assertTrue(terminals().contains("\"sn\":\"" + SN + "\""));
        click(dev, R.id.pay_card);
        waitFor(() -> screen(dev).contains("成功"));
    }

    @Test
    public void paysByCard() {
        activate(SN);
        AiChuangBPayActivity pos = collect("20", 1, AiChuangBPayActivity.class);
        click(pos, R.id.please_credit_card);
        search();
        TradingOk ok = signAndPay(pos);
        assertTrue(success(ok));
        assertTrue(orders(), orders().contains("\"amount\":\"2000\""));
    }

    @Test
    public void queriesTheBalance() {
        activate(SN);
        AiChuangBPayActivity pos = balance(1, AiChuangBPayActivity.class);
        click(pos, R.id.please_credit_card);
        search();
        assertEquals("100000.00", balanceShown());
    }

    @Test
    public void setsNoKeyBeforeTheReaderIsCreated() {
        AiChuangBlueDeviceActivity dev = activation(1, AiChuangBlueDeviceActivity.class);
        click(dev, R.id.pay_card);
        // The key button on a fresh screen, before create_device has made a reader, must leave the
        // screen open rather than finish it.
        assertFalse(dev.isFinishing());
    }
}
