// Stand-in for the WHTY (TY) Bluetooth reader SDK: DeviceApi, a simulated TY reader with a PIN pad, holding the card of
// com.calrotia.stubs.TestCard. connectDevice/updateWorkingKey/disconnectDevice answer on the calling thread;
// readCard answers onReadCard on the main looper with errorCode "0000", pin (PIN typed on the reader, ISO-0 block
// under the PIN key), encTrack2Ex/encTrack3Ex (tracks in clear, "=" as D), cardSeqNum and icData (chip card only).
package com.whty.tymposapi;

import android.content.Context;

import com.calrotia.stubs.TestCard;

import java.util.HashMap;

public class DeviceApi {
    private IDeviceDelegate delegate;
    private boolean inited, connected, reading;
    private byte[] pik, mak, tdk;

    public DeviceApi(Context ctx) {
    }

    public void setDelegate(IDeviceDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean initDevice(String type) {
        inited = "BlueToothDevice".equals(type);
        return inited;
    }

    public void connectDevice(String mac) {
        connected = inited && mac != null && mac.length() > 0;
        delegate.onConnectedDevice(connected);
    }

    public String getDeviceSN() {
        return connected ? TestCard.sn() : "";
    }

    /** Each key is 32 hex digits followed by an 8-digit check value. */
    public void updateWorkingKey(String tdk, String pik, String mak) {
        boolean[] ok = {key(tdk) != null, key(pik) != null, key(mak) != null};
        if (connected && ok[0] && ok[1] && ok[2]) {
            this.tdk = key(tdk);
            this.pik = key(pik);
            this.mak = key(mak);
        }
        delegate.onUpdateWorkingKey(ok);
    }

    private static byte[] key(String hex) {
        return hex != null && hex.length() >= 32 ? TestCard.unhex(hex.substring(0, 32)) : null;
    }

    /** transType 0x00 sale, 0x31 balance inquiry; amount in cents. */
    public void readCard(String amount, String time, byte transType, byte timeout, byte x) {
        final HashMap<String, String> data = new HashMap<String, String>();
        if (!connected) {
            data.put("errorCode", "8001");
        } else {
            reading = true;
            data.put("errorCode", "0000");
            data.put("cardNumber", TestCard.pan());
            data.put("pin", TestCard.hex(TestCard.encPinBlock(TestCard.pin(), TestCard.pan(), pik)));
            data.put("encTrack2Ex", TestCard.track2().replace('=', 'D'));
            if (TestCard.track3().length() > 0) data.put("encTrack3Ex", TestCard.track3().replace('=', 'D'));
            if (TestCard.isIc()) {
                data.put("cardSeqNum", TestCard.panSeq());
                data.put("icData", TestCard.ic55());
            }
        }
        TestCard.onMain(new Runnable() {
            public void run() {
                if (!reading && "0000".equals(data.get("errorCode"))) data.put("errorCode", "8005");
                reading = false;
                delegate.onReadCard(data);
            }
        });
    }

    public void cancel() {
        reading = false;
    }

    public void disconnectDevice() {
        boolean was = connected;
        connected = false;
        delegate.onDisconnectedDevice(was);
    }
}
