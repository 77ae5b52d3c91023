// Stand-in for the Newland ME11 audio reader SDK (mtype): the data of an EMV transaction, from the card's tags and the terminal's.
package com.newland.mtype.module.common.emv;

import com.newland.mtype.tlv.TLVPackage;

import java.util.List;

public class EmvTransInfo {
    private final String cardNo, cardSequenceNumber;
    private final byte[] track2;
    private final TLVPackage tags;

    public EmvTransInfo(String cardNo, String cardSequenceNumber, byte[] track2, TLVPackage tags) {
        this.cardNo = cardNo;
        this.cardSequenceNumber = cardSequenceNumber;
        this.track2 = track2;
        this.tags = tags;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    public byte[] getTerminalVerificationResults() {
        return tags.getValue(0x95);
    }

    public byte[] getAppCryptogram() {
        return tags.getValue(0x9F26);
    }

    public byte[] getCvmRslt() {
        return tags.getValue(0x9F34);
    }

    public byte[] getTrack_2_eqv_data() {
        return track2;
    }

    /** The listed tags that the transaction holds, in the order asked. */
    public TLVPackage setExternalInfoPackage(List<Integer> tagList) {
        TLVPackage p = new TLVPackage();
        for (Integer t : tagList) {
            byte[] v = tags.getValue(t);
            if (v != null) p.append(t, v);
        }
        return p;
    }
}
