// Stand-in for the itron CSwiper audio reader SDK: decode failures.
package com.itron.cswiper4;

public enum DecodeResult {
    DECODE_SWIPE_FAIL, DECODE_CRC_ERROR, DECODE_UNKNOWN_ERROR, DECODE_COMM_ERROR
}
