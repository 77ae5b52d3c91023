/*
 * Packs arguments into byte-array parameter blocks, with one static builder per operation. Each
 * builder writes its fields in a fixed order, with a one-byte length before each variable-length
 * part. The builders share no state and can be called in any order. Each one rejects some bad
 * input, such as a zero timeout, a wrong random or amount length or an oversized hint, by
 * returning null instead of a partial block. An OpPara instance just pairs a type byte with such a
 * block.
 */
package com.syberex.sdk;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OpPara {
    byte mType;
    byte[] mParam;

    /**
     * Stores the array as passed rather than copying it, so later changes by the caller show
     * through mParam.
     */
    public OpPara(byte type, byte[] param) {
        this.mType = type;
        this.mParam = param;
    }

    /**
     * Writes keyPara, then a length byte, then the data, so an 8-byte input gives a 10-byte block;
     * data of any other length returns null.
     */
    public static byte[] NewCalMac(byte keyPara, byte[] paddata) {
        byte[] params = new byte[(paddata.length + 2)];
        int pos = 0;
        if (paddata == null || paddata.length == 8) {
            int pos2 = pos + 1;
            params[pos] = keyPara;
            int pos3 = pos2 + 1;
            params[pos2] = (byte) paddata.length;
            if (paddata != null) {
                System.arraycopy(paddata, 0, params, pos3, paddata.length);
            }
        } else {
            params = null;
        }
        return params;
    }

    /**
     * The layout is timeout, type, len, the confirm flag (1 or 0), the gdlen flag (1 or 0), the
     * hint length and then the hint bytes, so the block is 6 bytes plus the GB2312-encoded hint.
     * For example, a hint of two Chinese characters encodes to 4 bytes and gives a 10-byte block
     * with 4 in its sixth byte.
     */
    public static byte[] NewUserInputParam(byte timeout, byte type, byte len, boolean confirm, boolean gdlen, String inputHint) {
        int paramslen;
        byte[] params = null;
        if (timeout == 0) {
            return null;
        }
        try {
            // A missing hint is sent as an empty hint
            byte[] hz = inputHint == null ? new byte[0] : inputHint.getBytes("gb2312");
            // GB2312 takes two bytes per Chinese character, so 16 bytes is the eight-character
            // limit named in the message. The return is just null, so the reason is left in
            // HXPos.errMsg for the caller.
            if (hz.length > 16) {
                HXPos.errMsg = "提示信息超过一行8个汉字";
                return null;
            }
            if (inputHint == null) {
                paramslen = 6;
            } else {
                paramslen = hz.length + 6;
            }
            params = new byte[paramslen];
            int pos = 0 + 1;
            params[0] = timeout;
            int pos2 = pos + 1;
            params[pos] = type;
            int pos3 = pos2 + 1;
            params[pos2] = len;
            int pos4 = pos3 + 1;
            params[pos3] = confirm ? (byte) 1 : 0;
            int pos5 = pos4 + 1;
            params[pos4] = gdlen ? (byte) 1 : 0;
            if (inputHint != null) {
                int pos6 = pos5 + 1;
                params[pos5] = (byte) hz.length;
                System.arraycopy(hz, 0, params, pos6, hz.length);
            } else {
                params[pos5] = 0;
            }
            return params;
        } catch (UnsupportedEncodingException e) {
            return params;
        }
    }

    /**
     * Returns exactly two bytes, timeout then country; a zero timeout prints a notice and returns
     * null.
     */
    public static byte[] NewInputMeonyParam(byte timeoutSec, byte country) {
        if (timeoutSec == 0) {
            System.out.println("超时时间不能为0");
            return null;
        }
        return new byte[]{timeoutSec, country};
    }

    /**
     * The layout is timeout, keyIndex, random length, random (0, 3 or 8 bytes), needPan, amount
     * length, amount (at most 12 bytes), then an 8-byte pan slot. The 13 in the size covers the
     * five single-byte fields plus that slot, so the slot is allocated even when pan is null and
     * then stays zero. Example: an 8-byte random, a 6-byte amount and a pan give 8 + 13 + 6 = 27
     * bytes.
     */
    public static byte[] NewInputPassParam(byte timeoutSec, byte keyIndex, byte[] random, byte needPan, byte[] money, byte[] pan) {
        int paramlen;
        if (timeoutSec == 0) {
            System.out.println("超时时间不能为0");
            return null;
        }
        if (random == null) {
            paramlen = 0;
        } else {
            paramlen = random.length;
            if (random.length != 3 && random.length != 8) {
                return null;
            }
        }
        int moneylen;
        if (money == null) {
            moneylen = 0;
        } else {
            moneylen = money.length;
            if (moneylen > 12) {
                return null;
            }
        }
        byte[] params = new byte[(paramlen + 13 + moneylen)];
        int pos2 = 0 + 1;
        params[0] = timeoutSec;
        int pos3 = pos2 + 1;
        params[pos2] = keyIndex;
        int pos4 = pos3 + 1;
        params[pos3] = (byte) paramlen;
        if (random != null) {
            System.arraycopy(random, 0, params, pos4, paramlen);
        }
        // The random bytes start at offset 3, so this is the first byte after them whatever their
        // length.
        int pos = paramlen + 3;
        int pos5 = pos + 1;
        params[pos] = needPan;
        int pos6 = pos5 + 1;
        params[pos5] = (byte) moneylen;
        if (money != null) {
            System.arraycopy(money, 0, params, pos6, moneylen);
            pos6 += moneylen;
        }
        if (pan == null) {
            return params;
        }
        // A pan of any length other than 8 throws away the block already built and returns null.
        if (pan.length != 8) {
            return null;
        }
        System.arraycopy(pan, 0, params, pos6, 8);
        return params;
    }

    /**
     * The layout is timeout, keyIndex, random length and bytes, three 1/0 flags, amount length and
     * bytes, desMode, 12 ASCII digits of the current local time, a zero byte, then the length and
     * bytes of appenddata decoded from hex. Example: an 8-byte random, a 6-byte amount and
     * appenddata "A1B2" give 3 + 8 + 3 + 7 + 1 + 12 + 1 + 3 = 38 bytes.
     */
    public static byte[] NewSwipeCardOpParam(byte timeoutSec, byte keyIndex, byte[] random, boolean needCardMingWen, boolean needValidDate, boolean needConfirmKey, byte[] money, byte desMode, String appenddata) {
        int paramlen;
        int moneylen;
        if (timeoutSec == 0) {
            System.out.println("超时时间不能为0");
            return null;
        }
        if (random == null) {
            paramlen = 0;
        } else {
            paramlen = random.length;
            if (random.length != 3 && random.length != 8) {
                System.out.println("随机数长度只能为3或者8");
                return null;
            }
        }
        // moneylen counts the amount plus its length byte, so a null amount still takes one byte
        // for a zero length.
        if (money == null) {
            moneylen = 1;
        } else {
            moneylen = money.length + 1;
        }
        // Sized with spare room because the appended part is only measured later; the block is
        // trimmed to the bytes actually written at the end.
        byte[] params = new byte[(paramlen + 6 + moneylen + 1 + 100)];
        int pos2 = 0 + 1;
        params[0] = timeoutSec;
        int pos3 = pos2 + 1;
        params[pos2] = keyIndex;
        int pos4 = pos3 + 1;
        params[pos3] = (byte) paramlen;
        int pos = pos4;
        if (paramlen > 0) {
            System.arraycopy(random, 0, params, pos4, random.length);
            pos = random.length + 3;
        }
        int pos5 = pos + 1;
        params[pos] = needCardMingWen ? (byte) 1 : 0;
        int pos6 = pos5 + 1;
        params[pos5] = needValidDate ? (byte) 1 : 0;
        int pos7 = pos6 + 1;
        params[pos6] = needConfirmKey ? (byte) 1 : 0;
        if (money != null) {
            int pos8 = pos7 + 1;
            params[pos7] = (byte) money.length;
            System.arraycopy(money, 0, params, pos8, money.length);
            pos7 = pos8 + money.length;
        } else {
            int pos9 = pos7 + 1;
            params[pos7] = 0;
            pos7 = pos9;
        }
        int pos10 = pos7 + 1;
        params[pos7] = desMode;
        // The yyMMddHHmmss pattern always formats to 12 digits, which is why exactly 12 bytes are
        // copied.
        byte[] timedata = new SimpleDateFormat("yyMMddHHmmss").format(new Date()).getBytes();
        System.arraycopy(timedata, 0, params, pos10, 12);
        int pos11 = pos10 + 12;
        int pos12 = pos11 + 1;
        params[pos11] = 0;
        int pos13;
        if (appenddata == null) {
            pos13 = pos12 + 1;
            params[pos12] = 0;
        } else if (appenddata.length() < 2) {
            pos13 = pos12 + 1;
            params[pos12] = 0;
        } else {
            // len counts whole pairs of hex characters, so "A1B2" gives a length of 2.
            int len = appenddata.length() / 2;
            pos13 = pos12 + 1;
            params[pos12] = (byte) len;
            byte[] Hexdata = Util.HexToBin(appenddata);
            System.arraycopy(Hexdata, 0, params, pos13, len);
            pos13 += len;
        }
        // Copies only the written prefix, so the caller gets none of the spare bytes.
        byte[] bStart = new byte[pos13];
        System.arraycopy(params, 0, bStart, 0, bStart.length);
        return bStart;
    }
}
