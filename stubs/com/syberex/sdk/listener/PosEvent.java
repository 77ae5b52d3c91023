// Stand-in for the HX3000A audio reader SDK (syberex): connection and data callback of HXPos.
package com.syberex.sdk.listener;

public interface PosEvent {
    void OnLogInfo(String message);

    void OnPosConnect(boolean connected);

    void onRecvData(int retCode, byte[] data);
}
