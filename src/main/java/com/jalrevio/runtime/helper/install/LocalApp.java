package com.jalrevio.runtime.helper.install;

/**
 * One installed app as the front end reads it (Gson writes these field names).
 */
public class LocalApp {

    private final String packageName;
    private final String versionName;
    private final int versionCode;
    /** The APK's size in bytes. */
    private final long packageSize;
    private final String appName;

    public LocalApp(String packageName, String versionName, int versionCode, long packageSize, String appName) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.packageSize = packageSize;
        this.appName = appName;
    }
}
