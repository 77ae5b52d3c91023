// Stand-in for the itron reader SDK: one field of a TransactionInfo.
package com.itron.protol.android;

public class TransationNum {
    private String value;

    public void setNum(String value) {
        this.value = value;
    }

    public String getNum() {
        return value;
    }
}
