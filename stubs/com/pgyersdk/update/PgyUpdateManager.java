// Stand-in for the pgyer update SDK (com.pgyersdk.update.PgyUpdateManager). register() asks no
// server: it reports onNoUpdateAvailable() unless the system property "pgyer.version" names a
// version newer than the app's versionName, then onUpdateAvailable(json) with the download URL
// from "pgyer.url". Callbacks are posted to the main looper.
package com.pgyersdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class PgyUpdateManager {

    public static void register(Activity activity, final UpdateManagerListener listener) {
        final String version = System.getProperty("pgyer.version", "");
        String current = "";
        try {
            current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        final boolean newer = version.length() > 0 && compare(version, current) > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!newer) {
                    listener.onNoUpdateAvailable();
                    return;
                }
                try {
                    JSONObject data = new JSONObject();
                    data.put("versionName", version);
                    data.put("downloadURL", System.getProperty("pgyer.url", ""));
                    data.put("releaseNote", System.getProperty("pgyer.note", ""));
                    listener.onUpdateAvailable(new JSONObject().put("code", 0).put("message", "").put("data", data).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /** Compares dotted version names part by part, numerically where both parts are numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(p.isEmpty() ? "0" : p), Long.parseLong(q.isEmpty() ? "0" : q));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
