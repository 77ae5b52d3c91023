package com.calrotia.facilitate.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.more.BbPosDeviceActivity;
import com.calrotia.facilitate.ui.pay.BBposPayActivity;
import com.calrotia.facilitate.ui.pay.BBposPayM380Activity;
import com.calrotia.facilitate.ui.pay.TradingOk;

import org.junit.Test;

/** The BBPOS readers (emvswipe): audio, device 0 (the default), and Bluetooth M368/M380/M188, devices 3-5. */
public class BbposReaderTest extends ReaderJobs {
    static final String SN = "8160000000000001";

    @Test
    public void activatesTheAudioReaderAndWritesItsMainKey() {
        BbPosDeviceActivity dev = activation(0, BbPosDeviceActivity.class);
        waitFor(() -> screen(dev).contains(SN));
        click(dev, R.id.open_bbpos_device);
        waitForToast("设备激活成功，请设置主密钥");
        assertTrue(terminals().contains("\"sn\":\"" + SN + "\""));
        click(dev, R.id.aichuang_setmainkey);
        waitForToast("主密钥设置成功");
    }

    /** The default device and a chip card: EMV with the PIN typed on the phone. */
    @Test
    public void paysWithAChipCard() {
        activate(SN);
        System.setProperty("card.ic55", "9F2608A1B2C3D4E5F607089F270180");
        try {
            BBposPayActivity pos = collect("8.8", 0, BBposPayActivity.class);
            click(pos, R.id.please_credit_card);
            enterPin("123456");
            TradingOk ok = signAndPay(pos);
            assertTrue(success(ok));
            assertTrue(orders(), orders().contains("\"amount\":\"880\""));
        } finally {
            System.clearProperty("card.ic55");
        }
    }

    /** M188 over Bluetooth: the PIN is typed on the reader's keypad. */
    @Test
    public void queriesTheBalanceOnTheM188() {
        activate(SN);
        BBposPayM380Activity pos = balance(5, BBposPayM380Activity.class);
        click(pos, R.id.please_credit_card);
        bluetoothFinds(pos, "AA:BB:CC:DD:EE:05");
        pickRow(0);
        assertEquals("100000.00", balanceShown());
    }
}
