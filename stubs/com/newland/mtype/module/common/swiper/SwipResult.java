// Stand-in for the Newland ME11 audio reader SDK (mtype): what a card read gave: modules, tracks (ASCII, "=" separator) and the account.
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.ModuleType;

public class SwipResult {
    public static class Account {
        private final String acctNo;

        public Account(String acctNo) {
            this.acctNo = acctNo;
        }

        public String getAcctNo() {
            return acctNo;
        }
    }

    private final ModuleType[] readModels;
    private final byte[] first, second, third;
    private final Account account;

    public SwipResult(ModuleType[] readModels, byte[] first, byte[] second, byte[] third, Account account) {
        this.readModels = readModels;
        this.first = first;
        this.second = second;
        this.third = third;
        this.account = account;
    }

    public ModuleType[] getReadModels() {
        return readModels;
    }

    public byte[] getFirstTrackData() {
        return first;
    }

    public byte[] getSecondTrackData() {
        return second;
    }

    public byte[] getThirdTrackData() {
        return third;
    }

    public Account getAccount() {
        return account;
    }
}
