// Stand-in support (not an SDK): the simulated JHL card reader behind the JHL audio driver
// (service.jhlpos.AudioCommmanager) and the JHL Bluetooth link (com.androidos.robert.comm.api). Replies use the JHL
// layout: reply[0] command code, reply[1] status (0 = ok), then data. Each command answers on a worker thread.
package com.calrotia.stubs;

import java.util.HashMap;
import java.util.Map;

public class JhlReader {
    /** Where the reader's answers go. */
    public interface Sink {
        void onSendOK(int packType);

        void onReceive(byte[] reply);

        void onResult(int cmd, int result);

        void onReadCardData(Map card);

        void onError(int code, String msg);
    }

    public static final String VERSION = "V101";
    private Sink sink;
    private byte[] tmk, pik, mak, tdk;
    private byte[] terNo = "00000000000000000000000".getBytes();
    private volatile boolean cardRead;

    public void setSink(Sink sink) {
        this.sink = sink;
    }

    private void later(Runnable r) {
        TestCard.onWorker(r);
    }

    private static byte[] field16(String s) {
        byte[] b = new byte[16];
        java.util.Arrays.fill(b, (byte) ' ');
        byte[] v = s.getBytes();
        System.arraycopy(v, 0, b, 0, Math.min(16, v.length));
        return b;
    }

    /** Reply 0x40: [3..18] serial number, [20..35] version (ASCII, space padded). */
    public void snVersion() {
        final byte[] r = new byte[36];
        r[0] = 0x40;
        r[2] = 16;
        System.arraycopy(field16(TestCard.sn()), 0, r, 3, 16);
        r[19] = 16;
        System.arraycopy(field16(VERSION), 0, r, 20, 16);
        later(new Runnable() {
            public void run() {
                sink.onReceive(r);
            }
        });
    }

    public void writeMainKey(byte[] key) {
        final boolean ok = key.length == 16;
        if (ok) tmk = key;
        result(0x34, ok ? 0 : 1);
    }

    /** PIK, MAK, TDK of 16 bytes each, each followed by a 4-byte check value. */
    public void writeWorkKey(byte[] wk) {
        final boolean ok = wk.length >= 56;
        if (ok) {
            pik = TestCard.sub(wk, 0, 16);
            mak = TestCard.sub(wk, 20, 36);
            tdk = TestCard.sub(wk, 40, 56);
        }
        result(0x38, ok ? 0 : 1);
    }

    public void writeTerNumber(byte[] no) {
        terNo = no;
        result(0x42, 0);
    }

    /** Reply 0x41: status, then the terminal number, then a 0 byte. */
    public void readTerNumber() {
        final byte[] r = new byte[terNo.length + 3];
        r[0] = 0x41;
        System.arraycopy(terNo, 0, r, 2, terNo.length);
        reply(r);
    }

    /** Reply 0x37: status, then the 8-byte MAC (triple-DES CBC under the MAC key). */
    public void getMac(byte[] data) {
        byte[] p = new byte[Math.max(8, (data.length + 7) / 8 * 8)];
        System.arraycopy(data, 0, p, 0, data.length);
        byte[] x = new byte[8];
        for (int i = 0; i < p.length; i += 8) {
            for (int j = 0; j < 8; j++) x[j] ^= p[i + j];
            x = TestCard.des3(true, mak, x);
        }
        byte[] r = new byte[10];
        r[0] = 0x37;
        System.arraycopy(x, 0, r, 2, 8);
        reply(r);
    }

    /**
     * Swipe or insert: the prompt (onSendOK 0x12), then reply 0x12 with the card number. Then it waits for transSale
     * with the phone's PIN; with pinPad, the PIN typed on its own keypad (card.pin) is taken instead once
     * reader.keypadDelay ms (default 2000) pass without one from the phone.
     */
    public void magnCard(long amount, final boolean pinPad) {
        later(new Runnable() {
            public void run() {
                sink.onSendOK(0x12);
                byte[] pan = TestCard.pan().getBytes();
                byte[] r = new byte[pan.length + 3];
                r[0] = 0x12;
                r[2] = (byte) pan.length;
                System.arraycopy(pan, 0, r, 3, pan.length);
                cardRead = true;
                sink.onReceive(r);
                if (!pinPad) return;
                try {
                    Thread.sleep(Long.getLong("reader.keypadDelay", 2000));
                } catch (InterruptedException e) {
                    return;
                }
                if (cardRead) cardData(TestCard.pin());
            }
        });
    }

    public void transSale(long amount, final String pin) {
        later(new Runnable() {
            public void run() {
                if (!cardRead) sink.onError(0x12, "no card");
                else cardData(pin);
            }
        });
    }

    private synchronized void cardData(String pin) {
        if (!cardRead) return;
        cardRead = false;
        Map<String, String> m = new HashMap<String, String>();
        m.put("pinblock", pin.length() == 0 ? "" : TestCard.hex(TestCard.encPinBlock(pin, TestCard.pan(), pik)));
        m.put("encrytrack1", "");
        m.put("encrytrack2", TestCard.track2().replace('=', 'D'));
        m.put("encrytrack3", TestCard.track3().replace('=', 'D'));
        m.put("track55", TestCard.ic55());
        m.put("CardType", TestCard.isIc() ? "1" : "0");
        m.put("PanSeqNo", TestCard.panSeq());
        sink.onReadCardData(m);
    }

    private void reply(final byte[] r) {
        later(new Runnable() {
            public void run() {
                sink.onReceive(r);
            }
        });
    }

    private void result(final int cmd, final int code) {
        later(new Runnable() {
            public void run() {
                sink.onResult(cmd, code);
            }
        });
    }
}
