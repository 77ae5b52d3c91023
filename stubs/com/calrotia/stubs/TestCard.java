// Stand-in support (not an SDK): the test card and reader settings that every simulated card reader in stubs/ answers with.
// System properties (all optional):
//   card.pan     card number                       default 6222020200112233445
//   card.expiry  YYMM                              default 4912
//   card.track2  track 2, "PAN=YYMM..."            default card.pan + "=" + card.expiry + "2201234567890"
//   card.track3  track 3 (digits, "=" allowed)     default "" (no track 3)
//   card.ic55    IC field 55 as hex TLV            default "" (magnetic-stripe card); set it to read an IC card
//   card.panseq  PAN sequence number               default "01" for an IC card, else ""
//   card.pin     PIN typed on a reader's keypad     default 123456
//   reader.sn    reader serial number / KSN (digits) default 8160000000000001
package com.calrotia.stubs;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class TestCard {
    private TestCard() {
    }

    /** The amount in fen that a reader was last asked to take, as its display shows it (the HX3000A sets it). */
    public static volatile String amount;

    public static String pan() {
        return System.getProperty("card.pan", "6222020200112233445");
    }

    public static String expiry() {
        return System.getProperty("card.expiry", "4912");
    }

    public static String track2() {
        return System.getProperty("card.track2", pan() + "=" + expiry() + "2201234567890");
    }

    public static String track3() {
        return System.getProperty("card.track3", "");
    }

    public static String ic55() {
        return System.getProperty("card.ic55", "");
    }

    public static boolean isIc() {
        return ic55().length() > 0;
    }

    public static String panSeq() {
        return System.getProperty("card.panseq", isIc() ? "01" : "");
    }

    public static String pin() {
        return System.getProperty("card.pin", "123456");
    }

    public static String sn() {
        return System.getProperty("reader.sn", "8160000000000001");
    }

    /** Track 2 with "=" as "D", padded with F to whole bytes, as BCD bytes. */
    public static byte[] trackBcd(String track) {
        String t = track.replace('=', 'D');
        if (t.length() % 2 != 0) t += "F";
        return unhex(t);
    }

    /** ISO 9564 format-0 PAN block: 0000 + the 12 rightmost digits without the check digit. */
    public static byte[] panBlock(String pan) {
        String p = pan.substring(0, pan.length() - 1);
        p = p.length() > 12 ? p.substring(p.length() - 12) : ("000000000000" + p).substring(p.length());
        return unhex("0000" + p);
    }

    /** Clear ISO format-0 PIN block for a PIN and card number. */
    public static byte[] clearPinBlock(String pin, String pan) {
        StringBuilder sb = new StringBuilder("0" + Integer.toHexString(pin.length()) + pin);
        while (sb.length() < 16) sb.append('F');
        byte[] b = unhex(sb.toString());
        byte[] p = panBlock(pan);
        for (int i = 0; i < 8; i++) b[i] ^= p[i];
        return b;
    }

    /** A reader's PIN block: the clear block encrypted under its PIN key (16 or 24 bytes; none loaded: all 0x11). */
    public static byte[] encPinBlock(String pin, String pan, byte[] pik) {
        return des3(true, pik, clearPinBlock(pin, pan));
    }

    public static byte[] des3(boolean encrypt, byte[] key, byte[] data) {
        try {
            if (key == null || (key.length != 16 && key.length != 24)) {
                key = new byte[16];
                java.util.Arrays.fill(key, (byte) 0x11);
            }
            byte[] k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, key.length == 24 ? 16 : 0, k, 16, 8);
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] random(int n) {
        byte[] b = new byte[n];
        new SecureRandom().nextBytes(b);
        return b;
    }

    public static String hex(byte[] b) {
        return hex(b, 0, b.length);
    }

    public static String hex(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = off; i < off + len; i++) sb.append(String.format("%02X", b[i] & 0xff));
        return sb.toString();
    }

    public static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    public static byte[] sub(byte[] b, int from, int to) {
        byte[] r = new byte[Math.max(0, Math.min(to, b.length) - from)];
        System.arraycopy(b, from, r, 0, r.length);
        return r;
    }

    /** Runs r on the main looper, after the calls already posted. */
    public static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Runs r on a new worker thread, as a reader answers over its link. */
    public static void onWorker(final Runnable r) {
        new Thread(r, "reader").start();
    }
}
