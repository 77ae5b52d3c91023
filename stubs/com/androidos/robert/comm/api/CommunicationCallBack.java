// Stand-in for the JHL Bluetooth link SDK (androidos.robert): link events and the reader's answers (JHL layout:
// reply[0] command code, reply[1] status).
package com.androidos.robert.comm.api;

import java.util.Map;

public interface CommunicationCallBack {
    void onDeviceFound(DeviceInfo device);

    void onConnected(boolean ok);

    void onDisconnected();

    void onSendOK(int packType);

    void onReceive(byte[] reply);

    void onResult(int cmd, int result);

    void onReadCardData(Map card);

    void onTimeout();

    void onError(int code, String msg);
}
