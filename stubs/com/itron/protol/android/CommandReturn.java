// Stand-in for the itron reader SDK: the answer of a reader command (result 0 = done, 1 = timeout).
package com.itron.protol.android;

public class CommandReturn {
    public int Return_Result;
    public byte[] Return_Track2, Return_Track3, Return_PSAMTrack, Return_PSAMMAC, Return_PSAMNo, Return_PSAMPIN,
            Return_TerSerialNo, Return_ENCCardNo, Return_ThroughDate, Return_RecvData, Return_CardNo, Return_DataEnc,
            transPin;
    /** IC field 55 and the PAN sequence number of a chip card, null for a magnetic-stripe card. */
    public byte[] Return_ICData, Return_CardSeqNo;
    public Object Return_Order;
}
