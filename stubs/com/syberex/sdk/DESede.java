// Stand-in for the HX3000A audio reader SDK (syberex): triple-DES ECB decryption.
package com.syberex.sdk;

import com.calrotia.stubs.TestCard;

public class DESede {
    /** Decrypts whole 8-byte blocks; null when the data is not whole blocks. */
    public static byte[] decrypt3(byte[] data, byte[] key) {
        if (data == null || data.length == 0 || data.length % 8 != 0) return null;
        return TestCard.des3(false, key, data);
    }
}
