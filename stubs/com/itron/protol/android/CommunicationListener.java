// Stand-in for the itron Bluetooth reader SDK: command results as coded messages ("NNNNN" + payload).
package com.itron.protol.android;

public interface CommunicationListener {
    void onError(int code, String msg);

    void onShowMessage(String msg);

    void onTimeout();

    void onWaitingPin();

    void onWaitingOper();

    void onWaitingcard();

    void onICWaitingOper();
}
