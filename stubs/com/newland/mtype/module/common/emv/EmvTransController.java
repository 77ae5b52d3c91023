// Stand-in for the Newland ME11 audio reader SDK (mtype): the running EMV process.
package com.newland.mtype.module.common.emv;

public interface EmvTransController {
    void cancelEmv();

    void secondIssuance(SecondIssuanceRequest request);
}
