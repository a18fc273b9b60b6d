/*
 * Defines what one app type's storage backend must do: back up and restore an app's apk, user data
 * and cache.json, and drop its backup. The three inherited hooks have defaults that hand this
 * strategy to AdditionalInterfaceUtils, so an implementation overrides them only to change that
 * behaviour.
 */
package tv.huan.cloud.inf;

import java.util.List;

import tv.huan.cloud.entity.LocalVirtualCache;

/**
 * 应用类型对应的存储策略：备份、恢复应用的安装包、用户数据以及 cache.json
 */
public interface IStrategy extends IAdditionalInterface {

    /**
     * 初始化策略，VirtualControl.init 在后台线程中调用
     */
    default void init() {
    }

    /**
     * Each default passes this, so the shared helper acts on the concrete strategy.
     */
    @Override
    default boolean isCheckNetwork() {
        return AdditionalInterfaceUtils.isCheckNetwork(this);
    }

    @Override
    default void cleanCache(List<LocalVirtualCache> cacheAppsList, int type) {
        AdditionalInterfaceUtils.cleanCache(this, cacheAppsList, type);
    }

    @Override
    default void reportAction(String deviceId, int type, String packageName, String appName, String versionName, int operationType) {
        AdditionalInterfaceUtils.reportAction(this, deviceId, type, packageName, appName, versionName, operationType);
    }

    /**
     * 备份安装包
     */
    boolean backupApk(String packageName, String apkPath);

    /**
     * 备份用户数据目录
     */
    boolean backupUserData(String packageName, String userDataPath);

    /**
     * 保存（上传）cache.json
     */
    boolean saveCacheJson(String cacheJsonPath);

    /**
     * 恢复 cache.json 到指定路径
     */
    boolean recoveryCacheJson(String cacheJsonPath);

    /**
     * 恢复用户数据到指定目录
     */
    boolean recoveryUserData(String packageName, String userDataPath);

    /**
     * 恢复安装包，返回本地路径，失败返回 null
     */
    String recoveryApk(String packageName, String md5);

    /**
     * 移除该应用的备份
     */
    void remove(String packageName);
}
