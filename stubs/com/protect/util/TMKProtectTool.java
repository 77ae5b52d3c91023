// Stand-in for the key-protection library (com.protect): key exchange for a terminal master key (TMK), with
// triple-DES (DESede/ECB/NoPadding, 16- or 24-byte keys as hex).
//   putKEK(hex)      keeps the KEK that the login returns.
//   generaterKEK()   makes a random 16-byte session key; getKek() = session key encrypted under the login KEK,
//                    getSign() = session key check value (first 4 bytes of 3DES(session key, 8 zero bytes)).
//   decryptTMK(hex)  decrypts a TMK that the server encrypted under that session key (under the login KEK when no
//                    session key was made), giving the clear TMK as upper-case hex.
package com.protect.util;

import com.calrotia.stubs.TestCard;
import com.protect.bean.KEK;

public class TMKProtectTool {
    private static String loginKek;
    private static byte[] sessionKey;

    public static void putKEK(String kek) {
        loginKek = kek;
        sessionKey = null;
    }

    public static KEK generaterKEK() {
        byte[] key = TestCard.random(16);
        sessionKey = key;
        String enc = TestCard.hex(TestCard.des3(true, TestCard.unhex(loginKek), key));
        String sign = TestCard.hex(TestCard.des3(true, key, new byte[8])).substring(0, 8);
        return new KEK(enc, sign);
    }

    public static String decryptTMK(String tmk) {
        byte[] key = sessionKey != null ? sessionKey : TestCard.unhex(loginKek);
        return TestCard.hex(TestCard.des3(false, key, TestCard.unhex(tmk)));
    }
}
