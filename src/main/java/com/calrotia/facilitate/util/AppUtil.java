/*
 * Static helpers used across the app. They read the installed version name and the screen size,
 * convert dp to pixels, check a login password, send the in-app refresh broadcast, format today's
 * date, and move bitmaps to and from files or content URIs. The methods keep no state of their
 * own. The PNG writer gets its cache folder through the application singleton, and the other
 * methods that need one take a Context.
 */
package com.calrotia.facilitate.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import com.calrotia.facilitate.FacilitateApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用工具类
 */
public class AppUtil {

    /**
     * 版本名称
     */
    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A package that has no version name gives an empty string, as does a lookup failure
            // below, so callers never get null.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values, e.g.
        // 10dp at density 1.5 gives 15.0 + 0.5 = 15.5, which truncates to 15, while 11dp gives
        // 16.5 + 0.5 = 17.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 登录密码：6-15位，不含中文
     */
    public static boolean checkLoginPassword(String password) {
        // matches() tests the whole string, so it needs 6 to 15 characters in total, none of them
        // in the CJK range U+4E00 to U+9FA5; a null password is rejected.
        return password != null && password.matches("[^\\u4e00-\\u9fa5]{6,15}");
    }

    /**
     * 屏幕宽高（像素）
     */
    public static int[] getScreenDispaly(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 通知主页和消息中心刷新未读标记
     */
    public static void sendMessageBroadcast(Context context) {
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // for this action string get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.calrotia.facilitate.receiver"));
    }

    /**
     * 今天的日期 yyyy-MM-dd
     */
    public static String getNowData() {
        // A new formatter on each call means no formatter state is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * 把图片存为PNG文件，每次一个新文件
     */
    public static File bmpToPng(Bitmap bitmap) throws IOException {
        FacilitateApplication app = FacilitateApplication.getInstance();
        // Falls back to internal cache storage when external storage is unavailable.
        File dir = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
        // createTempFile picks a name that does not exist yet, so earlier images in the folder are
        // never overwritten.
        File file = File.createTempFile("img", ".png", dir);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closing in finally releases the file even when compress throws, and the IOException
            // still reaches the caller.
            out.close();
        }
        return file;
    }

    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
