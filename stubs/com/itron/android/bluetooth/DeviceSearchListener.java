// Stand-in for the itron Bluetooth reader SDK: device search callbacks.
package com.itron.android.bluetooth;

public interface DeviceSearchListener {
    void discoverComplete();

    void disConnected();

    void discoverOneDevice(DeviceInfo devInfo);
}
