// Stand-in for the itron reader SDK: its logger, writing to android.util.Log.
package com.itron.android.lib;

import android.util.Log;

public class Logger {
    private final String tag;
    private boolean debug;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getInstance(Class<?> c) {
        return new Logger(c.getSimpleName());
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void error(String msg) {
        Log.e(tag, msg);
    }

    public void debug(String msg) {
        if (debug) Log.d(tag, msg);
    }
}
