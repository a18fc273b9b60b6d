/*
 * Maps package names, user ids and source types to File locations. Per-app locations come from the
 * virtual engine's BEnvironment, while per-type record files are built under
 * VControlUtils.VIRTUAL_CACHE_JSON_PATH and so depend on VControlUtils.init having run.
 */
package tv.huan.cloud.impl;

import java.io.File;

import top.drararen.blackbox.core.env.BEnvironment;

/**
 * 虚拟应用引擎所在工作区的路径
 */
public class VPathUtils {
    /**
     * 应用对应的virtual的数据目录的绝对地址
     *
     * @param packageName
     * @return
     */
    public static File getAppDataDir(String packageName) {
        // The data directory is always that of user 0.
        return BEnvironment.getDataDir(packageName, 0);
    }

    /**
     * 单个应用相关文件存储的绝对地址
     *
     * @return
     */
    public static File getAppDir(String packageName) {
        return BEnvironment.getAppDir(packageName);
    }

    /**
     * 虚拟应用 app 根目录的绝对地址
     *
     * @return
     */
    public static File getAppRootDir() {
        return BEnvironment.getAppRootDir();
    }

    /**
     * 获取到应用在虚拟环境中的 base.apk 路径
     *
     * @param packageName
     * @return
     */
    public static File getBaseApkDir(String packageName) {
        return BEnvironment.getBaseApkDir(packageName);
    }

    public static File getUserDir(int userId) {
        return BEnvironment.getUserDir(userId);
    }

    /**
     * 获取对应类型的缓存数据文件：{VIRTUAL_CACHE_JSON_PATH}/{type}/cache.json
     * @return
     */
    public static File getCacheJsonByType(int type) {
        // Example: type 1 gives "{root}/1/cache.json"; getTypeRootDir and getTopJsonByType below
        // use the same "{root}/{type}" layout.
        return new File(VControlUtils.VIRTUAL_CACHE_JSON_PATH, type + VControlUtils.CACHE_JSON_PATH);
    }

    public static File getTypeRootDir(int type) {
        return new File(VControlUtils.VIRTUAL_CACHE_JSON_PATH, type+ "");
    }

    public static File getTopJsonByType(int type) {
        return new File(VControlUtils.VIRTUAL_CACHE_JSON_PATH, type + VControlUtils.TOP_CACHE_PATH);
    }
}
