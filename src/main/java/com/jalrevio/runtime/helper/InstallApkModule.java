/*
 * Exposes package, file and storage operations to the script runtime. Each one answers through an
 * EsPromise, and install or uninstall outcomes are also sent as a native event. init stores the
 * Context and registers one BroadcastReceiver under two filters; destroy unregisters it and clears
 * the Context, so methods that check the Context return a fallback value outside that window. Slow
 * work such as icon encoding, copying and write checks runs through ThreadUtils.executeByIo, and
 * each callback of those tasks resolves the promise, with null or false on cancel or failure. The
 * other methods finish on the calling thread.
 */
package com.jalrevio.runtime.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.jalrevio.runtime.helper.download.utils.Logger;
import com.jalrevio.runtime.helper.install.AppUtil;
import com.jalrevio.runtime.helper.install.InstalledAppInfo;
import com.jalrevio.runtime.helper.install.LocalApp;
import com.jalrevio.runtime.helper.install.PackageUtil;
import com.jalrevio.runtime.helper.usb.UsbFilesUtil;
import com.google.gson.Gson;
import com.sunrain.toolkit.utils.ThreadUtils;

import eskit.sdk.support.EsPromise;
import eskit.sdk.support.IEsInfo;
import eskit.sdk.support.args.EsMap;
import eskit.sdk.support.core.EsProxy;
import eskit.sdk.support.module.IEsModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstallApkModule implements IEsModule, IEsInfo {

    private static final String TAG = "InstallApkModule";
    /**
     * Set by init and cleared by destroy; the null checks in several methods depend on this
     * window.
     */
    private Context                context;
    /**
     * Created in registerReceiver and shared by both filters, so the single unregisterReceiver
     * call in destroy removes it from both.
     */
    private BroadcastReceiver      apkInstallReceiver;
    public static final long DATA_FREE_SIZE = 2;//data分区剩余内存大小

    /**
     * Names of the native events this module sends; toString gives the name passed to
     * sendNativeEventTraceable.
     */
    public enum Events {
        EVENT_ON_INSTALL("EVENT_ON_INSTALL");

        private final String mName;

        Events(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    @Override
    public void init(Context context) {
        this.context = context;
        // Registration uses the Context that was just stored, so it must come after the
        // assignment.
        registerReceiver();
    }

    @Override
    public void destroy() {
        // The guard keeps a second destroy, or a destroy without init, from unregistering again.
        if (apkInstallReceiver != null) {
            context.unregisterReceiver(apkInstallReceiver);
            apkInstallReceiver = null;
        }
        context = null;
    }

    @Override
    public void getEsInfo(EsPromise promise) {
        EsMap map = new EsMap();
        // Catching Throwable lets the promise still resolve with whatever fields were pushed
        // before the failure.
        try {
            map.pushInt("version", EsProxy.get().getSdkVersionCode());
            map.pushDouble("eskit_ver_code", EsProxy.get().getEsKitVersionCode());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        promise.resolve(map);
    }

    /**
     * Resolves a fixed model string that does not depend on the device.
     */
    public void getAppStoreModel(EsPromise promise) {
        promise.resolve("HSHELP-CH-TV");
    }

    public void getAppVersionCode(String pkgName, EsPromise promise) {
        // Resolves -1 before init, after destroy, or when the name is empty.
        if (context == null || TextUtils.isEmpty(pkgName)) {
            if (promise != null) {
                promise.resolve(-1);
            }
            return;
        }
        int versionCode = PackageUtil.getVersionCode(context, pkgName);
        if (promise != null) {
            promise.resolve(versionCode);
        }
    }

    private void registerReceiver() {
        apkInstallReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stays -1 for any action not matched below, and the event is still sent with that
                // value.
                int status = -1;
                String action = intent.getAction();
                String pkgName;
                // System package broadcasts carry the package in the data URI; for example
                // package:com.example.app gives com.example.app as the scheme-specific part.
                if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    pkgName = intent.getData().getSchemeSpecificPart();
                } else {
                    pkgName = intent.getStringExtra("packageName");
                }
                Logger.d(TAG, "onReceive: ");
                Logger.d(TAG, "onReceive: pkgName = " + pkgName);
                Logger.d(TAG, "onReceive: action = " + action);
                // Logging runs first, but an intent with no action sends no event.
                if (TextUtils.isEmpty(action)) {
                    return;
                }

                // Result codes are 1 for install success, 2 for install failure, 3 for uninstall
                // success and 4 for uninstall failure; the system and helper success actions map
                // to the same code.
                if (action.equals("tv.huan.tvhelper.intent.action.PACKAGE_ADDED") || action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                    Logger.d(TAG, "onReceive: install success !");
                    status = 1;
                } else if (action.equals("tv.huan.tvhelper.intent.action.PACKAGE_ADDED.FAIL")) {
                    Logger.d(TAG, "onReceive: install failed !");
                    status = 2;
                } else if (action.equals("tv.huan.tvhelper.intent.action.PACKAGE_REMOVED") || action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    Logger.d(TAG, "onReceive: unInstall success !");
                    status = 3;
                } else if (action.equals("tv.huan.tvhelper.intent.action.PACKAGE_REMOVED.FAIL")) {
                    Logger.d(TAG, "onReceive: unInstall failed !");
                    status = 4;
                }

                // Both broadcast sources produce the same payload, pkgName plus result, under one
                // event name.
                EsMap map = new EsMap();
                map.pushString("pkgName", pkgName);
                map.pushInt("result", status);
                EsProxy.get().sendNativeEventTraceable(InstallApkModule.this, Events.EVENT_ON_INSTALL.toString(), map);
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Once a data scheme is set, this filter matches only intents whose data uses the package
        // scheme, so intents without data need the second filter.
        filter.addDataScheme("package");
        registerReceiver(filter);
        // The tvhelper broadcasts carry the package in the extra "packageName", with no data.
        IntentFilter helperFilter = new IntentFilter();
        helperFilter.addAction("tv.huan.tvhelper.intent.action.PACKAGE_ADDED");
        helperFilter.addAction("tv.huan.tvhelper.intent.action.PACKAGE_ADDED.FAIL");
        helperFilter.addAction("tv.huan.tvhelper.intent.action.PACKAGE_REMOVED");
        helperFilter.addAction("tv.huan.tvhelper.intent.action.PACKAGE_REMOVED.FAIL");
        registerReceiver(helperFilter);
    }

    /**
     * Shared by both filters so the API-level branch is written once. The RECEIVER_EXPORTED flag
     * exists only from API 33 and lets broadcasts sent by other apps reach the receiver.
     */
    private void registerReceiver(IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(apkInstallReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(apkInstallReceiver, filter);
        }
    }

    /**
     * 根据包名获取本地应用icon，通过promise返回icon的base64
     */
    public void getLocalAppIcon(final String packageName, final EsPromise promise) {
        Logger.d("-- getLocalAppIcon : packageName = " + packageName);
        // An empty name resolves null at once and starts no background work.
        if (TextUtils.isEmpty(packageName)) {
            if (promise != null) {
                promise.resolve(null);
            }
            return;
        }

        // Icon lookup and base64 encoding run on an IO thread; each callback resolves the promise,
        // with null unless encoding succeeded.
        ThreadUtils.executeByIo(
                new ThreadUtils.Task<String>() {

                    @Override
                    public String doInBackground() {
                        Drawable drawable = UsbFilesUtil.getApkIconByPkgName(context, packageName);
                        return UsbFilesUtil.drawable2Base64(drawable);
                    }

                    @Override
                    public void onSuccess(String path) {
                        Logger.d("-- onSuccess()");
                        if (promise != null) {
                            promise.resolve(path);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Logger.e("-- onCancel()");
                        if (promise != null) {
                            promise.resolve(null);
                        }
                    }

                    @Override
                    public void onFail(Throwable t) {
                        Logger.e(t.getMessage());
                        if (promise != null) {
                            promise.resolve(null);
                        }
                    }
                }
        );
    }

    /**
     * 根据apk路径获取应用icon，通过promise返回icon的base64
     */
    public void getLocalAppIconByPath(final String apkPath, final EsPromise promise) {
        Logger.d("-- getLocalAppIconByPath : apkPath = " + apkPath);
        if (TextUtils.isEmpty(apkPath)) {
            if (promise != null) {
                promise.resolve(null);
            }
            return;
        }

        // Same flow as getLocalAppIcon, except that the icon is read from an archive file rather
        // than an installed package.
        ThreadUtils.executeByIo(
                new ThreadUtils.Task<String>() {

                    @Override
                    public String doInBackground() {
                        Drawable drawable = UsbFilesUtil.getApkIconByPath(context, apkPath);
                        return UsbFilesUtil.drawable2Base64(drawable);
                    }

                    @Override
                    public void onSuccess(String path) {
                        Logger.d("-- onSuccess()");
                        if (promise != null) {
                            promise.resolve(path);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Logger.e("-- onCancel()");
                        if (promise != null) {
                            promise.resolve(null);
                        }
                    }

                    @Override
                    public void onFail(Throwable t) {
                        Logger.e(t.getMessage());
                        if (promise != null) {
                            promise.resolve(null);
                        }
                    }
                }
        );
    }

    public void runApp(final String pkgName, final EsPromise promise) {
        // Unlike most methods here, this one uses promise without a null check, so callers must
        // pass one.
        if (TextUtils.isEmpty(pkgName)) {
            Logger.d(TAG, "runApp : pkgName = null");
            promise.resolve(false);
            return;
        }
        if (context != null) {
            // Resolves the boolean returned by PackageUtil.runApp, and false when the module is
            // not initialised.
            boolean ret = PackageUtil.runApp(context, pkgName);
            promise.resolve(ret);
        } else {
            promise.resolve(false);
        }
    }

    public void isInstall(final String pkgName, final EsPromise promise) {
        if (TextUtils.isEmpty(pkgName)) {
            Logger.d(TAG, "isInstallApk: pkgName = null");
            promise.resolve(false);
            return;
        }
        if (context != null) {
            promise.resolve(PackageUtil.isInstalledApp(context, pkgName));
        } else {
            promise.resolve(false);
        }
    }

    public void getFilesDir(EsPromise promise) {
        // Requires init to have run, because context is used without a check.
        File filesDir = context.getFilesDir();
        String path = filesDir.getAbsolutePath();
        Logger.d(TAG, "getFilesDir : " + path);
        if (promise != null) {
            promise.resolve(path);
        }
    }

    public void getCacheDir(EsPromise promise) {
        File cacheDir = context.getCacheDir();
        String path = cacheDir.getAbsolutePath();
        Logger.d(TAG, "getCacheDir : " + path);
        if (promise != null) {
            promise.resolve(path);
        }
    }

    /**
     * 递归删除目录下的文件
     *
     * @param file
     */
    private void deleteDirectory(File file) {
        try {
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                if (null == files || files.length == 0) {
                    return;
                }
                for (File tempFile : files) {
                    if (tempFile.isFile()) {
                        boolean result = tempFile.delete();
                        Logger.d(TAG, "deleteDirectory: result = " + result);
                    } else if (tempFile.isDirectory()) {
                        deleteDirectory(tempFile);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
    * 根据路径删除指定目录下的文件
    *@param filePath  要删除的目录
    *目录存在时通过promise返回 true;否则返回false。
    */
    public void deleteDir(String filePath, EsPromise promise) {
        File file = new File(filePath);
        if(file.exists() && file.isDirectory()) {
            // Grants the owner read, write and execute on the top directory before walking it.
            PackageUtil.chmodPath("u+rwx", filePath);
            deleteDirectory(file);
            // True means the directory existed, not that every file was deleted; per-file results
            // are only logged.
            promise.resolve(true);
        }else {
            promise.resolve(false);
        }
    }

    public void getMd5(String filePath, EsPromise promise) {
        if (TextUtils.isEmpty(filePath)) {
            promise.resolve(null);
            return;
        }
        // Hashing runs on the calling thread, which stays blocked until PackageUtil.getFileMd5
        // returns.
        String md5 = PackageUtil.getFileMd5(filePath);
        promise.resolve(md5);
    }

    public void getApkInfoByPath(String filePath, EsPromise promise) {
        Logger.d("getApkInfoByPath -- filePath = " + filePath);
        if (context == null || TextUtils.isEmpty(filePath)) {
            promise.resolve(null);
            return;
        }
        PackageManager pm = context.getPackageManager();
        // Reads the archive without installing it; null means it could not be read as a package.
        PackageInfo packageInfo = PackageUtil.getPackageInfoByPath(pm, filePath);
        if (packageInfo == null) {
            Logger.d("getApkInfoByPath -- packageInfo = null");
            promise.resolve(null);
            return;
        }

        String packageName = packageInfo.packageName;
        int versionCode = packageInfo.versionCode;
        String versionName = packageInfo.versionName;

        ApplicationInfo info;
        String appLabel = "";
        try {
            // loadLabel reads resources through the ApplicationInfo source paths, so both are
            // pointed at filePath to let the label of an uninstalled archive resolve. On any
            // failure appLabel stays empty.
            info = packageInfo.applicationInfo;
            info.sourceDir = filePath;
            info.publicSourceDir = filePath;
            appLabel = info.loadLabel(pm).toString();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }

        Logger.d("getApkInfoByPath ApkInfo : packageName = " + packageName + "\n versionCode = " + versionCode + "\n versionName = " + versionName + "\n apkLabel = " + appLabel);
        EsMap map = new EsMap();
        map.pushString("packageName", packageName);
        map.pushInt("versionCode", versionCode);
        map.pushString("versionName", versionName);
        map.pushString("apkLabel", appLabel);
        promise.resolve(map);

    }

    public void installApkByPath(String filePath, String pkgName, EsPromise promise) {
        // PackageUtil.appInstall takes pkgName before filePath, the reverse of this method's
        // parameter order.
        boolean result = PackageUtil.appInstall(context, pkgName, filePath, 2);
        if (promise != null) {
            promise.resolve(result);
        }
    }

    /**
     * Has no promise; the script learns the outcome only through EVENT_ON_INSTALL with result 3 or
     * 4, if the uninstall produces a matching broadcast.
     */
    public void uninstallApk(final String pkgName) {
        PackageUtil.appUninstall(context, pkgName);
    }

    /**
    * 检查是否有写的权限
    * @param filePath ，如：/storage/emulated/0  或者 data/data/包名
    */
    public void checkFileWritePermission(String filePath, EsPromise promise) {
        // The check runs on an IO thread; cancel or failure resolves false, the same answer as
        // having no permission.
        ThreadUtils.executeByIo(new ThreadUtils.Task<Boolean>() {

            @Override
            public Boolean doInBackground() {
                return PackageUtil.checkFileWritePermission(filePath);
            }

            @Override
            public void onSuccess(Boolean result) {
                if (promise != null) {
                    promise.resolve(result);
                }
            }

            @Override
            public void onCancel() {
                if (promise != null) {
                    promise.resolve(false);
                }
            }

            @Override
            public void onFail(Throwable t) {
                if (promise != null) {
                    promise.resolve(false);
                }
            }
        });
    }

    /**
    * 复制单个文件到指定目录
    *copyPathDir：目标目录路径
    */
    public void copyFileToLocal(String filePath, String copyPathDir, EsPromise promise) {
        Logger.e("start copyFileToLocal !");
        // Argument and existence checks run on the calling thread, so obvious failures resolve
        // false without scheduling a task.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(copyPathDir)) {
            Logger.e("filePath = " + filePath + " | copyPathDir = " + copyPathDir);
            if (promise != null) {
                promise.resolve(false);
            }
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Logger.e(filePath + " --- source file is not exists()");
            if (promise != null) {
                promise.resolve(false);
            }
            return;
        }
        ThreadUtils.executeByIo(new ThreadUtils.Task<Boolean>() {

            @Override
            public Boolean doInBackground() {
                Logger.d("copyFileToLocal -- doInBackground()");
                // file is captured from the enclosing method, and the copy goes into the directory
                // copyPathDir.
                return PackageUtil.copyFile(file, copyPathDir);
            }

            @Override
            public void onSuccess(Boolean result) {
                Logger.d("copyFileToLocal -- onSuccess : " + result);
                if (promise != null) {
                    promise.resolve(result);
                }
            }

            @Override
            public void onCancel() {
                Logger.d("copyFileToLocal -- onCancel()");
                if (promise != null) {
                    promise.resolve(false);
                }
            }

            @Override
            public void onFail(Throwable t) {
                Logger.d("copyFileToLocal -- onFail : " + t.getMessage());
                if (promise != null) {
                    promise.resolve(false);
                }
            }
        });
    }

    public void checkIsLowMemory(EsPromise promise) {
        // Passes 0 as the extra required size; checkIsLowMemoryNew runs the same check with an
        // amount the caller supplies.
        boolean result = PackageUtil.isInternalMemoryLow(context, 0,  2);
        Logger.d(TAG, "checkIsLowMemory == result = " + result);
        promise.resolve(result);
    }

    public void checkIsLowMemoryNew(long dataSize, EsPromise promise) {
        // dataSize is multiplied by 1024 before the check; for example 50 becomes 51200.
        boolean result = PackageUtil.isInternalMemoryLow(context, dataSize*1024,  2);
        Logger.d(TAG, "checkIsLowMemoryNew == result = " + result);
        promise.resolve(result);
    }

    /**
    * 删除单个文件
    * @param filePath
    */
    public void deleteFile(String filePath, EsPromise promise) {
        if (TextUtils.isEmpty(filePath)) {
            promise.resolve(false);
            return;
        }
        File file = new File(filePath);
        // File.delete removes a directory only when it is empty, so a non-empty directory resolves
        // false.
        if (file.exists()) {
            boolean result = file.delete();
            promise.resolve(result);
        } else {
            promise.resolve(false);
        }
    }

    /**
    * 复制整个文件夹内容
    * @param fromPath
    * @param toPath
    */
    public void copyFolder(String fromPath, String toPath, EsPromise promise) {
        Logger.d("copyFolder -- fromPath = " + fromPath + " | toPath = " + toPath);
        if (TextUtils.isEmpty(fromPath) || TextUtils.isEmpty(toPath)) {
            if (promise != null) {
                promise.resolve(false);
            }
            return;
        }

        // The whole copy runs on an IO thread and resolves whatever PackageUtil.copyFolder
        // returns; cancel or failure resolves false.
        ThreadUtils.executeByIo(new ThreadUtils.Task<Boolean>() {

            @Override
            public Boolean doInBackground() {
                return PackageUtil.copyFolder(fromPath, toPath);
            }

            @Override
            public void onSuccess(Boolean result) {
                if (promise != null) {
                    promise.resolve(result);
                }
            }

            @Override
            public void onCancel() {
                Logger.e("copyFolder -- onCancel()");
                if (promise != null) {
                    promise.resolve(false);
                }
            }

            @Override
            public void onFail(Throwable t) {
                Logger.e("copyFolder -- onFail() : " + t.getLocalizedMessage());
                if (promise != null) {
                    promise.resolve(false);
                }
            }
        });
    }

    /**
     * 删除文件夹
     *
     * @param dirPath
     * @param promise
     */
    public void deleteFolder(String dirPath, EsPromise promise) {
        Logger.d("deleteFolder -- dirPath = " + dirPath);
        if (TextUtils.isEmpty(dirPath)) {
            if (promise != null) {
                promise.resolve(false);
            }
            return;
        }
        File file = new File(dirPath);
        // Unlike deleteDir, this resolves the result of PackageUtil.deleteFolder itself; a missing
        // path resolves false.
        if (file.exists()) {
            boolean result = PackageUtil.deleteFolder(file);
            if (promise != null) {
                promise.resolve(result);
            }
        } else {
            if (promise != null) {
                promise.resolve(false);
            }
        }
    }

    /**
     * 获取app自更新渠道
     *
     * @param promise
     */
    public void getSelfUpdateChannel(EsPromise promise) {
        // Both keys carry the same fixed value on every device.
        EsMap map = new EsMap();
        map.pushString("channelCode", "XIAOMI");
        map.pushString("channelCode2", "XIAOMI");
        promise.resolve(map);
    }

    /**
     * 获取指定包名的应用大小
     *
     * @param pkgName
     */
    public void getAppSize(String pkgName, EsPromise promise) {
        // AppUtil.getPackageSize receives appInfo with only the package name set, and the size is
        // then read back from it.
        InstalledAppInfo appInfo = new InstalledAppInfo();
        appInfo.setPackageName(pkgName);
        AppUtil.getPackageSize(context, appInfo);
        if (promise != null) {
            promise.resolve(appInfo.getPackageSize());
        }
    }

    /**
     * 获取本地apk列表
     * @param isSystem
     * @param isGetSize
     */
    public void getLocalInstalledApps(boolean isSystem, boolean isGetSize, EsPromise promise) {
        // Runs on the calling thread; the size and system flags are passed on to
        // PackageUtil.getAllAppsLauncher.
        List<PackageInfo> packageInfoList = PackageUtil.getAllAppsLauncher(context, isGetSize, isSystem, false);
        PackageManager localPackageManager = context.getPackageManager();

        List<LocalApp> results = new ArrayList<>();
        for (PackageInfo packageInfo : packageInfoList) {
            try {
                // Both PackageManager lookups discard their results, but they throw
                // NameNotFoundException for a package that is no longer installed, and the catch
                // then skips that entry.
                localPackageManager.getApplicationInfo(packageInfo.packageName, 0);
                String packageName = packageInfo.packageName;
                int versionCode = packageInfo.versionCode;
                String versionName = packageInfo.versionName;
                localPackageManager.getApplicationIcon(packageName);
                String installSite = packageInfo.applicationInfo.publicSourceDir;
                File fileSite = new File(installSite);
                // The size is the length of the installed archive file; it stays 0 when
                // publicSourceDir is empty or the file is missing.
                long packageSize = 0;
                if (!TextUtils.isEmpty(installSite) && fileSite.exists()) {
                    packageSize = fileSite.length();
                }
                String apkName = PackageUtil.getPkgLabel(context, packageName);
                results.add(new LocalApp(packageName, versionName, versionCode, packageSize, apkName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        Logger.d(TAG, "results.size() = : " + results.size());
        // An empty list resolves null, not an empty JSON array.
        if (results.isEmpty()) {
            promise.resolve(null);
            return;
        }
        // The list is sent as one JSON string under e_localApp, with the LocalApp fields
        // serialised by Gson.
        Gson gson = new Gson();
        String localAppJson = gson.toJson(results);
        Logger.d(TAG, "local_apps : [ " + localAppJson + " ]");
        EsMap esMap = new EsMap();
        esMap.pushString("e_localApp", localAppJson);
        promise.resolve(esMap);
    }
}
