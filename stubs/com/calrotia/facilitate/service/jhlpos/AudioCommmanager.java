// Stand-in for the JHL audio card reader driver (AudioCommmanager): a simulated JHL reader in the audio jack
// (com.calrotia.stubs.JhlReader, card from com.calrotia.stubs.TestCard); answers go to the AudioCommangerCallback
// given to openDevice, on the main thread (the callers toast from onResult). The PIN comes from the phone through
// TRANS_Sale.
package com.calrotia.facilitate.service.jhlpos;

import android.content.Context;

import com.calrotia.stubs.JhlReader;
import com.calrotia.stubs.TestCard;

import java.util.Map;

public class AudioCommmanager {
    private static final JhlReader reader = new JhlReader();
    private static AudioCommangerCallback callback;

    public static boolean CheckDevice(Context ctx) {
        return true;
    }

    public static boolean openDevice(AudioCommangerCallback cb) {
        callback = cb;
        reader.setSink(new JhlReader.Sink() {
            public void onSendOK(final int packType) {
                TestCard.onMain(new Runnable() {
                    public void run() {
                        callback.onSendOK(packType);
                    }
                });
            }

            public void onReceive(final byte[] reply) {
                TestCard.onMain(new Runnable() {
                    public void run() {
                        callback.onReceive(reply);
                    }
                });
            }

            public void onResult(final int cmd, final int result) {
                TestCard.onMain(new Runnable() {
                    public void run() {
                        callback.onResult(cmd, result);
                    }
                });
            }

            public void onReadCardData(final Map card) {
                TestCard.onMain(new Runnable() {
                    public void run() {
                        callback.onReadCardData(card);
                    }
                });
            }

            public void onError(final int code, final String msg) {
                TestCard.onMain(new Runnable() {
                    public void run() {
                        callback.onError(code, msg);
                    }
                });
            }
        });
        return true;
    }

    public static void GetSnVersion() {
        reader.snVersion();
    }

    public static void WriteMainKey(int len, byte[] key) {
        reader.writeMainKey(key);
    }

    public static void WriteWorkKey(int len, byte[] key) {
        reader.writeWorkKey(key);
    }

    public static void MagnCard(long timeout, long amount, int mode) {
        reader.magnCard(amount, false);
    }

    public static void TRANS_Sale(int timeout, long amount, int pinLen, String pin, int mode) {
        reader.transSale(amount, pin);
    }

    public static void ReadTernumber() {
        reader.readTerNumber();
    }

    public static void WriteTernumber(byte[] no) {
        reader.writeTerNumber(no);
    }

    public static void GetMac(int len, byte[] data) {
        reader.getMac(data);
    }
}
