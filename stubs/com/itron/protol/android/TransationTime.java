// Stand-in for the itron reader SDK: one field of a TransactionInfo.
package com.itron.protol.android;

public class TransationTime {
    private String value;

    public void setTime(String value) {
        this.value = value;
    }

    public String getTime() {
        return value;
    }
}
