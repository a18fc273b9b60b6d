/*
 * Static helpers that move per-app data between local storage and a removable storage root. They
 * back up an app's user data directory and APK under fixed subpaths of that root, restore the user
 * data, pick a cache count from free internal memory, and write or read text files. init should
 * run first: it stores the context that backupApk2Usb uses for package lookups and replaces the
 * default path constants with paths from BEnvironment. The backup and restore methods log their
 * exceptions instead of throwing them.
 */
package com.jalrevio.runtime.helper.virtual;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.jalrevio.runtime.helper.download.utils.Logger;
import com.jalrevio.runtime.helper.install.PackageUtil;
import com.jalrevio.runtime.helper.usb.FileStorageUtil;
import com.jalrevio.runtime.helper.usb.StorageDevice;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import top.drararen.blackbox.core.env.BEnvironment;

import tv.huan.cloud.impl.VPathUtils;

public class VFileUtils {

    /**
     * Holds the application context rather than the caller's context, so no activity is kept alive
     * by this static field.
     */
    static Context sContext;

    /**
     * Default until init replaces it with the BEnvironment user 0 directory; backupUserAppCache
     * copies from this path plus the package directory name.
     */
    public static String USER_PKG_CACHE_PATH = "/data/data/fun.torbevan.helper/blackbox/data/user/0";

    /**
     * Default until init replaces it with the BEnvironment app root directory.
     */
    public static String APP_DATA_PATH = "/data/data/fun.torbevan.helper/blackbox/data/app";

    /**
     * A suffix appended to a storage root, for example "/mnt/usb" gives "/mnt/usb/torbevan/apks/".
     */
    public static final String USB_APK_PATH = "/torbevan/apks/";

    /**
     * A suffix appended to a storage root, followed by the package name, to hold each app's
     * backed-up user data.
     */
    public static final String USB_DATA_PATH = "/torbevan/datas/";

    public static final String USB_PACKAGE_CACHE_PATH = "/torbevan/cache.json";

    public static void init(Context context) {
        // The context is stored before the version check, so it is set even when the paths keep
        // their defaults.
        sContext = context.getApplicationContext();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger.e("BlackBox Only supports Android 5.0 and above!");
            return;
        }

        USER_PKG_CACHE_PATH = BEnvironment.getUserDir(0).getAbsolutePath();
        APP_DATA_PATH = BEnvironment.getAppRootDir().getAbsolutePath();

