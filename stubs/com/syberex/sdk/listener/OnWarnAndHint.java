// Stand-in for the HX3000A audio reader SDK (syberex): send-finished and hint callbacks.
package com.syberex.sdk.listener;

public interface OnWarnAndHint {
    void onSendFinish();

    void onLog(String msg);

    void onMusicPlay();
}
