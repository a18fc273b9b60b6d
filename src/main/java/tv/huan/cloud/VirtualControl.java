/*
 * Installs, opens, uninstalls and clears apps that run inside the ApkLoader virtual environment,
 * with each app kept under an integer type that selects an IStrategy from the config passed to
 * init. install and openApp follow one path: check the platform, config and strategy; let the
 * strategy recover the type's cache.json and read it; run ApkLoader; save cache.json locally and
 * hand it back through saveCacheJson; then push the app onto the local cache list and back up or
 * restore data through the strategy. An app's data directory is looked up by package name alone,
 * so data left by another type is backed up to that type's strategy and deleted first. Call init
 * on the getHolder instance before anything else, because mConfig stays null until then and most
 * operations fail early without it.
 */
package tv.huan.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import tv.huan.cloud.entity.AppOpenResult;
import tv.huan.cloud.entity.Error;
import tv.huan.cloud.entity.HPackageInfo;
import tv.huan.cloud.entity.LocalVirtualCache;
import tv.huan.cloud.entity.VCacheInfo;
import tv.huan.cloud.impl.VControlUtils;
import tv.huan.cloud.impl.VPathUtils;
import tv.huan.cloud.inf.IProgressListener;
import tv.huan.cloud.inf.IStrategy;
import tv.huan.cloud.inf.IVirtualOperation;
import tv.huan.cloud.inf.VirtualOperationUtils;
import tv.huan.cloud.manager.SimulationProgressManager;
import tv.huan.cloud.utils.ConvertUtils;
import tv.huan.cloud.utils.LogUtils;
import tv.huan.cloud.utils.NetworkUtil;
import tv.huan.cloud.utils.PackageUtils;
import tv.huan.cloud.utils.RsaUtils;
import tv.huan.cloud.utils.ThreadPoolUtils;
import tv.huan.plugin.loader.ApkLoader;
import tv.huan.plugin.loader.StartAppException;
import tv.huan.plugin.loader.entity.InstallApkResult;

/**
 * 功能描述:云端&本地虚拟操作
 */
public class VirtualControl implements IVirtualOperation {
    /**
     * Set only by init and never cleared; while it is null, clearVirtualByType, install, openApp
     * and uninstall return failure and getStrategies returns null.
     */
    private VirtualInitConfig mConfig;


    /**
     * Returns the one instance held by Holder; the JVM creates it the first time Holder is loaded,
     * so it is built lazily without explicit locking.
     */
    public static VirtualControl getHolder() {
        return Holder.Instance;
    }


    /**
     * 干掉进度条
     */
    private void stopProgress() {
        // Ends the progress started in openApp; every openApp return path after the start call
        // goes through here.
        SimulationProgressManager.INSTANCE.stop();
    }

