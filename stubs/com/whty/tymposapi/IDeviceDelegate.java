// Stand-in for the WHTY (TY) Bluetooth reader SDK: reader callbacks.
package com.whty.tymposapi;

import java.util.HashMap;

public interface IDeviceDelegate {
    void onConnectedDevice(boolean isSuccess);

    void onDisconnectedDevice(boolean isSuccess);

    void onUpdateWorkingKey(boolean[] isSuccess);

    void onReadCard(HashMap data);

    void onGetMacWithMKIndex(byte[] data);
}
