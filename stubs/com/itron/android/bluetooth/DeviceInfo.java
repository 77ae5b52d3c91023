// Stand-in for the itron Bluetooth reader SDK: a device found by a search.
package com.itron.android.bluetooth;

public class DeviceInfo {
    public String name;
    public String identifier;

    public DeviceInfo(String name, String identifier) {
        this.name = name;
        this.identifier = identifier;
    }
}
