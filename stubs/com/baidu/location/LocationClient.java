// Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient). start() reports
// the location given by the system properties "baidu.latitude" / "baidu.longitude" (default
// 39.915, 116.404) to the registered listeners on the main thread: once, or every scan span
// (>= 1000 ms) while started. The first fix comes after "baidu.delay" ms (default 0), as a real fix takes time.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = new BDLocation(
                    Double.parseDouble(System.getProperty("baidu.latitude", "39.915")),
                    Double.parseDouble(System.getProperty("baidu.longitude", "116.404")),
                    option.coorType);
            for (BDLocationListener l : listeners) {
                l.onReceiveLocation(location);
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.postDelayed(report, Long.getLong("baidu.delay", 0));
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }
}
