// Stand-in for the JHL audio card reader driver (AudioCommmanager): a simulated JHL reader in the audio jack
// (com.calrotia.stubs.JhlReader, card from com.calrotia.stubs.TestCard); answers go to the AudioCommangerCallback
// given to openDevice, on a worker thread. The PIN comes from the phone through TRANS_Sale.
package com.calrotia.facilitate.service.jhlpos;

import android.content.Context;

import com.calrotia.stubs.JhlReader;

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
            public void onSendOK(int packType) {
                callback.onSendOK(packType);
            }

            public void onReceive(byte[] reply) {
                callback.onReceive(reply);
            }

            public void onResult(int cmd, int result) {
                callback.onResult(cmd, result);
            }

            public void onReadCardData(Map card) {
                callback.onReadCardData(card);
            }

            public void onError(int code, String msg) {
                callback.onError(code, msg);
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
