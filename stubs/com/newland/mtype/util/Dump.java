// Stand-in for the Newland ME11 audio reader SDK (mtype): hex dumps.
package com.newland.mtype.util;

public class Dump {
    /** Upper-case hex bytes separated by spaces. */
    public static String getHexDump(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }
}
