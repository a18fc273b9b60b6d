/*
 * Reads and writes app settings in one SPUtils store named app_runtime, held behind a soft
 * reference so it can be reclaimed under memory pressure and fetched again on next use. Most
 * getters give their own default for a missing key, and each setter writes one key except
 * setPpState, which writes two.
 */
package com.jalrevio.runtime.utils;

import com.sunrain.toolkit.utils.SPUtils;

import java.lang.ref.SoftReference;

public class PrefsStore {

    private static final String KEY_USER_LOGIN = "user_login";

    private static SoftReference<SPUtils> cachedPrefs;

    /**
     * Returns the cached store while the soft reference still holds it; otherwise it fetches the
     * store from SPUtils again and re-caches it.
     */
    private static SPUtils getPrefs() {
        if (cachedPrefs != null) {
            SPUtils prefs = cachedPrefs.get();
            if (prefs != null) {
                return prefs;
            }
        }
        // not cached or already collected
        SPUtils prefs = SPUtils.getInstance("app_runtime");
        cachedPrefs = new SoftReference<>(prefs);
        return prefs;
    }

    public static String getString(String key) {
        return getPrefs().getString(key, "");
    }

    public static String getHomeStartApp() {
        return getPrefs().getString("home_start_app");
    }

    public static String getHomeTopList() {
        return getPrefs().getString("home_top_list");
    }

    /**
     * The mode is kept under the key home_menu_pkg and reads as 3 when absent.
     */
    public static int getHomeKeyMode() {
        return getPrefs().getInt("home_menu_pkg", 3);
    }

    /**
     * The key is the package plus a suffix, so pkg.a reads pkg.a_app_license; a missing key gives
     * NONE.
     */
    public static String getAppLicense(String pkg) {
        String key = pkg + "_app_license";
        return getPrefs().getString(key, "NONE");
    }

    /**
     * Null only while pp_pkg has never been written; after setPpState with toShow false it holds
     * an empty string instead.
     */
    public static String getPpPackage() {
        return getPrefs().getString("pp_pkg", null);
    }

    public static boolean isPpShown() {
        return getPrefs().getBoolean("pp_show", false);
    }

    public static String getUserLogin() {
        return getPrefs().getString(KEY_USER_LOGIN, "");
    }

    public static void setUserLogin(String login) {
        getPrefs().put(KEY_USER_LOGIN, login);
    }

    public static void clearUserLogin() {
        getPrefs().put(KEY_USER_LOGIN, "");
    }

    public static void putString(String key, String value) {
        getPrefs().put(key, value);
    }

    public static void setHomeStartApp(String app) {
        getPrefs().put("home_start_app", app);
    }

    public static void setHomeTopList(String list) {
        getPrefs().put("home_top_list", list);
    }

    public static void setHomeKeyMode(int mode) {
        getPrefs().put("home_menu_pkg", mode);
    }

    public static void setAppLicense(String pkg, String license) {
        String key = pkg + "_app_license";
        getPrefs().put(key, license);
    }

    /**
     * Hiding stores an empty package rather than removing the key; the two keys are written by
     * separate put calls.
     */
    public static void setPpState(String pkg, boolean toShow) {
        getPrefs().put("pp_pkg", toShow ? pkg : "");
        getPrefs().put("pp_show", toShow);
    }

    public static void setPpShowOnce(boolean once) {
        getPrefs().put("pp_show_once", once);
    }
}
