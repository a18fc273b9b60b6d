/*
 * Static helpers that carry out IVirtualOperation behaviour against the operation passed in.
 * Backup, cache cleaning and reporting look up the IStrategy for an app type in
 * inter.getStrategies() and hand the work to it. Reconciling cached apps with a package list
 * uninstalls through ApkLoader and drops the entries through VControlUtils.removeCacheApp. The
 * runtime check combines ApkLoader's installed flag with the state of the app's directory from
 * VPathUtils. getStrategies() is called again at each step, so every call is expected to return
 * the same map.
 */
package tv.huan.cloud.inf;

import java.io.File;
import java.util.List;

import tv.huan.cloud.VirtualControl;
import tv.huan.cloud.entity.HPackageInfo;
import tv.huan.cloud.entity.LocalVirtualCache;
import tv.huan.cloud.impl.VControlUtils;
import tv.huan.cloud.impl.VPathUtils;
import tv.huan.cloud.utils.ConvertUtils;
import tv.huan.cloud.utils.LogUtils;
import tv.huan.cloud.utils.PackageUtils;
import tv.huan.plugin.loader.ApkLoader;

public final class VirtualOperationUtils {

    /**
     * Backs up each listed app's data directory, then deletes it. The delete runs even when the
     * type has no strategy, so the data is lost in that case; a failed backup keeps the data.
     */
    public static void backupAndRemoveUserData(IVirtualOperation inter, List<LocalVirtualCache> removeList) {
        // A null or empty list returns before anything is logged or looked up.
        if (removeList == null || removeList.isEmpty()) {
            return;
        }

        LogUtils.e("backupPopApkUserData -- 备份移除缓存队列的应用数据到指定路径 -- ");

        // A null or empty strategy map ends the method at once, so nothing is backed up, reported
        // or deleted for any app in the list.
        if (inter.getStrategies() == null || inter.getStrategies().isEmpty()) {
            return;
        }

        for (LocalVirtualCache cache : removeList) {

            // The int type is boxed to an Integer key. A type with no entry gives null, which
            // leads to a delete with no backup and no report.
            IStrategy strategy = inter.getStrategies().get(cache.getType());
            boolean backupResult = false;

            File appDataDir = VPathUtils.getAppDataDir(cache.getPackageName());

            // When the app has no data directory it is skipped entirely, and no backup result is
            // reported.
            if (appDataDir.exists()) {
                if (strategy != null) {
                    LogUtils.e("backupPopApkUserData -- " + "执行备份，备份后删除");
                    backupResult = strategy.backupUserData(cache.getPackageName(), appDataDir.getAbsolutePath());
                    //上报备份结果：5 成功，6 失败
                    inter.report(cache.getType(), cache.getPackageName(), cache.getAppName(), cache.getVersionName(), backupResult ? 5 : 6);
                }
                if (strategy == null || backupResult) {
                    PackageUtils.deleteFolder(appDataDir);
                }
            }

        }
    }


    /**
     * Passes the whole cached-app list, of every type, together with the type to that type's
     * strategy. A null map or a missing strategy makes this a no-op.
     */
    public static void cleanCache(IVirtualOperation inter, int type) {
        if (inter.getStrategies() == null) {
            return;
        }
        IStrategy strategy = inter.getStrategies().get(type);
        if (strategy != null) strategy.cleanCache(inter.getCachedApps(), type);
    }


    public static void dealDifference(IVirtualOperation inter, List<HPackageInfo> localList, int type) {
        LogUtils.e("dealDifference -- type = " + type);
        try {
            // ConvertUtils.filterNotWithDo is given isTypeDifferent as the filter and recoverCache
            // as the action. Any exception is logged and swallowed, so apps already uninstalled
            // before the failure stay uninstalled.
            ConvertUtils.filterNotWithDo(inter.getCachedApps(),
                    cache -> isTypeDifferent(type, cache),
                    cache -> recoverCache(localList, type, cache));
        } catch (Exception e) {
            LogUtils.e("dealDifference -- error : " + e.getLocalizedMessage());
        }
    }


