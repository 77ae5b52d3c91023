// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): sends nothing,
// records each call in EVENTS ("onResume:<class>", "onPageStart:<name>", ...) for tests.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void onResume(Context context) {
        EVENTS.add("onResume:" + context.getClass().getName());
    }

    public static void onPause(Context context) {
        EVENTS.add("onPause:" + context.getClass().getName());
    }

    public static void onPageStart(String page) {
        EVENTS.add("onPageStart:" + page);
    }

    public static void onPageEnd(String page) {
        EVENTS.add("onPageEnd:" + page);
    }
}
