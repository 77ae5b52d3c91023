// Stand-in for the Newland ME11 audio reader SDK (mtype): hex conversions.
package com.newland.mtype.util;

import com.calrotia.stubs.TestCard;

public class ISOUtils {
    public static byte[] hex2byte(String hex) {
        return TestCard.unhex(hex);
    }

    public static String hexString(byte[] data) {
        return TestCard.hex(data);
    }
}
