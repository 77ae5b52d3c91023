/*
 * Exercises the Newland ME11 reader on screens started straight from an order Intent: a swipe
 * payment, a chip payment whose field 55 carries the order amount, a payment with an empty PIN,
 * and activation before and after the screen is stopped and resumed. Each reader screen starts the
 * reader only once plugHeadset broadcasts a headset with microphone plugged in, and payments skip
 * the ticket, going directly to the signature.
 */
package com.calrotia.facilitate.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.ui.HandWriteSignatureActivity;
import com.calrotia.facilitate.ui.more.NewLandADeviceActivity;
import com.calrotia.facilitate.ui.pay.NewLandAPosPayActivity;
import com.calrotia.facilitate.ui.pay.TradingOk;
import com.calrotia.facilitate.util.Setting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The Newland ME11 audio reader (DeviceControllerImpl): the headset plug starts it. */
public class NewlandReaderTest extends OrphanJobs {

    @Test
    public void paysBySwipe() {
        activate(SN);
        NewLandAPosPayActivity swipe = start(NewLandAPosPayActivity.class, order("15"));
        plugHeadset(swipe);
        enterPin("123456");
        assertTrue(success(signedPay(swipe)));
        assertTrue(orders(), orders().contains("\"amount\":\"1500\""));
    }

    @Test
    public void paysByChipWithTheOrderAmount() {
        activate(SN);
        // A chip card is simulated through this property; finally clears it so later tests read
        // the default card.
        System.setProperty("card.ic55", "9F2608A1B2C3D4E5F607089F270180");
        try {
            NewLandAPosPayActivity chip = start(NewLandAPosPayActivity.class, order("16"));
            plugHeadset(chip);
            enterPin("123456");
            HandWriteSignatureActivity sign = next(chip, HandWriteSignatureActivity.class);
            // Field 55 of the chip carries the order's amount as the amount authorised (9F02).
            assertTrue(((Order) sign.getIntent().getSerializableExtra("order")).getTrack55().contains("9F0206000000001600"));
            click(sign, R.id.handwrite_signature_btn_confirm);
            assertTrue(success(next(sign, TradingOk.class)));
        } finally {
            System.clearProperty("card.ic55");
        }
        assertTrue(orders(), orders().contains("\"amount\":\"1600\""));
    }

    /** A PIN left empty goes on without one, to the signature. */
    @Test
    public void goesOnWithoutAPin() {
        activate(SN);
        NewLandAPosPayActivity swipe = start(NewLandAPosPayActivity.class, order("15"));
        plugHeadset(swipe);
        enterPin("");
        next(swipe, HandWriteSignatureActivity.class);
    }

    @Test
    public void activatesTheReader() {
        NewLandADeviceActivity dev = start(NewLandADeviceActivity.class);
        plugHeadset(dev);
        waitFor(() -> screen(dev).contains(SN));
        click(dev, R.id.open_bbpos_device);
        waitForToast("设备激活成功");
        assertTrue(terminals().contains("\"sn\":\"" + SN + "\""));
    }

    /** Plugged in after the person came back to the screen; the activation keeps the master key, out of the log. */
    @Test
    public void activatesAfterComingBackAndKeepsTheKey() {
        ActivityController<NewLandADeviceActivity> c = Robolectric.buildActivity(NewLandADeviceActivity.class).setup();
        NewLandADeviceActivity dev = c.get();
        // Stopping and resuming before the plug checks that the screen still listens for the
        // headset broadcast after coming back.
        c.pause().stop().restart().start().resume();
        plugHeadset(dev);
        waitFor(() -> screen(dev).contains(SN));
        click(dev, R.id.open_bbpos_device);
        waitForToast("设备激活成功");
        // Activation must have stored both a master key and its check value, neither of them left
        // at "0".
        assertNotEquals("0", Setting.getTmk());
        assertNotEquals("0", Setting.getTmkCheckValue());
        // Each log line is searched for the stored key's text, so any logging of it fails the
        // test.
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) assertFalse(l.msg, l.msg.contains(Setting.getTmk()));
    }
}
