// Stand-in for the HX3000A audio reader SDK (syberex): a simulated audio reader. Plugged in as soon as the plug
// hook is set; it answers each command with a frame (command, result, numbered fields) that Parse reads back,
// delivered to PosEvent.onRecvData on the main looper. The card is com.calrotia.stubs.TestCard; the user device
// number is the last 10 characters of the reader serial number.
package com.syberex.sdk;

import android.content.Context;
import android.util.Log;

import com.calrotia.stubs.TestCard;
import com.syberex.sdk.listener.OnStartRecordFail;
import com.syberex.sdk.listener.OnWarnAndHint;
import com.syberex.sdk.listener.PosEvent;

import java.io.ByteArrayOutputStream;

public class HXPos {
    public static boolean debug;
    public static OnWarnAndHint fskSendEvt;
    public static OnStartRecordFail evt_startRecordFail;
    public static String errMsg;
    private static HXPos obj;

    public static class PosData {
        public int cmdType;
        public int result;
        public byte[] batLeft, hardNo, userPDNo, cd2, cd3, cardValidDate, cardMingWen, field55, cardType, pan, t5f34,
                random, mac2, gen_ac2_retData, pin, money, desData;

        private byte[][] fields() {
            return new byte[][]{batLeft, hardNo, userPDNo, cd2, cd3, cardValidDate, cardMingWen, field55, cardType, pan,
                    t5f34, random, mac2, gen_ac2_retData, pin, money, desData};
        }

        private void set(int i, byte[] v) {
            switch (i) {
                case 0: batLeft = v; break;
                case 1: hardNo = v; break;
                case 2: userPDNo = v; break;
                case 3: cd2 = v; break;
                case 4: cd3 = v; break;
                case 5: cardValidDate = v; break;
                case 6: cardMingWen = v; break;
                case 7: field55 = v; break;
                case 8: cardType = v; break;
                case 9: pan = v; break;
                case 10: t5f34 = v; break;
                case 11: random = v; break;
                case 12: mac2 = v; break;
                case 13: gen_ac2_retData = v; break;
                case 14: pin = v; break;
                case 15: money = v; break;
                default: desData = v; break;
            }
        }
    }

    /** Decoder state: the type of the last frame received. */
    public static class FskDecode {
        int type;

        public int GetDataType() {
            return type;
        }
    }

    public FskDecode mFskDecode = new FskDecode();
    private PosEvent evt;
    private int mode;
    private boolean hooked;
    private byte[] tmk, pik, mak, tdk;

    public static HXPos init(PosEvent evtAndCtx, int mode) {
        return init2(evtAndCtx, (Context) evtAndCtx, mode);
    }

    public static HXPos init2(PosEvent evt, Context ctx, int mode) {
        obj = new HXPos();
        obj.evt = evt;
        obj.mode = mode;
        return obj;
    }

    public static HXPos getObj() {
        return obj;
    }

    public static PosData Parse(byte[] data) {
        if (data == null || data.length < 2) return null;
        PosData d = new PosData();
        d.cmdType = data[0] & 0xff;
        d.result = data[1] & 0xff;
        for (int i = 2; i + 3 <= data.length; ) {
            int len = ((data[i + 1] & 0xff) << 8) | (data[i + 2] & 0xff);
            if (i + 3 + len > data.length) return null;
            d.set(data[i], TestCard.sub(data, i + 3, i + 3 + len));
            i += 3 + len;
        }
        return d;
    }

    public static byte makeKeyIndex(int group, int type, int index) {
        return (byte) ((group << 5) | (type << 3) | index);
    }

    public static void logcat(String msg) {
        if (debug) Log.d("HXPos", msg);
    }

    public int getCommMode() {
        return mode;
    }

    public void hookMicPlugDetext(Context ctx) {
        hooked = true;
        final PosEvent e = evt;
        TestCard.onMain(new Runnable() {
            public void run() {
                if (hooked && e != null) e.OnPosConnect(true);
            }
        });
    }

    public void unHookMicPlugDetect() {
        hooked = false;
    }

