// Stand-in for the itron reader SDK: one field of a TransactionInfo.
package com.itron.protol.android;

public class TransationCurrencyCode {
    private String value;

    public void setCode(String value) {
        this.value = value;
    }

    public String getCode() {
        return value;
    }
}
