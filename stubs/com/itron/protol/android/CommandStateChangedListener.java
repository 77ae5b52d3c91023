// Stand-in for the itron reader SDK: reader state callbacks of CommandController.
package com.itron.protol.android;

public interface CommandStateChangedListener {
    void OnCheckCRCErr();

    void OnConnectErr();

    void OnDevicePlug();

    void OnDevicePresent();

    void OnDeviceUnPlug();

    void OnDeviceUnPresent();

    void OnKeyError();

    void OnNoAck();

    void OnPrinting();

    void OnTimeout();

    void OnWaitingOper();

    void OnWaitingPin();

    void OnWaitingcard();

    void onError(int code, String msg);

    void onGetCardNo(String cardNo);

    void onGetKsn(String ksn);

    void onICWaitingOper();

    void onWaitingOper();
}
