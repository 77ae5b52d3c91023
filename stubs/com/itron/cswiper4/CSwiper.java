// Stand-in for the itron CSwiper audio reader SDK: a simulated audio reader, plugged in once GetInstance is called
// (onDevicePlugged posted to the main looper). statEmvSwiper reads the card of com.calrotia.stubs.TestCard and
// answers on the calling thread: tracks in clear (track 1 empty, "=" as D), the PAN block for the PIN and the KSN.
package com.itron.cswiper4;

import android.content.Context;

import com.calrotia.stubs.TestCard;
import com.itron.android.lib.SecurityUtils;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.TransactionInfo;

public class CSwiper {
    public boolean huifu;
    private final CSwiperStateChangedListener listener;
    private boolean plugged = true;
    private boolean running;
    private byte[] tmk, pik, mak, tdk;

    private CSwiper(CSwiperStateChangedListener listener) {
        this.listener = listener;
    }

    public static CSwiper GetInstance(Context ctx, CSwiperStateChangedListener listener) {
        final CSwiper c = new CSwiper(listener);
        TestCard.onMain(new Runnable() {
            public void run() {
                if (c.plugged) c.listener.onDevicePlugged();
            }
        });
        return c;
    }

    public String getKSN() {
        return plugged ? TestCard.sn() : "";
    }

    public Object getsample() {
        return 44.1;
    }

    public boolean loadMasterKey(byte[] key) {
        if (!plugged || key.length < 16) return false;
        tmk = TestCard.sub(key, 0, 16);
        return true;
    }

    /** Each key is 16 bytes plus a 4-byte check value. */
    public boolean loadWorkingKey(byte[] pin, byte[] mac, byte[] des) {
        if (!plugged || pin.length < 16 || mac.length < 16 || des.length < 16) return false;
        pik = TestCard.sub(pin, 0, 16);
        mak = TestCard.sub(mac, 0, 16);
        tdk = TestCard.sub(des, 0, 16);
        return true;
    }

    public void statEmvSwiper(byte mode, byte[] flags, byte[] random, String timeoutText, byte[] extra, int timeout,
                              TransactionInfo info) {
        if (!plugged) {
            listener.onNoDeviceDetected();
            return;
        }
        running = true;
        listener.onWaitingForCardSwipe();
        if (TestCard.isIc()) listener.EmvOperationWaitiing();
        else listener.onCardSwipeDetected();
        listener.onDecodingStart();
        String t2 = TestCard.track2().replace('=', 'D');
        String t3 = TestCard.track3().replace('=', 'D');
        String pan = TestCard.pan();
        String masked = pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
        String rnd = TestCard.hex(TestCard.random(4));
        byte[] seq = TestCard.isIc() ? TestCard.unhex(("0" + TestCard.panSeq()).substring(TestCard.panSeq().length() % 2 == 0 ? 1 : 0)) : null;
        running = false;
        listener.onDecodeCompleted("32", TestCard.sn(), t2 + t3, 0, t2.length(), t3.length(), rnd, masked,
                TestCard.hex(TestCard.panBlock(pan)), TestCard.expiry(), "", "", TestCard.isIc() ? 2 : 0, seq,
                TestCard.isIc() ? TestCard.unhex(TestCard.ic55()) : null);
    }

    public void startCSwiper(int mode, byte[] random, byte[] extra, int timeout) {
        if (running) throw new IllegalStateException("not idle");
        statEmvSwiper((byte) 0, null, random, "", extra, timeout, null);
    }

    public void stopCSwiper() {
        running = false;
    }

    /**
     * Takes the PIN block that the phone encrypted under the session key (KSN twice, random) and returns it
     * re-encrypted under the PIN key.
     */
    public CommandReturn transPin(byte[] random, byte[] encPin) {
        SecurityUtils s = new SecurityUtils();
        byte[] key = s.subKey(TestCard.unhex(TestCard.sn() + TestCard.sn()), random);
        CommandReturn r = new CommandReturn();
        r.transPin = TestCard.des3(true, pik, s.decryptoCBCKey2(encPin, key));
        return r;
    }

    public void unregisterServiceReceiver() {
    }

    public void deleteCSwiper() {
        plugged = false;
        running = false;
    }
}
