package com.jalrevio.runtime.helper.install;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.jalrevio.runtime.helper.download.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import tv.huan.cloud.utils.PackageUtils;
import tv.huan.xapk.ApkInstallHelperKt;

/**
 * The device's own packages and files: queries, launch, install and uninstall requests, and the
 * file operations of the helper modules.
 */
public class PackageUtil {

    private static final String TAG = "PackageUtil";
    private static final long GB = 1024L * 1024 * 1024;

    /** The installed version code of a package, or -1 when it is not installed. */
    public static int getVersionCode(Context context, String pkgName) {
        try {
            return context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static boolean isInstalledApp(Context context, String pkgName) {
        return getVersionCode(context, pkgName) != -1;
    }

    /** Starts a package's launcher activity (a TV's leanback launcher when it has no other). */
    public static boolean runApp(Context context, String pkgName) {
        Intent intent = launchIntent(context.getPackageManager(), pkgName);
        if (intent == null) {
            Logger.e(TAG, "runApp: no launch intent for " + pkgName);
            return false;
        }
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "runApp: " + e.getMessage());
            return false;
        }
    }

    /** Apps with a launcher entry; {@code includeHide} adds this app itself, {@code includeSystem}
     * the system's apps, {@code includeNoLauncher} apps without a launcher entry. Never null. */
    public static List<PackageInfo> getAllAppsLauncher(Context context, boolean includeHide, boolean includeSystem,
                                                       boolean includeNoLauncher) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> result = new ArrayList<>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            boolean system = info.applicationInfo != null
                    && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if ((includeHide || !info.packageName.equals(context.getPackageName()))
                    && (includeSystem || !system)
                    && (includeNoLauncher || launchIntent(pm, info.packageName) != null)) {
                result.add(info);
            }
        }
        return result;
    }

    /** A package's launcher intent, else its leanback (TV) launcher intent, else null. */
    private static Intent launchIntent(PackageManager pm, String pkgName) {
        Intent intent = pm.getLaunchIntentForPackage(pkgName);
        return intent != null ? intent : pm.getLeanbackLaunchIntentForPackage(pkgName);
    }

    /** The label of an installed package, or "" when it is not installed. */
    public static String getPkgLabel(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(pkgName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** An APK file's package information, or null when the file is no APK. */
    public static PackageInfo getPackageInfoByPath(PackageManager pm, String apkPath) {
        try {
            return pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            Logger.e(TAG, "getPackageInfoByPath: " + e.getMessage());
            return null;
        }
    }

    /** Asks the system installer to install an APK; false when the file is missing. */
    public static boolean appInstall(Context context, String pkgName, String apkPath, int mode) {
        File file = TextUtils.isEmpty(apkPath) ? null : new File(apkPath);
        if (context == null || file == null || !file.isFile()) {
            Logger.e(TAG, "appInstall: no apk at " + apkPath);
            return false;
        }
        Logger.d(TAG, "appInstall: " + pkgName + " from " + apkPath + " mode " + mode);
        try {
            ApkInstallHelperKt.installApk(file, context);
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "appInstall: " + e.getMessage());
            return false;
        }
    }

    /** Asks the system to uninstall a package. */
    public static boolean appUninstall(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkgName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "appUninstall: " + e.getMessage());
            return false;
        }
    }

    /** Sets a file's or folder's mode, recursively. */
    public static boolean chmodPath(String mode, String path) {
        try {
            return Runtime.getRuntime().exec(new String[]{"chmod", "-R", mode, path}).waitFor() == 0;
        } catch (Exception e) {
            Logger.e(TAG, "chmodPath: " + e.getMessage());
            return false;
        }
    }

    /** The file's MD5 in lower-case hex, or null when it can't be read. */
    public static String getFileMd5(String path) {
        return PackageUtils.getFileMd5(path);
    }

    public static boolean checkFileWritePermission(String path) {
        File file = new File(path);
        return file.exists() && file.canWrite();
    }

    /** Copies a file into {@code dest} under its own name when dest is an existing folder, else to
     * the file path {@code dest}. */
    public static boolean copyFile(File src, String dest) {
        File target = new File(dest);
        if (target.isDirectory()) {
            target = new File(target, src.getName());
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "copyFile: " + e.getMessage());
            return false;
        }
    }

    /** Copies what the folder {@code from} holds into the folder {@code to}, recursively. */
    public static boolean copyFolder(String from, String to) {
        File[] files = new File(from).listFiles();
        File target = new File(to);
        if (files == null || (!target.isDirectory() && !target.mkdirs())) {
            return false;
        }
        boolean result = true;
        for (File file : files) {
            String dest = new File(target, file.getName()).getPath();
            result &= file.isDirectory() ? copyFolder(file.getPath(), dest) : copyFile(file, dest);
        }
        return result;
    }

    /** Deletes a folder with all it holds (or a file). */
    public static boolean deleteFolder(File file) {
        return PackageUtils.deleteFolder(file);
    }

    /** True for a folder that holds nothing, and for a missing one. */
    public static boolean isDirectoryEmpty(File dir) {
        return PackageUtils.isDirectoryEmpty(dir);
    }

    /** Bytes of the data partition. */
    public static long getTotalInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    /** Free bytes of the data partition. */
    public static long getAvailableInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    /** Whether the data partition is low: less than {@code thresholdGB} GB would stay free after
     * {@code needed} more bytes. */
    public static boolean isInternalMemoryLow(Context context, long needed, int thresholdGB) {
        return getAvailableInternalMemorySize() - needed < thresholdGB * GB;
    }
}
