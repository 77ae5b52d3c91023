// Stand-in for the JHL Bluetooth link SDK (androidos.robert): a reader found in range.
package com.androidos.robert.comm.api;

public class DeviceInfo {
    public final String name;
    public final String identifier;

    public DeviceInfo(String name, String identifier) {
        this.name = name;
        this.identifier = identifier;
    }
}
