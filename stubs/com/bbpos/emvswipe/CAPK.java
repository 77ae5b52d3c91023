// Stand-in for the BBPOS EmvSwipe reader SDK: a certification authority public key held by the reader.
package com.bbpos.emvswipe;

public class CAPK {
    public String location, rid, index, exponent, modulus, checksum, size;
}
