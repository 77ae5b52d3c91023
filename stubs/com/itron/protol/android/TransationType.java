// Stand-in for the itron reader SDK: one field of a TransactionInfo.
package com.itron.protol.android;

public class TransationType {
    private String value;

    public void setType(String value) {
        this.value = value;
    }

    public String getType() {
        return value;
    }
}
