// Stand-in for the key-protection library (com.protect): a key-exchange key as sent to the server.
package com.protect.bean;

public class KEK {
    private final String kek;
    private final String sign;

    public KEK(String kek, String sign) {
        this.kek = kek;
        this.sign = sign;
    }

    /** The session key, encrypted under the KEK from the login (hex). */
    public String getKek() {
        return kek;
    }

    /** Check value of the session key: the first 4 bytes of 8 zero bytes encrypted under it (hex). */
    public String getSign() {
        return sign;
    }
}
