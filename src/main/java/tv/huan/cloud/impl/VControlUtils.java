/*
 * Keeps two persisted records of virtual apps and helpers around them. The first is a
 * per-source-type install record: a cache.json under VIRTUAL_CACHE_JSON_PATH that save, remove and
 * checkInstallVersion read and rewrite whole. The second is a bounded queue of cached apps, stored
 * as one JSON string in SharedPreferences; pushCacheApp, removeCacheApp and getCacheApps read and
 * write it, with the oldest entry at the head. init must run first, because it sets sContext and
 * the record root. A typical path parses an apk with getApkInfoByPath, compares it using
 * checkInstallVersion, stores it with save and queues it with pushCacheApp, while
 * deletePkgAllDataFiles undoes the files, the queue entry and the record.
 */
package tv.huan.cloud.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;

import tv.huan.cloud.VirtualControl;
import tv.huan.cloud.entity.HPackageInfo;
import tv.huan.cloud.entity.LocalVirtualCache;
import tv.huan.cloud.entity.VCacheInfo;
import tv.huan.cloud.inf.VTask;
import tv.huan.cloud.utils.JsonFileUtils;
import tv.huan.cloud.utils.LogUtils;
import tv.huan.cloud.utils.PackageUtils;
import tv.huan.cloud.utils.ThreadPoolUtils;

/**
 * 虚拟云像的操作
 */
public class VControlUtils {
    /**
     * The preferences file and key hold the whole queue as a JSON array of LocalVirtualCache, and
     * all three queue methods read and write this one key.
     */
    private static final String CACHE_SP_NAME = "cache_virtual_apps";
    private static final String CACHE_KEY_NAME = "cache_apps";

    /**
     * These suffixes are appended to "{root}/{type}" by VPathUtils, giving each source type its
     * own record and top file.
     */
    public static final String CACHE_JSON_PATH = "/cache.json";
    public static final String TOP_CACHE_PATH = "/top.json";
    /**
     * This is the root for the per-type record files; init replaces this default with a "cloud"
     * folder in the host app's data directory, so paths built before init use the default.
     */
    public static String VIRTUAL_CACHE_JSON_PATH = "/data/data/example.cloud.helper/cloud";
    /**
     * The application context is set by init. While it is null, the queue methods skip their work,
     * and getApkInfoByPath fails inside its try block and returns null.
     */
    public static Context sContext;

    /**
     * 将任务提交到缓存线程池中执行，提交失败时返回 null
     * @param taskId
     * @param task
     * @param <T>
     * @return
     */
    public static <T> Future<T> asyncTaskWithLock(String taskId, VTask task) {
        LogUtils.e(taskId + "-- asyncTaskWithLock -- start");
        Future<T> future = null;
        try {
            // The Future is cast to the caller's T. If submit throws, the exception is logged and
            // null is returned, so callers must check for null before calling get().
            future = (Future<T>) ThreadPoolUtils.getCachedPool().submit(task::execute);
        }catch (Exception e) {
            LogUtils.e("asyncTaskWithLock | execute Exception = " + e.getLocalizedMessage());
        }
        return future;
    }


    ////////////////////////////////////////////////
    ////////////////// 虚拟应用安装缓存操作 /////////////////
    ////////////////////////////////////////////////

