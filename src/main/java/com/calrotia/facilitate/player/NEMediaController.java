/*
 * A FrameLayout subclass that adds only a context constructor.
 */
package com.calrotia.facilitate.player;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 播放控制条，由 NEVideoView 持有。
 */
public class NEMediaController extends FrameLayout {

    public NEMediaController(Context context) {
        super(context);
    }
}
