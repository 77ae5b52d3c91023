/*
 * Takes the TY reader, device 6, through activation, a card payment and a balance query, each time
 * finding it over Bluetooth at the same address and picking the first row of the list shown.
 */
package com.calrotia.facilitate.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.HandWriteSignatureActivity;
import com.calrotia.facilitate.ui.more.TYDeviceActivity;
import com.calrotia.facilitate.ui.pay.TYActivity;
import com.calrotia.facilitate.ui.pay.TradingOk;

import org.junit.Test;

/** The TY Bluetooth reader (whty), device 6: the PIN is typed on the reader. */
public class TyReaderTest extends ReaderJobs {
    /**
     * Serial that the activation test expects in the server's terminal list and that the payment
     * and balance tests activate before use.
     */
    static final String SN = "8160000000000001";

    /**
     * Activation runs create device, Bluetooth scan, first row, a wait for the connected text,
     * then spending; after that the serial must be in the server's terminal list.
     */
    @Test
    public void activatesTheReader() {
        TYDeviceActivity dev = activation(6, TYDeviceActivity.class);
        click(dev, R.id.create_device);
        bluetoothFinds(dev, "AA:BB:CC:DD:EE:06");
        pickRow(0);
        waitFor(() -> screen(dev).contains("设备连接成功"));
        click(dev, R.id.spending);
        waitForToast("设备激活成功，请返回首页刷卡");
        assertTrue(terminals().contains("\"sn\":\"" + SN + "\""));
    }

    @Test
    public void paysByCard() {
        activate(SN);
        // collect opens the pay screen for 12.34 yuan on device 6; the order is later checked as
        // 1234 fen.
        TYActivity ty = collect("12.34", 6, TYActivity.class);
        click(ty, R.id.please_credit_card);
        bluetoothFinds(ty, "AA:BB:CC:DD:EE:06");
        pickRow(0);
        HandWriteSignatureActivity sign = next(ty, HandWriteSignatureActivity.class);
        click(sign, R.id.handwrite_signature_btn_confirm);
        TradingOk ok = next(sign, TradingOk.class);
        assertTrue(success(ok));
        assertTrue(orders(), orders().contains("\"amount\":\"1234\""));
        // back twice on the pay screen after the card read: each back runs its own disconnect
        ty.onBackPressed();
        ty.onBackPressed();
        // After both backs, next expects a success screen started from the pay screen.
        next(ty, TradingOk.class);
    }

    /**
     * The balance query uses the same connect steps as the payment, then checks the figure that
     * balanceShown reads.
     */
    @Test
    public void queriesTheBalance() {
        activate(SN);
        TYActivity ty = balance(6, TYActivity.class);
        click(ty, R.id.please_credit_card);
        bluetoothFinds(ty, "AA:BB:CC:DD:EE:06");
        pickRow(0);
        assertEquals("100000.00", balanceShown());
    }
}
