package com.jalrevio.runtime.helper.install;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;

import com.jalrevio.runtime.helper.download.utils.Logger;

import java.io.File;

public class AppUtil {

    /**
     * Fills the info's package size before it returns: code, data and cache bytes where the
     * system's storage stats answer (API 26+, with usage access for other apps), else the size of
     * the APK; 0 for a package that is not installed.
     */
    public static void getPackageSize(Context context, InstalledAppInfo info) {
        String pkgName = info.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                StorageStatsManager manager = context.getSystemService(StorageStatsManager.class);
                StorageStats stats = manager.queryStatsForPackage(StorageManager.UUID_DEFAULT, pkgName, Process.myUserHandle());
                info.setPackageSize(stats.getAppBytes() + stats.getDataBytes() + stats.getCacheBytes());
                return;
            } catch (Exception e) {
                Logger.e("AppUtil", "getPackageSize: " + e.getMessage());
            }
        }
        try {
            info.setPackageSize(new File(context.getPackageManager().getApplicationInfo(pkgName, 0).sourceDir).length());
        } catch (Exception e) {
            info.setPackageSize(0);
        }
    }
}