    /**
     * 存入列表
     */
    public static boolean save(String packageName, HPackageInfo apkInfoByPath, int fromType, String newApkIconDir, String newBannerIcon, boolean executeTop) {
        try {
            LogUtils.e("save : packageName = " + packageName);
            // 只保存一些基本的信息
            String path = VPathUtils.getCacheJsonByType(fromType).getAbsolutePath();
            VCacheInfo installedInfo = getCacheJson(path);
            List<HPackageInfo> lastInstalledList = null;
            if(installedInfo == null) {
                installedInfo = new VCacheInfo();
                installedInfo.setType(fromType);
            } else {
                lastInstalledList = installedInfo.getApps();
            }

            // 只带包名的临时元素，用于在列表中查找
            HPackageInfo root = new HPackageInfo();
            // This probe holds only the package name, and the contains and indexOf lookups below
            // depend on HPackageInfo equality matching it against full records.
            root.setPackageName(packageName);

            if(lastInstalledList == null) {
                lastInstalledList = new ArrayList<>();
            }

            // 解析出来报错，就不存储了
            if(apkInfoByPath == null) {
                LogUtils.e("apkInfoByPath 解析报错，跳过存储");
                return false;
            }

            // The type and use time are set on the object that was passed in, so the caller's
            // instance is changed as well.
            apkInfoByPath.setType(fromType);
            apkInfoByPath.setUseTime(System.currentTimeMillis());
            // With executeTop the app moves to index 0, so the most recently opened comes first.
            // Otherwise an existing record keeps its slot and a new package is appended at the
            // end.
            if(executeTop) {
                // 执行置顶操作，先移除掉，再添加到头部
                if(lastInstalledList.contains(root)) {
                    int index = lastInstalledList.indexOf(root);
                    if(index != -1) {
                        HPackageInfo remove = lastInstalledList.remove(index);

                        // 没有传入新图标时，沿用原记录中的图标
                        if(TextUtils.isEmpty(newApkIconDir) && !TextUtils.isEmpty(remove.getApkIcon())) {
                            apkInfoByPath.setApkIcon(remove.getApkIcon());
                        }
                        if(TextUtils.isEmpty(newBannerIcon) && !TextUtils.isEmpty(remove.getBannerIcon())) {
                            apkInfoByPath.setBannerIcon(remove.getBannerIcon());
                        }
                    }
                }
                LogUtils.e("应用打开，进行置顶操作");

                // 安装或者更新新的图标信息
                if(!TextUtils.isEmpty(newApkIconDir)) {
                    apkInfoByPath.setApkIcon(newApkIconDir);
                }
                if(!TextUtils.isEmpty(newBannerIcon)) {
                    apkInfoByPath.setBannerIcon(newBannerIcon);
                }
                // Any earlier record was removed above, so the package appears once and sits at
                // the head.
                lastInstalledList.add(0, apkInfoByPath);
            } else {
                // 存在原先的记录就移除，再在原位置添加回去
                if(lastInstalledList.contains(root)) {
                    int index = lastInstalledList.indexOf(root);
                    if(index != -1) {
                        HPackageInfo remove = lastInstalledList.remove(index);
                        // 没有传入新图标时，沿用原记录中的图标
                        if(TextUtils.isEmpty(newApkIconDir) && !TextUtils.isEmpty(remove.getApkIcon())) {
                            apkInfoByPath.setApkIcon(remove.getApkIcon());
                        }
                        if(TextUtils.isEmpty(newBannerIcon) && !TextUtils.isEmpty(remove.getBannerIcon())) {
                            apkInfoByPath.setBannerIcon(remove.getBannerIcon());
                        }
                    }
                    LogUtils.e(packageName + " ：恢复安装或者更新的，更新下应用的安装信息！");
                    // 安装或者更新新的图标信息
                    if(!TextUtils.isEmpty(newApkIconDir)) {
                        apkInfoByPath.setApkIcon(newApkIconDir);
                    }
                    if(!TextUtils.isEmpty(newBannerIcon)) {
                        apkInfoByPath.setBannerIcon(newBannerIcon);
                    }
                    // Here index is the slot the old record was removed from, so the new record
                    // goes back in the same place. For example, in [a,b,c] updating b removes
                    // index 1 and inserts at 1, giving [a,b',c].
                    lastInstalledList.add(index, apkInfoByPath);
                } else {
                    // 安装或者更新新的图标信息
                    if(!TextUtils.isEmpty(newApkIconDir)) {
                        apkInfoByPath.setApkIcon(newApkIconDir);
                    }
                    if(!TextUtils.isEmpty(newBannerIcon)) {
                        apkInfoByPath.setBannerIcon(newBannerIcon);
                    }
                    // A package not yet recorded goes to the tail, so the list otherwise keeps
                    // install order.
                    lastInstalledList.add(apkInfoByPath);
                }
            }
            installedInfo.setApps(lastInstalledList);
            installedInfo.setModifyTime(System.currentTimeMillis());

            String resultJson = new Gson().toJson(installedInfo);
            LogUtils.e("写入新的json数据：" + resultJson);

            // The result is whether the write succeeded; any exception thrown earlier in this
            // method returns false instead.
            return JsonFileUtils.writeFile(resultJson, path);
        } catch (Exception e) {
            LogUtils.e("save : " + e.getLocalizedMessage());
        }

        return false;
    }

