// Stand-in for the JHL Bluetooth link SDK (androidos.robert): CommunicationManagerBase, the Bluetooth link to a
// simulated JHL reader with a PIN pad (com.calrotia.stubs.JhlReader, card from com.calrotia.stubs.TestCard). One
// reader is in range; every answer goes to the CommunicationCallBack on a worker thread. After MagnCard the reader
// takes a PIN the phone sends (TRANS_Sale) or, when none comes within reader.keypadDelay ms, the one typed on its
// keypad, and sends the card data by itself.
package com.androidos.robert.comm.api;

import android.content.Context;

import com.calrotia.stubs.JhlReader;
import com.calrotia.stubs.TestCard;

import java.util.Map;

public class CommunicationManagerBase {
    public static final String READER_ADDRESS = "00:15:83:4A:5B:6C";
    private final JhlReader reader = new JhlReader();
    private CommunicationCallBack cb;
    private boolean connected;

    public static String getLibVersion() {
        return "CommLib V1.0.1";
    }

    public CommunicationManagerBase(Context ctx, CommunicationCallBack callBack) {
        cb = callBack;
        reader.setSink(new JhlReader.Sink() {
            public void onSendOK(int packType) {
                cb.onSendOK(packType);
            }

            public void onReceive(byte[] reply) {
                if (connected) cb.onReceive(reply);
            }

            public void onResult(int cmd, int result) {
                if (connected) cb.onResult(cmd, result);
            }

            public void onReadCardData(Map card) {
                if (connected) cb.onReadCardData(card);
            }

            public void onError(int code, String msg) {
                cb.onError(code, msg);
            }
        });
    }

    public void searchDevices() {
        TestCard.onWorker(new Runnable() {
            public void run() {
                cb.onDeviceFound(new DeviceInfo("JHL-" + TestCard.sn().substring(TestCard.sn().length() - 4), READER_ADDRESS));
            }
        });
    }

    public void connect(final String address) {
        TestCard.onWorker(new Runnable() {
            public void run() {
                connected = READER_ADDRESS.equals(address);
                cb.onConnected(connected);
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        if (!connected) return;
        connected = false;
        cb.onDisconnected();
    }

    public void GetSnVersion() {
        reader.snVersion();
    }

    public void WriteMainKey(byte[] key) {
        reader.writeMainKey(key);
    }

    public void WriteWorkKey(byte[] key) {
        reader.writeWorkKey(key);
    }

    public void MagnCard(long timeout, long amount) {
        reader.magnCard(amount, true);
    }

    public void TRANS_Sale(long timeout, long amount, String pin) {
        reader.transSale(amount, pin);
    }
}
