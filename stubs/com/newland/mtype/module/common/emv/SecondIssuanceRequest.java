// Stand-in for the Newland ME11 audio reader SDK (mtype): the issuer's answer handed back to the card.
package com.newland.mtype.module.common.emv;

public class SecondIssuanceRequest {
    private String authorisationResponseCode;

    public void setAuthorisationResponseCode(String code) {
        this.authorisationResponseCode = code;
    }

    public String getAuthorisationResponseCode() {
        return authorisationResponseCode;
    }
}