    /**
     * 清空对应type的virtual应用以及数据【包含：虚拟应用删除、用户目录删除、缓存目录删除】
     */
    @Override
    public boolean clearVirtualByType(int type, boolean backUp) {
        //首先检查构造参数以及typeStrategy
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // On API levels below 21 nothing is touched and the call reports failure.
            LogUtils.e("clearType :: BlackBox Only supports Android 5.0 and above!");
            return false;
        }
        // With no strategy registered for this type, the cached apps and type folder are left
        // untouched.
        if (mConfig == null || mConfig.getStrategy(type) == null) {
            LogUtils.e("clearType :: get match strategy is null, Please check your config strategies");
            return false;
        }
        IStrategy iStrategy = mConfig.getStrategy(type);
        //查找缓存队列中的相同type的app
        List<LocalVirtualCache> localVirtualCacheList = getCachedApps();
        // Only cached entries whose type matches are handled; entries of other types that share a
        // package name are kept.
        if (localVirtualCacheList != null && !localVirtualCacheList.isEmpty()) {
            for (LocalVirtualCache item : localVirtualCacheList) {
                int entryType = item.getType();
                if (entryType == type) {
                    LogUtils.e("clearType :: start remove virtual cache : [ packageName = " + item.getPackageName() + " | type = " + entryType + " ]");
                    //删除缓存队列记录
                    VControlUtils.removeCacheApp(item.getPackageName(), type, true);
                    //是否需要备份用户目录
                    if (iStrategy != null && backUp) {
                        // The backup runs before uninstallApp, so the app's data directory is read
                        // while the virtual app is still present. With backUp false, the data is
                        // dropped without a copy.
                        LogUtils.e("clearType :: backupUserData result : " + iStrategy.backupUserData(item.getPackageName(), VPathUtils.getAppDataDir(item.getPackageName()).getAbsolutePath()));
                    }
                    //删除virtual虚拟内容
                    LogUtils.e("clearType :: clear app virtual data result = " + ApkLoader.getInstance().uninstallApp(item.getPackageName()));
                }
            }
        }
        //删除对应type目录
        File typeFolder = VPathUtils.getTypeRootDir(type);
        // The folder is deleted and then recreated empty, so later path lookups for this type
        // still find a directory.
        if (typeFolder.exists()) {
            PackageUtils.deleteFolder(typeFolder);
            typeFolder.mkdirs();
            LogUtils.e("clearType :: delete type Folder : " + typeFolder.getAbsolutePath());
        }
        //清理该type的缓存
        cleanCache(type);
        // Returns true once it gets past the checks, even if a backup or uninstall logged a
        // failure.
        return true;
    }

    /**
     * 获取缓存应用
     */
    @Override
    public List<LocalVirtualCache> getCachedApps() {
        return VControlUtils.getCacheApps();
    }


    /**
     * 获取构建参数
     *
     * @return 构建参数
     */
    public VirtualInitConfig getConfig() {
        return mConfig;
    }

    /**
     * 获取已经安装的应用列表
     *
     * @param type            应用类型
     * @param isDifferentFile 获取列表后是否需要对比本地应用环境差异
     * @return 当前所有已安装的应用列表
     */
    @Override
    public List<HPackageInfo> getInstallApps(int type, boolean isDifferentFile) {
        // Returns null rather than an empty list, so callers must handle null: uninstall checks
        // for it, and install and openApp pass it straight to ConvertUtils.filter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LogUtils.e("getInstallApps : 当前 Android 版本低于 5.0，不显示应用");
            return null;
        }
        // Null here means init has not been called.
        if (getStrategies() == null) return null;
        IStrategy strategy = getStrategies().get(type);
        if (strategy != null) {
            if (!strategy.checkValidInitParams()) {
                LogUtils.e("getInstallApps :: strategy init params is not valid,please check your config!");
                return null;
            }
            File jsonFile = VPathUtils.getCacheJsonByType(type);
            // The strategy first restores the type's cache.json to the local path. Its result is
            // only logged, so the read below still goes ahead on whatever file is already local.
            boolean resultRecover = strategy.recoveryCacheJson(jsonFile.getAbsolutePath());
            LogUtils.e("recoveryCacheJson - " + jsonFile.getAbsolutePath() + " | result = " + resultRecover);
            // A null VCacheInfo, for example from a missing or unreadable file, makes this method
            // return null.
            VCacheInfo vCacheInfo = VControlUtils.getCacheJson(jsonFile.getAbsolutePath());
            if (vCacheInfo != null) {
                //是否需要判断差异....
                if (isDifferentFile) {
                    //判断数组差异...
                    dealDifference(vCacheInfo.getApps(), type);
                }
                return vCacheInfo.getApps();
            }
        }
        return null;
    }

    /**
     * 获取已经配置的strategyMap
     *
     * @return 所有的策略Map集合
     */
    @Override
    public HashMap<Integer, IStrategy> getStrategies() {
        if (mConfig == null) {
            return null;
        }
        return mConfig.getStrategies();
    }

    /**
     * 执行初始化
     *
     * @param context 全局上下文
     * @param config  构建参数
     */
    public void init(Context context, VirtualInitConfig config) throws IllegalArgumentException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // init checks the platform, then a non-null config, then a non-empty strategy map, and
            // throws before storing anything if any check fails.
            throw new IllegalArgumentException("BlackBox Only supports Android 5.0 and above!");
        }
        if (config == null) {
            throw new IllegalArgumentException("config must not be null");
        }
        if (config.getStrategies() == null || config.getStrategies().isEmpty()) {
            throw new IllegalArgumentException("please config virtual operation strategy with your type");
        }
        // mConfig is stored before the strategies' own init runs, so operations can find a
        // strategy while its background init is still going.
        this.mConfig = config;
        // Log output follows the config's isOpenLog flag from this point on.
        LogUtils.isDebug = config.isOpenLog();
        //初始化
        VControlUtils.init(context);
        //初始化 RSA
        RsaUtils.initKey(context.getString(R.string.public_key), context.getString(R.string.privacy_key));
        //初始化各自的strategies
        if (config.getStrategies() != null) {
            // Each strategy's init runs on a cached-pool thread, so this method returns before
            // those inits finish; onSuccess does nothing.
            ThreadPoolUtils.executeByCached(new ThreadPoolUtils.BaseSimpleBaseTask<Void>() {
                @Override
                public Void doInBackground() {
                    HashMap<Integer, IStrategy> strategies = config.getStrategies();
                    for (Map.Entry<Integer, IStrategy> entry : strategies.entrySet()) {
                        entry.getValue().init();
                    }
                    return null;
                }

                @Override
                public void onSuccess(Void result) {

                }
            });
        }
    }

    @Override
    public void cleanCache(int type) {
        // Passes this instance to the helper so it works with the same config and strategies.
        VirtualOperationUtils.cleanCache(this, type);
    }

    @Override
    public void dealDifference(List list, int type) {
        // The list comes from getInstallApps for the given type.
        VirtualOperationUtils.dealDifference(this, list, type);
    }

    /**
     * 验证virtual环境完成度
     *
     * @param packageName 包名
     * @return 是否走virtual免下载
     */
    @Override
    public boolean enableVirtualComplete(String packageName) {
        // Used by openApp to decide whether the local virtual files are complete enough to launch
        // without reinstalling.
        return VirtualOperationUtils.checkRuntimeComplete(this, packageName);
    }

    /**
     * 配置虚拟应用
     *
     * @param apkPath    下载到本地的应用路径
     * @param type       应用类型
     * @param appIcon    应用图标
     * @param appBanner  应用Banner
     * @return 执行结果
     */
    @Override
    public InstallApkResult install(String apkPath, int type, String appIcon, String appBanner) {
        // Checks run in order: platform, strategy present, strategy params valid, non-empty path,
        // network if the strategy asks for it, then APK parse. The first failure returns a result
        // whose code names the failing step.
        LogUtils.e("install :: apkPath = " + apkPath + " | type = " + type + " | apkIcon = " + appIcon + " | bannerIcon = " + appBanner);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return InstallApkResult.create(false, Error.Error_Other.getCode(), "BlackBox Only supports Android 5.0 and above!");
        }
        if (mConfig == null || mConfig.getStrategy(type) == null) {
            return InstallApkResult.create(false, Error.Error_TypeStrategy.getCode(), Error.Error_TypeStrategy.getMessage());
        }
        IStrategy strategy = mConfig.getStrategy(type);
        if (!strategy.checkValidInitParams()) {
            return InstallApkResult.create(false, Error.Error_ParamInValid.getCode(), Error.Error_ParamInValid.getMessage());
        }
        if (TextUtils.isEmpty(apkPath)) {
            return InstallApkResult.create(false, Error.Error_ApkPath.getCode(), Error.Error_ApkPath.getMessage());
        }
        //首先检查网络
        if (strategy.isCheckNetwork() && !NetworkUtil.INSTANCE.isConnect(VControlUtils.sContext.getApplicationContext())) {
            LogUtils.e("install :: Network is disconnect, Prohibit the use of virtual environments!");
            return InstallApkResult.create(false, Error.Error_Network.getCode(), Error.Error_Network.getMessage());
        }
        //执行环境检查【cache.json】
        LogUtils.e("install :: 检查 cache.json 环境");
        // The package name comes from the APK file itself, not from the caller, so every later
        // lookup uses the parsed name.
        HPackageInfo packageInfo = VControlUtils.getApkInfoByPath(apkPath);
        if (packageInfo == null) {
            return InstallApkResult.create(false, Error.Error_ApkParse.getCode(), Error.Error_ApkParse.getMessage());
        }
        String packageName = packageInfo.getPackageName();
        //是否存在于cache.json的appList中
        int updateType = -1;
        // Calling getInstallApps here also makes the strategy recover cache.json and runs the
        // difference check as side effects. A match needs the same package name and the same type.
        boolean packageExist = ConvertUtils.filter(getInstallApps(type, true), item ->
                item.getPackageName().equals(packageName) && item.getType() == type
        );
        if (packageExist) {
            LogUtils.e("install :: 当前应用 packageName = $packageName 在U盘中已安装，进行版本检查！");
            updateType = VControlUtils.checkInstallVersion(packageName, type, packageInfo.getVersionCode());
            LogUtils.e("install :: 判断 Apk 版本判断 ：updateType = " + updateType);
            // 1 rejects the install as already installed or recorded at a higher version,
            // reporting action 4 without touching the loader.
            if (updateType == 1) {
                LogUtils.e("install :: U盘已安装或有更高版本的记录！");
                report(type, packageInfo.getPackageName(), packageInfo.getAppName(), packageInfo.getVersionName(), 4);
                return InstallApkResult.create(false, Error.Error_IsInstall.getCode(), packageName, Error.Error_IsInstall.getMessage());
            }
            LogUtils.e("install :: U盘应用可以进行更新！");
        } else {
            updateType = -1;
        }
        //检查缓存队列中是否有来源于其它type的同包名应用
        List<LocalVirtualCache> localVirtualCacheList = VControlUtils.getCacheApps();
        // Looks for cached entries of this package under a different type. Because the data
        // directory is per package, data left by that type would otherwise be picked up by this
        // install. For example, an app last used under type 1 and now installed under type 2 has
        // its data sent to type 1's strategy and then deleted.
        List<LocalVirtualCache> filterPkgCacheList = ConvertUtils.filterList(localVirtualCacheList, item -> item.getPackageName().equals(packageName) && item.getType() != type);
        if (filterPkgCacheList != null && !filterPkgCacheList.isEmpty()) {
            // Only the first such entry is handled.
            LocalVirtualCache filterCache = filterPkgCacheList.get(0);
            IStrategy itemStrategy = mConfig.getStrategy(filterCache.getType());
            // If the other type has no strategy, its data is neither backed up nor deleted.
            if (itemStrategy != null) {
                LogUtils.e("install :: " + packageName + " - 本地app数据来源于 type = " + filterCache.getType() + " 上传到指定策略");
                //备份本地app数据
                itemStrategy.backupUserData(packageName, VPathUtils.getAppDataDir(packageName).getAbsolutePath());
                //删除本地app数据
                PackageUtils.deleteFolder(VPathUtils.getAppDataDir(packageName));
            }
        }
        LogUtils.e("install :: 未安装过 或 可以更新，开始安装 -- installApp");
        //未安装过 或 可以更新，进行安装流程
        InstallApkResult result = ApkLoader.getInstance().installApp(apkPath);
        //返回结果处理
        if (result != null && result.isSuccess) {
            LogUtils.e("install :: 安装完成，刷新 cache.json 的记录！");
            // The local cache.json must be written before it is handed to the strategy; either
            // failure ends the install with an error even though the loader install succeeded.
            boolean saveSuccess = VControlUtils.save(packageName, packageInfo, type, appIcon, appBanner, false);
            LogUtils.e("install :: cache.json 文件写入结果：saveSuccess = " + (saveSuccess ? "成功" : "失败"));
            if (!saveSuccess) {
                //如果覆盖安装(更新) 或者列表不存在app  且 cache 失败 则 删除本地app目录
                if (updateType == 2 || updateType == 3 || updateType == -1) {
                    LogUtils.e("install :: updateType == 2 || updateType == 3 || updateType == -1 || cache.json 文件写入本地失败，删除 app lib 目录数据");
                    VControlUtils.deleteLocalAppData(packageName);
                }
                //上报
                report(type, packageInfo.getPackageName(), packageInfo.getAppName(), packageInfo.getVersionName(), 4);
                return InstallApkResult.create(false, Error.Error_WriteFile.getCode(), packageName, Error.Error_WriteFile.getMessage());
            }
            //执行备份工作【cacheJson】
            boolean uploadSuccess = strategy.saveCacheJson(VPathUtils.getCacheJsonByType(type).getAbsolutePath());
            LogUtils.e("install :: cache.json 文件备份到云端结果：uploadSuccess = " + (uploadSuccess ? "成功" : "失败"));
            if (!uploadSuccess) {
                //如果覆盖安装(更新) 或者列表不存在app 且 cache 失败 则 删除本地app目录
                if (updateType == 2 || updateType == 3 || updateType == -1) {
                    LogUtils.e("install :: updateType == 2 || updateType == 3 || updateType == -1 || cache.json 上传失败，删除 app lib 目录数据");
                    VControlUtils.deleteLocalAppData(packageName);
                }
                report(type, packageInfo.getPackageName(), packageInfo.getAppName(), packageInfo.getVersionName(), 4);
                return InstallApkResult.create(false, Error.Error_UploadFile.getCode(), packageName, Error.Error_UploadFile.getMessage());
            }
            //执行应用的用户数据的【删除】及【备份】操作
            LogUtils.e("install :: 放入到安装缓存队列 app caches sp -- ");
            // Records the app in the local cache list. The entries it returns are handled as no
            // longer cached: their local data is deleted now and backed up to their strategies in
            // the background.
            List<LocalVirtualCache> removeItems = VControlUtils.pushCacheApp(packageName, type, packageInfo.getVersionCode(), packageInfo.getAppName(), packageInfo.getVersionName());
            // The predicate singles out entries with an empty package name; the action deletes
            // local data by package name.
            ConvertUtils.filterNotWithDo(removeItems, item -> TextUtils.isEmpty(item.getPackageName()), item -> {
                LogUtils.e("install :: 删除不在缓存队列中的app数据 -- removePkg = " + item.getPackageName());
                //删除已安装的APK 直接删除整体目录
                VControlUtils.deleteLocalAppData(item.getPackageName());
            });
            //异步备份apk以及移除队列的应用数据
            VControlUtils.executeBackground("installTask", () -> {
                LogUtils.e("install :: 备份当前安装的 apk 到 指定策略 -- ");
                strategy.backupApk(packageName, VPathUtils.getBaseApkDir(packageName).getAbsolutePath());
                LogUtils.e("install :: 备份 移除队列的应用数据 到 指定策略 -- ");
                //备份移除队列的应用数据
                backupPopApkUserData(removeItems);
            });
        }
        LogUtils.e("install :: return data -- ");
        if (result != null) {
            //上报
            report(type, packageInfo.getPackageName(), packageInfo.getAppName(), packageInfo.getVersionName(), result.isSuccess ? 3 : 4);
            if (!result.isSuccess) {
                // On a failed loader install, the code is replaced with the generic Error_Other
                // code before returning.
                result.code = Error.Error_Other.getCode();
            }
        }
        return result;
    }

    @Override
    public void backupPopApkUserData(List popItem) {
        // Used by install and openApp with the entries that pushCacheApp returned.
        VirtualOperationUtils.backupAndRemoveUserData(this, popItem);
    }

    /**
     * 打开虚拟应用
     *
     * @param packageName 应用包名
     * @param t           应用类型
     * @param intent      打开App的intent参数
     * @param callback    回调
     */
    @Override
    public AppOpenResult openApp(String packageName, int t, Intent intent, IProgressListener callback) {
        LogUtils.e("openApp :: packageName = " + packageName + " | type = " + t);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return AppOpenResult.error(packageName, Error.Error_Other.getCode(), "BlackBox Only supports Android 5.0 and above!");
        }
        //结束已运行的虚拟应用进程
        ApkLoader.getInstance().killBAppProcess(VControlUtils.sContext.getApplicationContext());
        //启动进度条
        SimulationProgressManager.INSTANCE.start(callback);
        if (TextUtils.isEmpty(packageName)) {
            LogUtils.e("openApp :: packageName isEmpty!");
            stopProgress();
            return AppOpenResult.error(packageName, Error.Error_Open_PackageEmpty.getCode(), Error.Error_Open_PackageEmpty.getMessage());
        }
        if (mConfig == null || mConfig.getStrategy(t) == null) {
            LogUtils.e("openApp :: get match strategy is null, Please check your config strategies");
            stopProgress();
            return AppOpenResult.error(packageName, Error.Error_Open_TypeStrategy.getCode(), Error.Error_Open_TypeStrategy.getMessage());
        }
        IStrategy strategy = mConfig.getStrategy(t);
        if (!strategy.checkValidInitParams()) {
            LogUtils.e("openApp :: strategy init params is not valid,please check your config!");
            stopProgress();
            return AppOpenResult.error(packageName, Error.Error_Open_ParamInValid.getCode(), Error.Error_Open_ParamInValid.getMessage());
        }
        //网络优先检查
        if (strategy.isCheckNetwork() && !NetworkUtil.INSTANCE.isConnect(VControlUtils.sContext.getApplicationContext())) {
            LogUtils.e("openApp :: Network is disconnect, Prohibit the use of virtual environments!");
            stopProgress();
            return AppOpenResult.error(packageName, Error.Error_Open_Network.getCode(), Error.Error_Open_Network.getMessage());
        }
        //首先检查当前运行环境是否支持运行【cacheJson】
        LogUtils.e("openApp :: 首先检查当前运行环境是否支持运行");
        // Same lookup as install: the app must be listed in this type's cache.json with a matching
        // type, or the call ends as not installed.
        List<HPackageInfo> datas = getInstallApps(t, true);
        boolean cacheJsonResult = ConvertUtils.filter(datas, item ->
                item.getPackageName().equals(packageName) && item.getType() == t
        );
        //如果有记录
        if (cacheJsonResult) {
            // A probe holding only the package name is used with indexOf. Finding the recorded
            // entry depends on HPackageInfo equality, which is not shown here.
            HPackageInfo info = new HPackageInfo();
            info.setPackageName(packageName);
            info = datas.get(datas.indexOf(info));
            LogUtils.e("openApp :: 列表 strategy 中有安装记录");
            //1.先进行环境检查，确认是否存在虚拟目录、运行环境是否齐全【virtual环境：apk、dex、lib】
            boolean enable = enableVirtualComplete(packageName);
            LogUtils.e("openApp :: " + packageName + " - virtual 运行环境：" + (enable ? "完整" : "缺失"));
            //1.1 检查 virtual环境是否来源于当前渠道
            List<LocalVirtualCache> localVirtualCacheList = VControlUtils.getCacheApps();
            LogUtils.e("openApp :: 检查virtual应用数据来源");
            boolean cacheAppExist = ConvertUtils.filter(localVirtualCacheList, item -> item.getPackageName().equals(packageName) && item.getType() == t);
            // The existing environment is reused only when its files are complete and the local
            // cache list holds this package under this same type; otherwise the app is reinstalled
            // from the APK the strategy returns.
            if (enable && cacheAppExist) {
                LogUtils.e("openApp ：本地环境来源匹配正确，当前应用 packageName = " + packageName + " 可以直接运行！");
            } else {
                //环境来源不正确或者不完整，进行重新安装流程
                LogUtils.e("openApp :: 本地环境不完整 或 来源 不一致，重新进行安装");
                //同步strategy中的apk文件
                String apkPath = strategy.recoveryApk(packageName, info.getMd5());
                if (TextUtils.isEmpty(apkPath)) {
                    LogUtils.e("openApp : apk 文件缺失，重新安装失败, openApp 失败！");
                    report(t, info.getPackageName(), info.getAppName(), info.getVersionName(), 8);
                    //关闭进度条
                    stopProgress();
                    return AppOpenResult.error(packageName, Error.Error_Open_ApkNotExist.getCode(), Error.Error_Open_ApkNotExist.getMessage());
                }
                File apkFile = new File(apkPath);
                LogUtils.e("openApp ：同步 strategy 中的 apk 路径 ：" + apkFile.getAbsolutePath());
                boolean fileExist = apkFile.exists();
                LogUtils.e("openApp ：查找历史APK是否存在 ：bool = " + fileExist);
                if (!fileExist) {
                    LogUtils.e("openApp ：apk 文件缺失，重新安装失败, openApp 失败！");
                    report(t, info.getPackageName(), info.getAppName(), info.getVersionName(), 8);
                    //关闭进度条
                    stopProgress();
                    return AppOpenResult.error(packageName, Error.Error_Open_ApkNotExist.getCode(), Error.Error_Open_ApkNotExist.getMessage());
                }
                // As in install, data left by another type is backed up to that type's strategy
                // and removed before reinstalling, and only the first match is handled.
                List<LocalVirtualCache> cacheApps = ConvertUtils.filterList(localVirtualCacheList, item -> item.getPackageName().equals(packageName) && item.getType() != t);
                if (cacheApps != null && !cacheApps.isEmpty()) {
                    LogUtils.e("openApp ：本地的用户数据来自其它渠道，执行备份操作");
                    LocalVirtualCache cache = cacheApps.get(0);
                    IStrategy matchStrategy = getStrategies().get(cache.getType());
                    if (matchStrategy != null) {
                        boolean backupResult = matchStrategy.backupUserData(packageName, VPathUtils.getAppDataDir(cache.getPackageName()).getAbsolutePath());
                        LogUtils.e("openApp : otherStrategy backupUserData : result = " + backupResult);
                        PackageUtils.deleteFolder(VPathUtils.getAppDataDir(packageName));
                    }
                }
                //开始执行安装流程
                LogUtils.e("openApp :: 开始安装 -- ：" + packageName);
                InstallApkResult result = ApkLoader.getInstance().installApp(apkFile.getAbsolutePath());
                LogUtils.e("openApp ：packageName  = " + packageName + " 重新安装结果 : " + result.isSuccess);
                //确认是否删除缓存apk文件
                if (strategy.isDelBackupApk()) {
                    apkFile.delete();
                    LogUtils.e("openApp : 安装流程已执行，删除缓存到本地的 apk 文件 ：" + apkPath);
                }
                if (!result.isSuccess) {
                    //安装失败
                    report(t, info.getPackageName(), info.getAppName(), info.getVersionName(), 8);
                    //关闭进度条
                    stopProgress();
                    return AppOpenResult.error(packageName, Error.Error_Open_ReInstallFail.getCode(), Error.Error_Open_ReInstallFail.getMessage());
                }
            }
            //检测到环境完整，执行缓存到安装列表文件
            LogUtils.e("openApp : 缓存到安装列表文件 cache.json -- ");
            //2.在进行cache.json安装记录缓存
            info.setUsageCount(info.getUsageCount() + 1);
            // No icon or banner is passed here, unlike install.
            boolean saveSuccess = VControlUtils.save(packageName, info, t, null, null, true);
            LogUtils.e("openApp :: cache.json 文件写入结果：saveSuccess = " + (saveSuccess ? "成功" : "失败"));
            if (!saveSuccess) {
                //上报
                report(t, info.getPackageName(), info.getAppName(), info.getVersionName(), 8);
                //关闭进度条
                stopProgress();
                return AppOpenResult.error(packageName, Error.Error_Open_WriteFile.getCode(), Error.Error_Open_WriteFile.getMessage());
            }
            //执行备份工作【cacheJson】
            boolean uploadSuccess = strategy.saveCacheJson(VPathUtils.getCacheJsonByType(t).getAbsolutePath());
            LogUtils.e("openApp :: cache.json 文件备份到云端结果：uploadSuccess = " + (uploadSuccess ? "成功" : "失败"));
            if (!uploadSuccess) {
                //上报
                report(t, info.getPackageName(), info.getAppName(), info.getVersionName(), 8);
                //关闭进度条
                stopProgress();
                return AppOpenResult.error(packageName, Error.Error_Open_UploadFile.getCode(), Error.Error_Open_UploadFile.getMessage());
            }
            //同步数据【异步】
            Future<?> future = VControlUtils.asyncTaskWithLock("recoveryUserData", () -> {
                LogUtils.e("openApp ：恢复用户数据的结果: " + strategy.recoveryUserData(packageName, VPathUtils.getAppDataDir(packageName).getAbsolutePath()));
            });
            //存入最近打开的app列表
            List<LocalVirtualCache> removeItems = VControlUtils.pushCacheApp(packageName, t, info.getVersionCode(), info.getAppName(), info.getVersionName());
            LogUtils.e("openApp ：查看是否有 app 从缓存队列移除：" + removeItems);
            if (removeItems != null && !removeItems.isEmpty()) {
                for (LocalVirtualCache item : removeItems) {
                    LogUtils.e("openApp ：删除不在缓存队列中的app数据 -- " + item.getPackageName());
                    //删除已安装的APK 直接删除整体目录
                    VControlUtils.deleteLocalAppData(item.getPackageName());
                }
                //异步执行备份
                VControlUtils.executeBackground("backupPopApkUserData", () -> backupPopApkUserData(removeItems));
            }
            //等待执行完成
            if (future != null) {
                try {
                    // An execution or interrupt failure in the recovery is only logged, and the
                    // app is still opened.
                    future.get();
                } catch (ExecutionException e) {
                    LogUtils.e("openApp :: recoveryUserDataByPkg error : " + e.getLocalizedMessage());
                } catch (InterruptedException e) {
                    LogUtils.e("openApp :: recoveryUserDataByPkg error : " + e.getLocalizedMessage());
                }
            }
            LogUtils.e("openApp ：数据同步执行完毕，直接打开应用");
            //执行打开应用操作
            LogUtils.e("openApp :: return data -- ");
            try {
                //如果有传入intent，直接打开制定页
                boolean open;
                // With an Intent, startApp opens the page it describes; otherwise openApp starts
                // the package by name.
                if (intent != null) {
                    open = ApkLoader.getInstance().startApp(intent);
                } else {
                    open = ApkLoader.getInstance().openApp(packageName);
                }
                //上报
                report(t, info.getPackageName(), info.getAppName(), info.getVersionName(), open ? 7 : 8);
                //关闭进度条
                stopProgress();
                // A false return from the loader maps to Error_Other, the same code used when it
                // throws StartAppException.
                return open ? AppOpenResult.success(packageName) : AppOpenResult.error(packageName, Error.Error_Other.getCode(), Error.Error_Other.getMessage());
            } catch (StartAppException e) {
                LogUtils.e("openApp ：error - " + e.getLocalizedMessage());
                //上报
                report(t, info.getPackageName(), info.getAppName(), info.getVersionName(), 8);
                //关闭进度条
                stopProgress();
                return AppOpenResult.error(packageName, Error.Error_Other.getCode(), Error.Error_Other.getMessage());
            }
        } else {
            LogUtils.e("openApp ：未安装过该apk，openApp 失败！");
            //关闭进度条
            stopProgress();
            return AppOpenResult.error(packageName, Error.Error_Open_ApkNotInstall.getCode(), Error.Error_Open_ApkNotInstall.getMessage());
        }

    }

    @Override
    public void report(int t, String packageName, String appName, String versionName, int action) {
        // Every report call in this class goes through here with the type, app details and an
        // action code.
        VirtualOperationUtils.reportAction(this, t, packageName, appName, versionName, action);
    }

    /**
     * 卸载虚拟应用
     *
     * @param packageName 应用包名
     * @param t           应用类型
     * @return 卸载应用状态
     */
    @Override
    public boolean uninstall(String packageName, int t) {
        LogUtils.e("uninstall :: packageName = " + packageName + " | type = " + t);
        // Each failed check returns false without a report; reports 9 or 10 start only after the
        // app is found in cache.json.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (mConfig == null || mConfig.getStrategy(t) == null) {
            LogUtils.e("uninstall :: mConfig.getStrategy(type) == null");
            return false;
        }
        IStrategy strategy = mConfig.getStrategy(t);
        if (!strategy.checkValidInitParams()) {
            LogUtils.e("uninstall :: strategy init params is not valid,please check your config!");
            return false;
        }
        if (strategy.isCheckNetwork()) {
            if (!NetworkUtil.INSTANCE.isConnect(VControlUtils.sContext.getApplicationContext())) {
                LogUtils.e("uninstall :: Network is disconnect, Prohibit the use of virtual environments!");
                return false;
            }
        }
        List<HPackageInfo> datas = getInstallApps(t, true);
        if (datas == null || datas.isEmpty()) {
            LogUtils.e(packageName + " 未安装过");
            return false;
        }
        // Matches on package name only, so the first entry with that name supplies the app name
        // and version for reports.
        List<HPackageInfo> items = ConvertUtils.filterList(datas, info -> packageName.equals(info.getPackageName()));
        if (items == null || items.isEmpty()) {
            return false;
        }
        HPackageInfo info = items.get(0);
        //查看是否存在于本地管理列表
        List<LocalVirtualCache> localVirtualCacheList = VControlUtils.getCacheApps();
        boolean hasPkgApps = ConvertUtils.filter(localVirtualCacheList, item ->
                packageName.equals(item.getPackageName()) && item.getType() == t
        );
        LogUtils.e("uninstall :: cacheApps.contains : hasPkgApps = " + hasPkgApps);
        // 如果存在，执行卸载操作
        if (hasPkgApps) {
            LogUtils.e("uninstall : 在本地缓存队列中，直接卸载删除 - " + packageName);
            //执行 virtual 环境卸载
            boolean isInstall = ApkLoader.getInstance().checkAppInstalled(packageName);
            LogUtils.e("uninstall : virtual 中的安装结果: " + (isInstall ? "安装过" : "没安装记录"));
            if (isInstall) {
                LogUtils.e("uninstall : virtual 的卸载结果：" + ApkLoader.getInstance().uninstallApp(packageName));
            }
        }
        LogUtils.e("uninstall : 现在进行物理删除应用相关的缓存文件！");
        //更新 CacheJson 数据
        if (!VControlUtils.deletePkgAllDataFiles(packageName, t, hasPkgApps, true)) {
            LogUtils.e("uninstall : cache.json 文件写入失败！");
            report(t, packageName, info.getAppName(), info.getVersionName(), 10);
            return false;
        }
        //备份云端
        boolean uploadSuccess = strategy.saveCacheJson(VPathUtils.getCacheJsonByType(t).getAbsolutePath());
        LogUtils.e("uninstall : strategy saveCacheJson result = " + uploadSuccess);
        if (!uploadSuccess) {
            report(t, packageName, info.getAppName(), info.getVersionName(), 10);
            return false;
        }
        strategy.remove(packageName);
        report(t, packageName, info.getAppName(), info.getVersionName(), 9);
        return true;
    }

    /**
     * Private so that getHolder is the only way to get an instance.
     */
    private VirtualControl() {
    }

    /**
     * Nested holder that keeps the single instance; it is created when getHolder first touches
     * this class.
     */
    private static class Holder {
        static VirtualControl Instance = new VirtualControl();
    }


}
