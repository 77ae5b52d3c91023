// Stand-in for the HX3000A audio reader SDK (syberex): the recorder could not start.
package com.syberex.sdk.listener;

public interface OnStartRecordFail {
    void onStartRecordFail();
}
