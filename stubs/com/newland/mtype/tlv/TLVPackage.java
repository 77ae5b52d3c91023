// Stand-in for the Newland ME11 audio reader SDK (mtype): a list of BER-TLV items (one- or two-byte tags).
package com.newland.mtype.tlv;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class TLVPackage {
    private final Map<Integer, byte[]> items = new LinkedHashMap<Integer, byte[]>();

    public static TLVPackage parse(byte[] data) {
        TLVPackage p = new TLVPackage();
        int i = 0;
        while (i < data.length) {
            int tag = data[i++] & 0xff;
            if ((tag & 0x1f) == 0x1f) tag = (tag << 8) | (data[i++] & 0xff);
            int len = data[i++] & 0xff;
            // Only the short form and the 0x81 long form are read here; under BER-TLV a 0x82 byte
            // announces two length bytes, which this stub would take as a length of 130.
            if (len == 0x81) len = data[i++] & 0xff;
            byte[] v = new byte[len];
            System.arraycopy(data, i, v, 0, len);
            i += len;
            p.append(tag, v);
        }
        return p;
    }

    public void append(int tag, byte[] value) {
        items.put(tag, value);
    }

    public byte[] getValue(int tag) {
        return items.get(tag);
    }

    public byte[] pack() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> e : items.entrySet()) {
            int tag = e.getKey();
            if (tag > 0xff) out.write(tag >> 8);
            out.write(tag);
            byte[] v = e.getValue();
            if (v.length > 127) out.write(0x81);
            out.write(v.length);
            out.write(v, 0, v.length);
        }
        return out.toByteArray();
    }
}
