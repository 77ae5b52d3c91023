// Stand-in for the Newland ME11 audio reader SDK (mtype): device event callback.
package com.newland.mtype.event;

import android.os.Handler;

public interface DeviceEventListener<T> {
    void onEvent(T event, Handler handler);

    Handler getUIHandler();
}
