/*
 * Holds process-wide singletons: onCreate publishes the instance and the private preferences file
 * named facilitate, while the Volley request queue and the database helper are built on first use.
 * Static access to preferences, getInstance or the database before onCreate runs finds null.
 * Activities are kept by tag, so registering a second one under the same tag replaces the first.
 */
package com.calrotia.facilitate;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.calrotia.facilitate.util.MySQLiteOpenHelper;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用入口：偏好设置、网络请求队列、活动登记、本地数据库
 */
public class FacilitateApplication extends Application {

    public static SharedPreferences preferences;
    private static FacilitateApplication instance;
    private static MySQLiteOpenHelper helper;
    private RequestQueue queue;
    private final Map<String, Activity> activities = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = getSharedPreferences("facilitate", MODE_PRIVATE);
    }

    public static FacilitateApplication getInstance() {
        return instance;
    }

    public RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        return queue;
    }

    public PushAgent getPushAgent() {
        return PushAgent.getInstance(this);
    }

    public void addActivity(String tag, Activity activity) {
        activities.put(tag, activity);
    }

    public void deleteActivity(String tag, Activity activity) {
        // Removes the entry only when it is the very same object, so an older activity leaving
        // late cannot drop a newer one registered under its tag.
        if (activities.get(tag) == activity) {
            activities.remove(tag);
        }
    }

    public static synchronized SQLiteDatabase getInstanceMySql() {
        if (helper == null) {
            helper = new MySQLiteOpenHelper(instance);
        }
        return helper.getWritableDatabase();
    }
}
