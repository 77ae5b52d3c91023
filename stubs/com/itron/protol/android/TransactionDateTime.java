// Stand-in for the itron reader SDK: one field of a TransactionInfo.
package com.itron.protol.android;

public class TransactionDateTime {
    private String value;

    public void setDateTime(String value) {
        this.value = value;
    }

    public String getDateTime() {
        return value;
    }
}
