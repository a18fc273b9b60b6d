/*
 * Sums and clears the cache of every installed package outside a white list. Both public methods
 * first build the package list with appsOutside, then ask cacheBytes for each package's size.
 * clearNoWhiteApps also calls deleteCache and counts only the packages whose clearing the platform
 * confirms. Answers that arrive through platform callbacks are awaited on a CountDownLatch for at
 * most WAIT_SECONDS, so each call blocks the calling thread while it waits.
 */
package com.jalrevio.runtime.helper.utils;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Cache size and cache clearing of the installed apps that are not on a white list (null: none
 * kept), through the platform's package and storage services. Clearing other apps' caches needs
 * DELETE_CACHE_FILES and reading their sizes PACKAGE_USAGE_STATS (GET_PACKAGE_SIZE before API 26);
 * an app the platform refuses counts 0 bytes.
 */
public class CacheClearUtils {

    private static final String TAG = "CacheClearUtils";
    /**
     * Longest wait, in seconds, for each callback. With 100 packages and no answers,
     * clearNoWhiteApps could block up to 100 × (5 + 5) seconds before API 26; from API 26 only the
     * clearing waits.
     */
    private static final long WAIT_SECONDS = 5;

    public static long getCacheSize(Context context, List<String> whiteList) {
        long total = 0;
        for (String pkg : appsOutside(context, whiteList)) {
            total += cacheBytes(context, pkg);
        }
        return total;
    }

    /** Clears the caches and returns the bytes they held. */
    public static long clearNoWhiteApps(Context context, List<String> whiteList) {
        long freed = 0;
        for (String pkg : appsOutside(context, whiteList)) {
            // The size is read before clearing, since the clear empties it. It is added only when
            // deleteCache reports success, so a refused or timed-out clear adds nothing.
            long size = cacheBytes(context, pkg);
            if (deleteCache(context.getPackageManager(), pkg)) {
                freed += size;
            }
        }
        Log.d(TAG, "clearNoWhiteApps: freed " + freed + " bytes");
        return freed;
    }

    private static List<String> appsOutside(Context context, List<String> whiteList) {
        List<String> apps = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // A null list keeps nothing, so every installed package, this app included, is listed.
            // Matching is by exact package name.
            if (whiteList == null || !whiteList.contains(info.packageName)) {
                apps.add(info.packageName);
            }
        }
        return apps;
    }

    private static long cacheBytes(Context context, String pkg) {
        try {
            // From API 26 the size comes synchronously from StorageStatsManager for this process's
            // user. A package the platform refuses throws and falls to the catch, giving 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                StorageStatsManager stats = context.getSystemService(StorageStatsManager.class);
                return stats.queryStatsForPackage(StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle()).getCacheBytes();
            }
            // Before API 26 the size arrives on an observer callback. The one-element array lets
            // the callback hand back the result, and the latch lets this thread wait for it. On
            // timeout or failure the value stays 0; otherwise it is internal plus external cache,
            // e.g. 3000 + 500 = 3500 bytes.
            final long[] size = {0};
            final CountDownLatch done = new CountDownLatch(1);
            context.getPackageManager().getPackageSizeInfo(pkg, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                    if (succeeded && stats != null) {
                        size[0] = stats.cacheSize + stats.externalCacheSize;
                    }
                    done.countDown();
                }
            });
            done.await(WAIT_SECONDS, TimeUnit.SECONDS);
            return size[0];
        } catch (Exception e) {
            Log.w(TAG, "cacheBytes: " + pkg + " " + e);
            return 0;
        }
    }

    private static boolean deleteCache(PackageManager pm, String pkg) {
        // Stays false unless the observer reports success within the wait, so a timeout or a
        // thrown call counts as not cleared.
        final boolean[] cleared = {false};
        final CountDownLatch done = new CountDownLatch(1);
        try {
            pm.deleteApplicationCacheFiles(pkg, new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded) {
                    cleared[0] = succeeded;
                    done.countDown();
                }
            });
            done.await(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.w(TAG, "deleteCache: " + pkg + " " + e);
        }
        return cleared[0];
    }
}
