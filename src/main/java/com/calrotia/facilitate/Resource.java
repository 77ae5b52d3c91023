/*
 * Stores branding strings and image paths in the app's shared preferences under keys starting with
 * res_, and looks up bundled images by resource name. Every accessor goes through
 * FacilitateApplication.preferences or getInstance, so none may run before the application's
 * onCreate. Each getter and setter pair shares one key; for example, setLvl2 and getLvl2 both use
 * res_lvl2.
 */
package com.calrotia.facilitate;

/**
 * 应用品牌与下载的图片路径（保存在偏好设置中）
 */
public class Resource {

    public static int defaultIcon = R.mipmap.ic_launcher;

    private static String get(String key) {
        // A key that was never written comes back as an empty string rather than null.
        return FacilitateApplication.preferences.getString(key, "");
    }

    private static void set(String key, String value) {
        // commit writes to disk synchronously on the calling thread; its success flag is not
        // checked here.
        FacilitateApplication.preferences.edit().putString(key, value).commit();
    }

    public static int getAppDrawable(String name) {
        FacilitateApplication app = FacilitateApplication.getInstance();
        // getIdentifier gives 0 when nothing matches, so mipmap is tried first and drawable only
        // on a miss. A name found in neither folder returns 0, and a name found in both returns
        // the mipmap id.
        int id = app.getResources().getIdentifier(name, "mipmap", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    public static String getAppName() {
        return FacilitateApplication.getInstance().getString(R.string.app_name);
    }

    public static String getPhone() { return get("res_phone"); }
    public static void setPhone(String phone) { set("res_phone", phone); }

    public static String getLoginIcon() { return get("res_loginIcon"); }
    public static void setLoginIcon(String path) { set("res_loginIcon", path); }

    public static String getLvl1() { return get("res_lvl1"); }
    public static void setLvl1(String name) { set("res_lvl1", name); }
    public static String getLvl2() { return get("res_lvl2"); }
    public static void setLvl2(String name) { set("res_lvl2", name); }
    public static String getLvl3() { return get("res_lvl3"); }
    public static void setLvl3(String name) { set("res_lvl3", name); }

    public static String getLvl1icon() { return get("res_lvl1icon"); }
    public static void setLvl1icon(String path) { set("res_lvl1icon", path); }
    public static String getLvl2icon() { return get("res_lvl2icon"); }
    public static void setLvl2icon(String path) { set("res_lvl2icon", path); }
    public static String getLvl3icon() { return get("res_lvl3icon"); }
    public static void setLvl3icon(String path) { set("res_lvl3icon", path); }

    public static String getStatus00() { return get("res_status00"); }
    public static void setStatus00(String path) { set("res_status00", path); }
    public static String getStatus01() { return get("res_status01"); }
    public static void setStatus01(String path) { set("res_status01", path); }
    public static String getStatus02() { return get("res_status02"); }
    public static void setStatus02(String path) { set("res_status02", path); }
    public static String getStatus11() { return get("res_status11"); }
    public static void setStatus11(String path) { set("res_status11", path); }
    public static String getStatus12() { return get("res_status12"); }
    public static void setStatus12(String path) { set("res_status12", path); }
    public static String getStatus13() { return get("res_status13"); }
    public static void setStatus13(String path) { set("res_status13", path); }
}
