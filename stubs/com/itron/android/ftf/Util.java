// Stand-in for the itron reader SDK: hex, BCD and bit-string conversions.
package com.itron.android.ftf;

import com.calrotia.stubs.TestCard;

public class Util {
    public static byte[] HexToBin(String hex) {
        return TestCard.unhex(hex);
    }

    public static String BinToHex(byte[] data, int off, int len) {
        return TestCard.hex(data, off, len);
    }

    /** BCD bytes to digits; F nibbles (padding) are dropped. */
    public static String BcdToString(byte[] bcd) {
        return TestCard.hex(bcd).replace("F", "");
    }

    /** "10001000" to 0x88. */
    public static int binaryStr2Byte(String bits) {
        return Integer.parseInt(bits, 2);
    }

    public static byte[] hexStringToByteArray(String hex) {
        return TestCard.unhex(hex);
    }
}