    public void close() {
    }

    public int SendReadNo() {
        PosData d = new PosData();
        d.cmdType = 14;
        d.userPDNo = TestCard.sn().substring(Math.max(0, TestCard.sn().length() - 10)).getBytes();
        d.batLeft = "4100".getBytes();
        d.hardNo = TestCard.unhex("4858" + TestCard.sn().substring(TestCard.sn().length() - 6));
        return answer(d);
    }

    public int SendSaveTMKInPos(byte[] key, int idx) {
        tmk = TestCard.sub(key, 0, 16);
        PosData d = new PosData();
        d.cmdType = 45;
        d.result = key.length >= 16 ? 0 : 1;
        return answer(d);
    }

    /** Work keys: PIK, MAK, TDK of 16 bytes, each followed by a 4-byte check value. */
    public int SendUpdateKey(int type, byte[] wk, int a, int b, int c) {
        PosData d = new PosData();
        d.cmdType = 15;
        d.result = wk.length >= 16 ? 0 : 1;
        if (d.result == 0) {
            pik = TestCard.sub(wk, 0, 16);
            if (wk.length >= 36) mak = TestCard.sub(wk, 20, 36);
            if (wk.length >= 56) tdk = TestCard.sub(wk, 40, 56);
        }
        return answer(d);
    }

    public int SendSwipeCard2(byte timeout, byte keyIndex, byte[] random, boolean needPan, boolean needValidDate,
                              boolean needConfirm, byte[] money, byte desMode, String appendHex) {
        PosData wait = new PosData();
        wait.cmdType = 3;
        wait.result = 1;
        answer(wait);
        PosData d = new PosData();
        d.cmdType = 3;
        d.cd2 = counted(TestCard.track2());
        d.cd3 = TestCard.track3().length() > 0 ? counted(TestCard.track3()) : null;
        d.cardMingWen = TestCard.pan().getBytes();
        d.field55 = TestCard.isIc() ? TestCard.unhex(TestCard.ic55()) : null;
        d.cardType = new byte[]{(byte) (TestCard.isIc() ? 1 : 2)};
        if (needPan) d.pan = TestCard.panBlock(TestCard.pan());
        if (TestCard.panSeq().length() > 0) d.t5f34 = TestCard.unhex(("0" + TestCard.panSeq()).substring(TestCard.panSeq().length() % 2 == 0 ? 1 : 0));
        if (needValidDate) d.cardValidDate = TestCard.expiry().getBytes();
        d.money = money;
        TestCard.amount = new String(money);
        return answer(d);
    }

    /** Encrypts 8 bytes under the PIN key (key index 0) or the track key. */
    public int SendDES(int keyIndex, int mode, byte[] random, byte[] data) {
        PosData d = new PosData();
        d.cmdType = 52;
        d.result = data != null && data.length % 8 == 0 ? 0 : 1;
        if (d.result == 0) d.desData = TestCard.des3(true, keyIndex == 0 ? pik : tdk, data);
        return answer(d);
    }

    private static byte[] counted(String track) {
        byte[] bcd = TestCard.trackBcd(track);
        byte[] r = new byte[bcd.length + 1];
        r[0] = (byte) track.length();
        System.arraycopy(bcd, 0, r, 1, bcd.length);
        return r;
    }

    private int answer(PosData d) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(d.cmdType);
        out.write(d.result);
        byte[][] f = d.fields();
        for (int i = 0; i < f.length; i++) {
            if (f[i] == null) continue;
            out.write(i);
            out.write(f[i].length >> 8);
            out.write(f[i].length);
            out.write(f[i], 0, f[i].length);
        }
        final byte[] frame = out.toByteArray();
        final int type = d.cmdType;
        final PosEvent e = evt;
        TestCard.onMain(new Runnable() {
            public void run() {
                if (fskSendEvt != null) fskSendEvt.onSendFinish();
                mFskDecode.type = type;
                if (e != null) e.onRecvData(0, frame);
            }
        });
        return 0;
    }
}
