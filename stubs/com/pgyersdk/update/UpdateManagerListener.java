// Stand-in for the pgyer SDK's update callback (com.pgyersdk.update.UpdateManagerListener).
// startDownloadTask downloads nothing: it records the URL in DOWNLOADS for tests.
package com.pgyersdk.update;

import android.app.Activity;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class UpdateManagerListener {
    public static final List<String> DOWNLOADS = Collections.synchronizedList(new ArrayList<String>());

    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    /** Reads the answer that PgyUpdateManager hands to onUpdateAvailable: {"code":0,"data":{...}}. */
    public static AppBean getAppBeanFromString(String result) {
        AppBean bean = new AppBean();
        try {
            JSONObject data = new JSONObject(result).getJSONObject("data");
            bean.setVersionName(data.optString("versionName"));
            bean.setDownloadURL(data.optString("downloadURL"));
            bean.setReleaseNote(data.optString("releaseNote"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public static void startDownloadTask(Activity activity, String url) {
        DOWNLOADS.add(url);
    }
}