    /**
     * Returns true only when ApkLoader reports the package installed, its app directory exists,
     * PackageUtils finds it non-empty, and listFiles returns at least one entry.
     */
    public static boolean checkRuntimeComplete(IVirtualOperation inter, String packageName) {

        boolean isInstalled = ApkLoader.getInstance().checkAppInstalled(packageName);
        LogUtils.e("openApp :: virtual 检查app运行环境是否完整：" + isInstalled);

        //检查 app 解压目录
        File appDir = VPathUtils.getAppDir(packageName);
        boolean isDirEmpty = PackageUtils.isDirectoryEmpty(appDir);
        // Because of short-circuiting, an uninstalled app yields false before the directory is
        // listed. listFiles returns null for a non-directory or an I/O error, and that counts as
        // false.
        boolean hasLibs = (isInstalled && appDir.exists()) && (!isDirEmpty) && (appDir.listFiles() != null && appDir.listFiles().length > 0);
        LogUtils.e("openApp ：检查 appDir 解压目录是否存在: hasLibs = " + hasLibs);

        return hasLibs;
    }


    /**
     * The device id comes from the VirtualControl holder's config. When the strategy map, the
     * type's strategy or that config is null, the report is dropped without any log.
     */
    public static void reportAction(IVirtualOperation inter, int type, String packageName, String appName, String versionName, int state) {
        if (inter.getStrategies() == null) {
            return;
        }
        IStrategy strategy = inter.getStrategies().get(type);
        if (strategy == null) {
            return;
        }
        if (VirtualControl.getHolder().getConfig() == null) {
            return;
        }
        strategy.reportAction(VirtualControl.getHolder().getConfig().getDeviceId(), type, packageName, appName, versionName, state);
    }

    /**
     * 应用类型是否不一致
     */
    private static boolean isTypeDifferent(int type, LocalVirtualCache cache) {
        return cache.getType() != type;
    }


    /**
     * 处理本地应用列表，与线上应用列表不一致情况
     *
     * @param localList : 线上应用列表
     * @param type      : 应用类型
     * @param cache     : 要处理的应用缓存
     */
    private static void recoverCache(List<HPackageInfo> localList, int type, LocalVirtualCache cache) {
        if (localList != null) {
            // The probe carries the package name, the requested type and the cached version code,
            // and indexOf finds a match through HPackageInfo.equals.
            HPackageInfo temp = new HPackageInfo();
            temp.setPackageName(cache.getPackageName());
            temp.setType(type);
            temp.setVersionCode(cache.getVersionCode());
            boolean differ = true;
            int index = localList.indexOf(temp);
            if (index != -1) {
                //线上列表存在当前应用
                HPackageInfo oldApp = localList.get(index);
                // The entry is kept only when the matched entry's version code equals the cached
                // one. For example, cache 12 against list 13 leaves differ true, so the app is
                // uninstalled and removed.
                if (oldApp.getVersionCode() == cache.getVersionCode()) {
                    //版本号相等
                    differ = false;
                    LogUtils.e("recoveryCacheJson - " + cache.getPackageName() + " | 在本地的虚拟应用缓存与线上的一致，无需处理");
                }
            }
            if (differ) {
                LogUtils.e("recoveryCacheJson - " + cache.getPackageName() + " | 在本地的虚拟应用缓存与线上的不一致，直接卸载删除");
                // The uninstall result is only logged, and the cache entry is removed whether or
                // not the uninstall succeeded.
                boolean result = ApkLoader.getInstance().uninstallApp(cache.getPackageName());
                LogUtils.e("recoveryCacheJson - " + cache.getPackageName() + " | 卸载删除结果 : " + result);
                VControlUtils.removeCacheApp(cache.getPackageName(), cache.getType(), true);
            }
        } else {
            //没有线上应用列表，直接卸载删除
            LogUtils.e("recoveryCacheJson - " + cache.getPackageName() + " | 在本地的虚拟应用缓存与线上的不一致，直接卸载删除");
            // With no list to compare against, every cached app that reaches this point is
            // uninstalled and dropped from the cache.
            boolean result = ApkLoader.getInstance().uninstallApp(cache.getPackageName());
            LogUtils.e("recoveryCacheJson - " + cache.getPackageName() + " | 卸载删除结果 : " + result);
            VControlUtils.removeCacheApp(cache.getPackageName(), cache.getType(), true);
        }
    }

}