    /**
     * 从列表中移除
     */
    public static boolean remove(String packageName, int removeType) {
        try {
            LogUtils.e("remove : packageName = " + packageName);
            // Returns true only when the package was in this type's record and the rewritten file
            // was saved. A missing file, an absent package or an exception all give false.
            String path = VPathUtils.getCacheJsonByType(removeType).getAbsolutePath();
            VCacheInfo installedInfo = getCacheJson(path);
            if(installedInfo != null) {
                HPackageInfo remove = new HPackageInfo();
                remove.setPackageName(packageName);
                List<HPackageInfo> lastInstalledList = installedInfo.getApps();
                if(lastInstalledList != null && lastInstalledList.contains(remove)) {
                    int index = lastInstalledList.indexOf(remove);
                    // Only the first matching record is removed.
                    lastInstalledList.remove(index);
                    installedInfo.setApps(lastInstalledList);
                    installedInfo.setModifyTime(System.currentTimeMillis());
                    String resultJson = new Gson().toJson(installedInfo);
                    LogUtils.e("remove 后写入新的json数据：" + resultJson);
                    return JsonFileUtils.writeFile(resultJson, path);
                }
            }
        } catch (Exception e) {
            LogUtils.e("remove : " + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * 从本地文件删除本地应用的数据：1、虚拟应用的安装文件的文件夹和数据文件夹
     * 2、删除安装记录的记录
     * 3、从操作缓存列表中删除，以防止队列中存在
     * @param packageName
     * @param type
     * @param deleteAppData
     * @param deleteInstallInfo
     */
    public static boolean deletePkgAllDataFiles(String packageName,
                                                int type,
                                                boolean deleteAppData,
                                                boolean deleteInstallInfo) {
        // The install directory and the data directory (for user 0, per VPathUtils) are each
        // deleted only if they exist. Their results are only logged and never change the return
        // value.
        if(deleteAppData) {
            File appDir = VPathUtils.getAppDir(packageName);
            if(appDir.exists()) {
                boolean delete = PackageUtils.deleteFolder(appDir);
                LogUtils.e("删除本地的app lib 数据：localLibPath = " + appDir.getAbsolutePath() + " | 删除结果 = " + delete);
            }

            File appDataDir = VPathUtils.getAppDataDir(packageName);
            if(appDataDir.exists()) {
                boolean delete = PackageUtils.deleteFolder(appDataDir);
                LogUtils.e("删除本地的 UserCache 数据：localUserCachePath = " + appDataDir.getAbsolutePath() + " | 删除结果 = " + delete);
            }
        }

        // 缓存队列中删除
        LogUtils.e("从 sp 中删除缓存队列中的记录 | packageName = " + packageName);
        // The type is checked here, so a queue entry pushed under a different source type is left
        // in the queue.
        removeCacheApp(packageName, type, true);

        // 删除安装的记录文件信息
        if(deleteInstallInfo) {
            LogUtils.e("从 cache.json 中删除安装记录： | packageName = " + packageName);
            // Only this record removal decides the result, and it is false when the package had no
            // record. Without deleteInstallInfo the method returns true whatever happened to the
            // folders.
            return remove(packageName, type);
        }
        return true;
    }

    /**
     * 删除应用在虚拟环境中的安装目录（apk、lib），不删除用户数据目录：移出队列的应用随后要备份其用户数据
     */
    public static boolean deleteLocalAppData(String packageName) {
        File appDir = VPathUtils.getAppDir(packageName);
        // Unlike deletePkgAllDataFiles there is no exists check; the result of deleteFolder is
        // returned as it is.
        boolean delete = PackageUtils.deleteFolder(appDir);
        LogUtils.e("deleteLocalAppData : " + appDir.getAbsolutePath() + " | 删除结果 = " + delete);
        return delete;
    }

    ////////////////////////////////////////////////
    /////////////////// 数据缓存操作 /////////////////
    ////////////////////////////////////////////////
    public static VCacheInfo getCacheJson(String path) {
        // Empty file content gives null. Malformed JSON makes Gson throw, which is not caught
        // here, so the shown callers' own try blocks turn it into their failure value.
        String readerFile = JsonFileUtils.readerFile(path);
        LogUtils.e("getInstalledJson : json = " + readerFile);
        if(TextUtils.isEmpty(readerFile)) {
            return null;
        } else {
            return new Gson().fromJson(readerFile, VCacheInfo.class);
        }
    }

    /**
     * Returns the queue in stored order, with the head being the oldest push. It returns null when
     * sContext is unset, when nothing is stored (Gson yields null for an empty string) or when
     * parsing fails.
     */
    public static LinkedList<LocalVirtualCache> getCacheApps() {
        LogUtils.e("getCacheApps :: ");
        try {
            if(sContext != null) {
                SharedPreferences sharedPreferences = sContext.getSharedPreferences(CACHE_SP_NAME, Context.MODE_PRIVATE);
                if(sharedPreferences != null) {
                    String list = sharedPreferences.getString(CACHE_KEY_NAME, "");
                    LogUtils.e("getCacheApps : caches json - [ " + list + " ]");
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds LocalVirtualCache objects rather than maps.
                    Type type = new TypeToken<LinkedList<LocalVirtualCache>>() {}.getType();
                    return new Gson().fromJson(list, type);
                }
            }
        } catch (Exception e) {
            LogUtils.e("getCacheApps : error - " + e.getLocalizedMessage());
        }
        return null;
    }


    /**
     * 添加快照，按照列表的数量移除
     * 先判断本地是否存在，如果存在，先移除，再添加到队尾。不存在则
     * <ul>
     *     <li>1. 判断大小是否超出，超出则找到前列移除</li>
     *     <li>2.大小没超出，添加到队尾</li>
     * </ul>
     * 返回因超出大小被移出队列的缓存，没有则返回 null
     */
    public static List<LocalVirtualCache> pushCacheApp(String packageName, int fromType, int versionCode, String appName, String versionName) {
        LogUtils.e("pushCacheApp :: " + packageName + " | type = " + fromType + " | versionCode = " + versionCode);
        List<LocalVirtualCache> evictedList = null;
        try {
            if(sContext != null) {
                SharedPreferences sharedPreferences = sContext.getSharedPreferences(CACHE_SP_NAME, Context.MODE_PRIVATE);
                if(sharedPreferences != null) {
                    String list = sharedPreferences.getString(CACHE_KEY_NAME, "");
                    LogUtils.e("pushCacheApp :: 查看缓存队列 : " + list);
                    Type type = new TypeToken<LinkedList<LocalVirtualCache>>() {}.getType();
                    LinkedList<LocalVirtualCache> resultList = new Gson().fromJson(list, type);

                    // This is the first entry or an empty queue, so nothing is evicted and
                    // evictedList stays null.
                    if(resultList == null || resultList.isEmpty()) {
                        resultList = new LinkedList<>();
                        resultList.add(LocalVirtualCache.create(packageName, fromType, versionCode, appName, versionName));
                    } else {
                        LocalVirtualCache pkg = LocalVirtualCache.createTemp(packageName);
                        if(resultList.contains(pkg)) {
                            // A package that is already queued is taken out and added again at the
                            // tail with its new type and versions. The size does not grow, so
                            // nothing is evicted.
                            LocalVirtualCache removePkg = resultList.remove(resultList.indexOf(pkg));
                            LogUtils.e("pushCacheApp :: 已在缓存队列中，移动到队尾：removePkg = " + removePkg);
                        } else if(resultList.size() >= VirtualControl.getHolder().getConfig().getMaxCacheSize()) {
                            // 超出了，移除前列的
                            int removeSize = resultList.size() - VirtualControl.getHolder().getConfig().getMaxCacheSize() + 1;
                            // removeSize makes room for exactly one new entry. With a maximum of 5
                            // and 5 queued, 5-5+1 = 1 entry is evicted. If the maximum is lowered
                            // to 3 while 5 are queued, 3 are evicted, leaving 2 plus the new one.
                            LogUtils.e("pushCacheApp :: 需要移出队列的缓存数量 removeCount = " + removeSize);
                            evictedList = new ArrayList<>();
                            for (int i = 0; i < removeSize; i++) {
                                // The head holds the entry pushed or refreshed longest ago, so
                                // eviction removes the least recently pushed entries first.
                                LocalVirtualCache removePkg = resultList.removeFirst();
                                LogUtils.e("pushCacheApp :: 缓存队列大小，移除队首缓存：removePkg = " + removePkg);
                                evictedList.add(removePkg);
                            }
                        }
                        resultList.addLast(LocalVirtualCache.create(packageName, fromType, versionCode, appName, versionName));
                    }

                    String newJsonStr = new Gson().toJson(resultList);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(CACHE_KEY_NAME, newJsonStr);
                    // apply() writes to disk asynchronously, but it updates the in-memory
                    // preferences at once, so a following read of this key sees the new queue.
                    editor.apply();

                    LogUtils.e("pushCacheApp :: 操作完成，新的队列为：" + newJsonStr);
                }
            }
        } catch (Exception e) {
            LogUtils.e("pushCacheApp : error - " + e.getLocalizedMessage());
        }

        // The evicted entries are returned so the caller can handle their files. The value is null
        // when nothing was evicted or sContext is unset.
        return evictedList;
    }

    /**
     * 从缓存队列中移除
     * <ul>
     *     <li>1.判断本地是否存在，不存在返回</li>
     *     <li>2.存在，判断 from 是否属性类型，不相同不进行移除</li>
     *     <li>3.判断有移除成功，成功则更新dp</li>
     * </ul>
     */
    public static void removeCacheApp(String packageName, int fromType, boolean checkType) {
        LogUtils.e("removeCacheApp :: " + packageName + " | fromType = " + fromType + " | checkFrom = " + checkType);
        try {
            if(sContext != null) {
                SharedPreferences sharedPreferences = sContext.getSharedPreferences(CACHE_SP_NAME, Context.MODE_PRIVATE);
                if(sharedPreferences != null) {
                    String list = sharedPreferences.getString(CACHE_KEY_NAME, "");
                    LogUtils.e("removeCacheApp :: 查看缓存队列 : " + list);
                    Type type = new TypeToken<LinkedList<LocalVirtualCache>>() {}.getType();
                    LinkedList<LocalVirtualCache> resultList = new Gson().fromJson(list, type);

                    if(resultList == null || resultList.isEmpty()) {
                        LogUtils.e("removeCacheApp :: 缓存队列为空无需操作");
                    } else {
                        LocalVirtualCache pkg = LocalVirtualCache.createTemp(packageName);
                        // Lookup uses a probe that holds only the package name, so an entry
                        // matches whatever type it was queued under.
                        int indexOf = resultList.indexOf(pkg);
                        if(indexOf != -1) {
                            // When checkType is false, any matching entry is removed. When it is
                            // true, only an entry whose stored type equals fromType is removed;
                            // for example, an entry of type 2 with fromType 1 leaves the queue
                            // unchanged.
                            LocalVirtualCache old = resultList.get(indexOf);
                            // 需要校验来源时，类型相同才进行删除操作，非同一来源，跳过
                            if(old != null && (!checkType || old.getType() == fromType)) {
                                // 成功移除，则替换刷新
                                if (resultList.remove(pkg)) {
                                    // Preferences are rewritten only when an entry was actually
                                    // removed.
                                    String newJsonStr = new Gson().toJson(resultList);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString(CACHE_KEY_NAME, newJsonStr);
                                    editor.apply();
                                    LogUtils.e("pushCacheApp :: 操作完成，新的队列为：" + newJsonStr);
                                }
                            }
                        } else {
                            LogUtils.e("pushCacheApp :: 缓存队列中未找到，无需删除");
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("pushCacheApp : error - " + e.getLocalizedMessage());
        }
    }

    /////////////////////////////////////
    //// 空间的初始化和状态值的查询 /////////
    /////////////////////////////////////
    public static void init(Context context) {
        // Keeping the application context lets the static field outlive any Activity passed in.
        sContext = context.getApplicationContext();
        File file = new File(context.getApplicationInfo().dataDir, "cloud");
        // Only the parent directory is created here, not the cloud directory itself.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // From this point VPathUtils builds every per-type file path under this folder.
        VIRTUAL_CACHE_JSON_PATH = file.getAbsolutePath();
        LogUtils.e("init : cache json path = " + VIRTUAL_CACHE_JSON_PATH);
    }

    /**
     * 检测安装的版本号
     * @param packageName
     * @param newVersionCode
     * @return
     *
     * 版本校验换回码 ：
     * 1: 已安装的版本不低于新的版本
     * 2: 更新至新的版本
     * 3: 需要新安装的
     */
    public static int checkInstallVersion(String packageName, int type, int newVersionCode) {
        LogUtils.e("canUpdateVersion : packageName = " + packageName + " | newVersion = " + newVersionCode);
        try {
            // Example: the record holds version 10. A new version of 10 gives 1 and a new version
            // of 11 gives 2. No record for this type, a package not in it, or an exception all
            // give 3.
            String cacheJsonPath = VPathUtils.getCacheJsonByType(type).getAbsolutePath();
            VCacheInfo installedJson = getCacheJson(cacheJsonPath);

            // 没有安装记录则返回 3
            if(installedJson != null && installedJson.getApps() != null && !installedJson.getApps().isEmpty()) {
                //是否存在信息，存在则比较版本号，
                List<HPackageInfo> lastInstalledList = installedJson.getApps();
                // 判断记录中是否存在该包名的信息
                HPackageInfo packageInfo = new HPackageInfo();
                packageInfo.setPackageName(packageName);
                int index = lastInstalledList.indexOf(packageInfo);
                if(index == -1) {
                    return 3;
                }
                LogUtils.e("canUpdateVersion : index = " + index);
                HPackageInfo historyAppInfo = lastInstalledList.get(index);
                LogUtils.e("canUpdateVersion : historyAppInfo = " + historyAppInfo.toString());
                // The name is compared again after the equality lookup, and a mismatch falls
                // through to 3.
                if (historyAppInfo.getPackageName().equals(packageName)) {
                    int oldVersion = historyAppInfo.getVersionCode();
                    LogUtils.e("canUpdateVersion : checkVersion | oldVersion = " + oldVersion);
                    // 已安装的版本不低于新的版本
                    if(oldVersion >= newVersionCode) {
                        return 1;
                    }
                    // 版本迭代
                    return 2;
                }
            }
        } catch (Exception e) {
            LogUtils.e("canUpdateVersion : error - " + e.getLocalizedMessage());
        }
        return 3;
    }

    /**
     * 解析 apk 文件得到包信息，解析失败返回 null
     * @param apkPath
     * @return
     */
    public static HPackageInfo getApkInfoByPath(String apkPath) {
        // An empty or null path returns null without touching sContext.
        if(TextUtils.isEmpty(apkPath)) {
            return null;
        } else {
            try {
                // 解析出唯一的安装信息
                PackageManager packageManager = sContext.getPackageManager();
                if(packageManager != null) {
                    // Reads the package metadata from the archive file rather than from installed
                    // packages.
                    PackageInfo apkInfo = PackageUtils.getPackageInfoByPath(packageManager, apkPath);
                    if(apkInfo != null) {
                        String packageName = apkInfo.packageName;
                        String versionName = apkInfo.versionName;
                        int versionCode = apkInfo.versionCode;
                        // If loading the label fails, appName stays empty and the rest of the info
                        // is still returned.
                        String appName = "";
                        try {
                            ApplicationInfo applicationInfo = apkInfo.applicationInfo;
                            // ApplicationInfo parsed from an archive has no source paths. Pointing
                            // both at the apk lets loadLabel resolve the label from that file's
                            // resources.
                            applicationInfo.sourceDir = apkPath;
                            applicationInfo.publicSourceDir = apkPath;
                            appName = applicationInfo.loadLabel(packageManager).toString();
                        } catch (Exception ee) {
                            LogUtils.e(ee.getMessage());
                        }
                        HPackageInfo appInfo = new HPackageInfo();
                        appInfo.setPackageName(packageName);
                        appInfo.setAppName(appName);
                        appInfo.setVersionName(versionName);
                        appInfo.setVersionCode(versionCode);
                        // The file's MD5 is stored with the record alongside the version fields.
                        appInfo.setMd5(PackageUtils.getFileMd5(apkPath));
                        return appInfo;
                    }
                }
            } catch (Exception e) {
                LogUtils.e("getApkInfoByPath : error - " + e.getLocalizedMessage());
            }
        }
        return null;
    }

    /**
     * Runs the task on the cached pool and discards any result; the outcome and elapsed time are
     * only logged through the callbacks.
     */
    public static void executeBackground(String tag, VTask task) {
        LogUtils.e(tag + " | start execute in background!");
        // The start time is taken before the task is handed to the pool, so the logged duration
        // includes any time spent waiting in the queue.
        long sTime = System.currentTimeMillis();
        ThreadPoolUtils.executeByCached(new ThreadPoolUtils.BaseTask<Void>() {
            @Override
            public Void doInBackground() {
                // A null task does nothing and is still reported as a success.
                if(task != null) {
                    task.execute();
                }
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                long duration = System.currentTimeMillis() - sTime;
                // Integer division drops the fraction, so 2500 ms is logged as 2 seconds.
                LogUtils.e(tag + " | execute onSuccess() | duration = " + duration / 1000 + " 秒");
            }

            @Override
            public void onCancel() {
                LogUtils.e(tag + " | execute onCancel()");
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.e(tag + " | execute onFail() - " + t.getLocalizedMessage());
            }

        });
    }

}
