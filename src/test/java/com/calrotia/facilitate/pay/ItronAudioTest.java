package com.calrotia.facilitate.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.more.AiChuangDeviceActivity;
import com.calrotia.facilitate.ui.pay.AiChuangPayActivity;
import com.calrotia.facilitate.ui.pay.TransactionDetails;
import com.calrotia.facilitate.util.Setting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The itron audio reader (CSwiper through AiChuangPos): plugged in as the screen opens. */
public class ItronAudioTest extends OrphanJobs {

    @Test
    public void paysByCard() {
        activate(SN);
        AiChuangPayActivity pos = start(AiChuangPayActivity.class, order("9.9"));
        assertTrue(screen(pos).contains("9.90"));
        enterPin("123456");
        assertTrue(success(signAndPay(pos)));
        assertTrue(orders(), orders().contains("\"amount\":\"990\"") && orders().contains("3445"));
    }

    /** Stopped while it reads the card and then back, the screen still reads it; a PIN left empty goes on without one. */
    @Test
    public void readsTheCardAfterAStopAndGoesOnWithoutAPin() {
        activate(SN);
        ActivityController<AiChuangPayActivity> c = Robolectric.buildActivity(AiChuangPayActivity.class, order("9.9")).setup();
        c.pause().stop().restart().start().resume();
        enterPin("");
        next(c.get(), TransactionDetails.class);
    }

    @Test
    public void activatesTheReaderAndWritesItsMainKey() {
        AiChuangDeviceActivity dev = start(AiChuangDeviceActivity.class);
        waitFor(() -> screen(dev).contains(SN));
        click(dev, R.id.open_bbpos_device);
        waitForToast("设备激活成功");
        assertTrue(terminals().contains("\"sn\":\"" + SN + "\""));
        assertTrue(dev.findViewById(R.id.aichuang_setmainkey).getVisibility() == View.VISIBLE);
        click(dev, R.id.aichuang_setmainkey);
        waitFor(() -> screen(dev).contains("主密钥更新成功"));
    }

    /** Back on the screen after leaving it: the reader is still there for the key, which stays out of the log. */
    @Test
    public void writesTheMainKeyAfterComingBack() {
        ActivityController<AiChuangDeviceActivity> c = Robolectric.buildActivity(AiChuangDeviceActivity.class).setup();
        AiChuangDeviceActivity dev = c.get();
        waitFor(() -> screen(dev).contains(SN));
        c.pause().stop().restart().start().resume();
        click(dev, R.id.open_bbpos_device);
        waitForToast("设备激活成功");
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) assertFalse(l.msg, l.msg.contains(Setting.getTmk()));
        click(dev, R.id.aichuang_setmainkey);
        waitFor(() -> screen(dev).contains("主密钥更新"));
        assertTrue(screen(dev), screen(dev).contains("主密钥更新成功"));
    }
}
