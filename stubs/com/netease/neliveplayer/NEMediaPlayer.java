// Stand-in for the NetEase live player SDK (com.netease.neliveplayer.NEMediaPlayer): plays nothing.
package com.netease.neliveplayer;

public class NEMediaPlayer {
    private int logLevel;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
