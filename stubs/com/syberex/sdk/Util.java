// Stand-in for the HX3000A audio reader SDK (syberex): hex and ASCII conversions.
package com.syberex.sdk;

import com.calrotia.stubs.TestCard;

public class Util {
    public static String BinToHex(byte[] data, int off, int len) {
        return TestCard.hex(data, off, len);
    }

    public static String B2Hex(byte[] data) {
        return data == null ? "" : TestCard.hex(data);
    }

    public static String BytesToString(byte[] data) {
        return new String(data, java.nio.charset.StandardCharsets.US_ASCII);
    }

    public static byte[] HexToBin(String hex) {
        return TestCard.unhex(hex);
    }
}
