/*
 * Drives the HX3000A reader through the shared card-job helpers against the stub server:
 * activation with main-key writing, a paid order and a declined card, a payment and a balance
 * query with an empty PIN, and a plain balance query. Every test but the activation one first
 * registers SN for the promoter with activate, so the pay screens find an active terminal.
 */
package com.calrotia.facilitate.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.more.HX3000ADevice;
import com.calrotia.facilitate.ui.pay.HX3000APayActivity;
import com.calrotia.facilitate.ui.pay.TradingOk;
import com.calrotia.facilitate.ui.pay.TransactionDetails;
import com.calrotia.facilitate.util.Setting;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The HX3000A audio reader (syberex), device 2. */
public class HxReaderTest extends ReaderJobs {
    /**
     * Serial the activation screen must show; activate registers the same value so that the
     * server's terminal list and the pay screens agree.
     */
    static final String SN = "0000000001";

    @Test
    public void activatesTheReaderAndWritesItsMainKey() {
        HX3000ADevice dev = activation(2, HX3000ADevice.class);
        waitFor(() -> screen(dev).contains(SN));
        click(dev, R.id.open_bbpos_device);
        waitForToast("设备激活成功");
        assertTrue(terminals().contains("\"sn\":\"" + SN + "\""));
        // Each captured log line is searched for the stored terminal master key, so any logging of
        // that key during activation fails the test.
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) assertFalse("the key stays out of the log", l.msg.contains(Setting.getTmk()));
        click(dev, R.id.aichuang_setmainkey);
        waitFor(() -> screen(dev).contains("更新主密钥成功"));
    }

    @Test
    public void paysByCardAndDeclinesAnUnknownCard() {
        activate(SN);
        HX3000APayActivity hx = collect("4.35", 2, HX3000APayActivity.class);
        assertTrue(screen(hx).contains("4.35"));
        enterPin("123456");
        // An order of 4.35 yuan reaches the stub reader as 435 fen, the same figure the server's
        // order list carries below.
        assertEquals("the reader takes the order's fen", "435", com.calrotia.stubs.TestCard.amount);
        TradingOk ok = signAndPay(hx);
        assertTrue(success(ok));
        assertTrue(screen(ok), screen(ok).contains("¥ 4.35"));
        assertTrue(orders(), orders().contains("\"amount\":\"435\"") && orders().contains("3445"));

        // An unknown card number makes the server decline the payment; finally clears the property
        // so later tests read the default card again.
        System.setProperty("card.pan", "6222029999999999999");
        try {
            HX3000APayActivity again = collect("3", 2, HX3000APayActivity.class);
            enterPin("123456");
            TradingOk fail = declined(again);
            assertFalse(success(fail));
        } finally {
            System.clearProperty("card.pan");
        }
    }

    /** A PIN left empty goes on without one: to the ticket, and to the server's answer for the balance. */
    @Test
    public void goesOnWithoutAPin() {
        activate(SN);
        HX3000APayActivity hx = collect("1", 2, HX3000APayActivity.class);
        enterPin("");
        next(hx, TransactionDetails.class);
        balance(2, HX3000APayActivity.class);
        enterPin("");
        assertTrue(dialogText(dialogShowing(R.id.text_error_msg), R.id.text_error_msg).contains("密码错误"));
    }

    @Test
    public void queriesTheBalance() {
        activate(SN);
        HX3000APayActivity hx = balance(2, HX3000APayActivity.class);
        assertTrue(screen(hx).contains("余额查询"));
        enterPin("123456");
        assertEquals("100000.00", balanceShown());
    }
}
