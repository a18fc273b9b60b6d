package tv.huan.cloud.inf;

import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import tv.huan.cloud.entity.AppOpenResult;
import tv.huan.cloud.entity.HPackageInfo;
import tv.huan.cloud.entity.LocalVirtualCache;
import tv.huan.plugin.loader.entity.InstallApkResult;

/**
 * Operations on apps run in the virtual environment, keyed by an int app type. In
 * VirtualOperationUtils, reporting, cache cleaning and backup look up the IStrategy for that type
 * in getStrategies(). They quietly do nothing when the map is null or has no entry for the type.
 */
public interface IVirtualOperation {

    /**
     * 获取所有应用
     */
     List<HPackageInfo> getInstallApps(int type, boolean isDifferentFile);

    /**
     * 安装Apk
     *
     * @param appIcon     : 应用图标
     * @param appBanner   : 应用Banner
     */
     InstallApkResult install(String apkPath, int type, String appIcon, String appBanner);

    /**
     * 卸载APK
     */
     boolean uninstall(String packageName, int type);

    /**
     * 启动应用
     *
     * @param packageName  : 包名
     * @param type         : 应用类型
     * @param listener     : 进度监听
     */
     AppOpenResult openApp(String packageName, int type, Intent launchIntent, IProgressListener listener);

    /**
     * 清除虚拟应用数据
     *
     * @param type 应用类型
     */
     boolean clearVirtualByType(int type, boolean backUp);

    /**
     * 检查应用的虚拟运行环境是否完整
     */
     boolean enableVirtualComplete(String packageName);

    /**
     * 获取virtual被安装应用的缓存集合
     */
     List<LocalVirtualCache> getCachedApps();

    /**
     * 备份并移除缓存队列中的所有应用数据
     */
     void backupPopApkUserData(List<LocalVirtualCache> removeList);

    /**
     * 上报安装、打开信息到接入方
     *
     * @param type         : 应用类型
     * @param state        : 操作状态
     */
     void report(int type, String packageName, String appName, String versionName, int state);

    /**
     * 获取各应用类型对应的策略
     */
     HashMap<Integer, IStrategy> getStrategies();

    /**
     * 清理此类型APK
     */
     void cleanCache(int type);

    /**
     * 处理本地应用缓存与线上应用列表不一致的问题
     */
     void dealDifference(List<HPackageInfo> localList, int type);

}
