// Stand-in for the Newland ME11 audio reader SDK (mtype): reader information.
package com.newland.mtype;

public class DeviceInfo {
    private final String csn;

    public DeviceInfo(String csn) {
        this.csn = csn;
    }

    public String getCSN() {
        return csn;
    }
}
