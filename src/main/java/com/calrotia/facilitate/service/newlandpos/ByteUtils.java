package com.calrotia.facilitate.service.newlandpos;

/**
 * Byte helpers for the ME11 reader.
 */
public class ByteUtils {
    /** Two hex digits a byte: "170930105130" gives 17 09 30 10 51 30 (BCD for a digit string). */
    public static byte[] hexString2ByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
