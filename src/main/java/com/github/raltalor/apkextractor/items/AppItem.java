package com.github.raltalor.apkextractor.items;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/** An installed app to export, and which of its folders on shared storage go with its APK. */
public class AppItem {

    private final String packageName;
    private final String versionName;
    private final String appName;
    private final Drawable icon;
    private final String sourcePath;

    /** Export Android/data/&lt;package&gt; with the APK. */
    public boolean exportData;
    /** Export Android/obb/&lt;package&gt; with the APK. */
    public boolean exportObb;

    public AppItem(Context context, PackageInfo info) {
        PackageManager pm = context.getPackageManager();
        packageName = info.packageName;
        versionName = info.versionName;
        appName = info.applicationInfo.loadLabel(pm).toString();
        icon = info.applicationInfo.loadIcon(pm);
        sourcePath = info.applicationInfo.sourceDir;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    /** The installed APK's path. */
    public String getSourcePath() {
        return sourcePath;
    }

    @Override
    public String toString() {
        return "AppItem{" + appName + ", " + packageName + " " + versionName + ", data=" + exportData + ", obb=" + exportObb + "}";
    }
}
