// Stand-in for the HX3000A audio reader SDK (syberex): reads the second GENERATE AC answer (TLV 9F27 CID, 9F26 AC).
package com.syberex.sdk;

import com.calrotia.stubs.TestCard;

public class PBOCUtil {
    public static class GenAC2Res {
        public int cid;
        public byte[] tc;
    }

    public static GenAC2Res ParseGenAC2(byte[] data) {
        GenAC2Res r = new GenAC2Res();
        for (int i = 0; i + 2 < data.length; ) {
            int tag = data[i] & 0xff;
            int n = 1;
            if ((tag & 0x1f) == 0x1f) {
                tag = (tag << 8) | (data[i + 1] & 0xff);
                n = 2;
            }
            int len = data[i + n] & 0xff;
            byte[] v = TestCard.sub(data, i + n + 1, i + n + 1 + len);
            if (tag == 0x9f27 && v.length > 0) r.cid = v[0] & 0xff;
            if (tag == 0x9f26) r.tc = v;
            i += n + 1 + len;
        }
        return r;
    }

    public static String MakeEndDealTLVData(byte[] data) {
        return TestCard.hex(data);
    }
}