        Logger.e("init : user cache path = " + USER_PKG_CACHE_PATH);
        Logger.e("init : app data path = " + APP_DATA_PATH);
    }

    /**
     * Returns the path of the last storage device that has a path containing neither
     * "/storage/emulated" nor "/dev/null". Returns null when the device list is null or no device
     * passes that filter.
     */
    public static String ensureUsbPath() {

        List<StorageDevice> devices = FileStorageUtil.Holder.Instance.getDevices();
        if (devices != null) {
            List<StorageDevice> usbList = new ArrayList<>();
            for (StorageDevice device : devices) {
                String path = device.getPath();
                if (path != null && !path.contains("/storage/emulated") && !path.contains("/dev/null")) {
                    usbList.add(device);
                }
            }
            if (usbList.isEmpty()) {
                return null;
            } else {
                // The last match wins, for example from [/storage/emulated/0, /mnt/usb/A,
                // /mnt/usb/B] this returns /mnt/usb/B, so the choice depends on the order
                // getDevices returns.
                StorageDevice usb = usbList.get(usbList.size() - 1);
                return usb.getPath();
            }
        }
        return null;
    }

    public static String ensureCloudPath() {
        File rootDir = VPathUtils.getTypeRootDir(3);
        return rootDir.getPath();
    }

    /**
     * 备份 应用缓存数据
     */
    public static void backupUserAppCache(String packageName, String localCacheFile, String usbPath) {
        // Nothing happens unless localCacheFile is a non-empty directory whose name equals
        // packageName; when usbPath is empty the local data is deleted without any backup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger.e("BlackBox Only supports Android 5.0 and above!");
            return;
        }
        try {
            File localFile = new File(localCacheFile);
            String dirName = localFile.getName();
            Logger.e("checkLocal : file.name = " + dirName);

            if (!packageName.equals(dirName) || !localFile.isDirectory()) {
                return;
            }

            if (localFile.listFiles() == null || localFile.listFiles().length <= 0) {
                return;
            }

            if (TextUtils.isEmpty(usbPath)) {
                boolean result = PackageUtil.deleteFolder(localFile);
                Logger.e("checkLocal : 未检测到U盘插入，直接删除本地数据, 删除结果：" + (result ? "成功" : "失败"));
                return;
            }

            String separator = File.separator;

            // For usbPath "/mnt/usb" and directory "com.a" this gives
            // "/mnt/usb/torbevan/datas/com.a/".
            String pkgCachePath = usbPath + USB_DATA_PATH + dirName + separator;

            File usbCacheFile = new File(pkgCachePath);
            // Removing the old USB copy first means the new copy replaces it instead of merging
            // with stale files.
            if (usbCacheFile.exists()) {
                boolean result = PackageUtil.deleteFolder(usbCacheFile);
                Logger.e("checkLocal : 需要覆盖U盘缓存的用户数据，先删除 : " + (result? "成功" : "失败"));
            }

            long startTime = System.currentTimeMillis();
            if (PackageUtil.isDirectoryEmpty(localFile)) {
                Logger.e("checkLocal : 文件夹为空，直接删除：" + localFile.getAbsolutePath());
                PackageUtil.deleteFolder(localFile);
            } else {
                // The copy source is built from USER_PKG_CACHE_PATH and the directory name, not
                // from localCacheFile, so the two match only when localCacheFile lies under that
                // path.
                boolean result = PackageUtil.copyFolder(USER_PKG_CACHE_PATH + separator + dirName, pkgCachePath);
                // Integer division truncates, so 1999 ms is logged as 1 second.
                Logger.e("checkLocal : name = " + dirName + " | copyResult = " + result + " | 耗时 ：" + (System.currentTimeMillis() - startTime) / 1000 + " 秒");

                // Local data is deleted only after a successful copy. If the copy fails, the local
                // data stays, but the earlier USB copy has already been removed.
                if (result) {
                    boolean delResult = PackageUtil.deleteFolder(localFile);
                    Logger.e("checkLocal : 备份成功，删除本地缓存的用户数据：" + localFile.getName() + " | delResult = " + delResult);
                }
            }

        } catch (Exception e) {
            Logger.e("backupUserAppCache : " + e.getLocalizedMessage());
        }

    }

    /**
     * 备份 apk 文件
     */
    public static boolean backupApk2Usb(String packageName, String srcPath, String usbPath) {
       // Returns true only when a copy was made and PackageUtil reported success; it returns false
       // for empty paths, a missing source, a matching APK already on the USB, or any exception.
       try {
           Logger.e("backupApk2Usb : packageName = " + packageName + " | apkPath = " + srcPath + " | usbPath = " + usbPath);

           if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(usbPath)) {
               Logger.e("backupApk2Usb : 路径有问题，跳过备份");
               return false;
           }

           File srcFile = new File(srcPath);
           if (!srcFile.exists()) {
               return false;
           }

           String backupPath = usbPath + USB_APK_PATH;
           // There is one file per package, for example "/mnt/usb/torbevan/apks/com.a.apk", so a
           // different version of the same package replaces the earlier one.
           File backupFile = new File(backupPath, packageName + ".apk");

           Logger.e("backupApk2Usb : apk 备份的路径 : " + backupFile.getAbsolutePath());

           if (!backupFile.getParentFile().exists()) {
               backupFile.getParentFile().mkdirs();
           }

           // An existing file is skipped only if both package infos can be read and show the same
           // package and versionCode; a different version, unreadable info or a lookup exception
           // leads to delete and recopy.
           if (backupFile.exists()) {
               try {
                   PackageInfo apkInfo = PackageUtil.getPackageInfoByPath(sContext.getPackageManager(), backupFile.getAbsolutePath());
                   PackageInfo srcInfo = PackageUtil.getPackageInfoByPath(sContext.getPackageManager(), srcPath);

                   if (apkInfo != null && srcInfo != null &&
                           apkInfo.versionCode == srcInfo.versionCode &&
                           apkInfo.packageName.equals(srcInfo.packageName)) {
                       Logger.e("backupApk2Usb : U盘已存在相同 apk ，跳过备份");
                       return false;
                   }
               } catch (Exception e) {
                   Logger.e("backupApk2Usb : getPackageInfoByPath ：error - " + e.getLocalizedMessage());
               }

               Logger.e("backupApk2Usb : 删除U盘中的旧 apk ，重新备份");
               backupFile.delete();
           }

           boolean result = PackageUtil.copyFile(srcFile, backupFile.getAbsolutePath());

           Logger.e("backupApk2Usb : 备份APK结果 ： " + result);

           return result;
       }catch (Exception e){
           Logger.e("backupApk2Usb error : "+ e.getLocalizedMessage());
       }
        return false;
    }


    /**
     * 恢复 用户数据
     */
    public static void recoveryUserAppCache(String packageName, String usbPath) {
        // Restores only when the local data directory is missing or empty, so existing local data
        // is never overwritten by the USB copy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger.e("BlackBox Only supports Android 5.0 and above!");
            return;
        }
        try {
            Logger.e("recoveryUserAppCache -- packageName = " + packageName + " | usbPath = " + usbPath);
            long startTime = System.currentTimeMillis();

            // The USB source is usbPath/torbevan/datas/<packageName>.
            File usbCacheDir = new File(usbPath + USB_DATA_PATH, packageName);
            File localCacheDir = VPathUtils.getAppDataDir(packageName);

            boolean exists = usbCacheDir.exists();
            boolean localExists = localCacheDir.exists();
            boolean isEmpty = PackageUtil.isDirectoryEmpty(localCacheDir);
            Logger.e("recoveryUserAppCache -- usbCacheDir path = " + usbCacheDir.getAbsolutePath() + "\n" + " localCache = " + localCacheDir.getAbsolutePath());

            Logger.e("recoveryUserAppCache -- usbCacheDir exists = " + exists);
            Logger.e("recoveryUserAppCache -- localCacheDir exists = " + localExists + " | isEmpty = " + isEmpty);

            // All of these checks must hold for the local data to count as present and the restore
            // to be skipped.
            if (!isEmpty && localExists && localCacheDir.listFiles() != null && localCacheDir.listFiles().length > 0) {
                Logger.e("recoveryUserAppCache -- 本地存在缓存，跳过本次拷贝");
                return;
            }

            // The USB directory must exist and contain at least one entry; otherwise nothing is
            // copied and local state is unchanged.
            if (exists && usbCacheDir.listFiles() != null && usbCacheDir.listFiles().length > 0) {
                Logger.e("recoveryUserAppCache -- 开始拷贝Usb的用户缓存数据");

                // Clears whatever remains locally so the copy starts from an empty target.
                PackageUtil.deleteFolder(localCacheDir);

                boolean result = PackageUtil.copyFolder(usbCacheDir.getAbsolutePath(), localCacheDir.getAbsolutePath());
                Logger.e("recoveryUserAppCache -- 用户数据恢复结果：" + result + " | 耗时 ：" + (System.currentTimeMillis() - startTime) / 1000 + " s");
            }
        } catch (Exception e) {
            Logger.e("recoveryUserAppCache : error - " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns 1, 2 or 3. Free space of 500 MiB or less gives 1. Otherwise the free share of total
     * memory decides: up to 20% gives 1, up to 70% gives 2, above that 3, and any exception keeps
     * 3. For example, 2 GiB free of 8 GiB is 25%, which gives 2.
     */
    public static int calculateMaxCacheSize() {
        int maxCacheSize = 3;
        try {
            long total = PackageUtil.getTotalInternalMemorySize();
            long available = PackageUtil.getAvailableInternalMemorySize();
            Logger.e("calculateMaxCacheSize ：available = " + (available / 1024 / 1024) + " Mb");
            // 1024 * 1024 * 500 is 524,288,000, which fits in an int, and it is widened to long
            // for the comparison.
            if (available <= 1024 * 1024 * 500) {
                Logger.e("calculateMaxCacheSize ：available < 500M , maxCacheSize = 1");
                return 1;
            }
            double percent = ((double) available / total) * 100;
            Logger.e("calculateMaxCacheSize ：percent = " + percent + " %");
            if (percent <= 20) {
                maxCacheSize = 1;
            } else if (percent > 20 && percent <= 70) {
                maxCacheSize = 2;
            }
        } catch (Exception e) {
            // keep the default size
        }
        return maxCacheSize;
    }


    /**
     * 写入文件
     */
    public static void writeFile(String json, String filePath) {
        // The whole JSON content goes to the log before writing.
        Logger.e("writeFile : json = " + json + "\n" + " FilePath = " + filePath);
        try {
            File saveFile = new File(filePath);
            if(!saveFile.getParentFile().exists()){
                saveFile.getParentFile().mkdirs();
            }

            // Deleting and recreating the file makes the new content replace, not extend, the old.
            if (saveFile.exists()) {
                saveFile.delete();
            }
            saveFile.createNewFile();

            // FileWriter uses the default charset, which on Android is UTF-8, the same encoding
            // readerFile decodes with.
            FileWriter fileWriter = new FileWriter(saveFile, false);
            // Closing the BufferedWriter flushes it and closes the FileWriter beneath it.
            try (BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
                bufferedWriter.write(json);
            }
            Logger.e("writeFile : success");
        } catch (IOException exception) {
            exception.printStackTrace();
            // Failures are only logged; the method returns nothing, so callers cannot tell whether
            // the write happened.
            Logger.e("writeFile : error");
        }
    }

    /**
     * 读取文件
     */
    public static String readerFile(String sdCacheFilePath) {
        // Returns null for a missing file or any IOException; otherwise returns the whole content
        // decoded as UTF-8.
        File file;
        StringBuilder sb;
        Logger.e("readerFile : sdCacheFilePath = " + sdCacheFilePath);
        try {
            file = new File(sdCacheFilePath);

            if (!file.exists()) {
                return null;
            }
            sb = new StringBuilder();
            try (FileReader fr = new FileReader(file);
                 InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "Utf-8")) {
                int ch;
                // Reads one UTF-16 unit at a time, so characters outside the basic plane arrive as
                // surrogate pairs and are rebuilt correctly in the builder.
                while ((ch = inputStreamReader.read()) != -1) {
                    sb.append((char) ch);
                }
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            return null;
        }
        return sb.toString();
    }
}
