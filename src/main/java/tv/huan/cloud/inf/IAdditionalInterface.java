package tv.huan.cloud.inf;

import java.util.List;

import tv.huan.cloud.entity.LocalVirtualCache;

/**
 * 接入方额外的选项附加接口
 */
public interface IAdditionalInterface {

    /**
     * 上传日志
     * @param deviceId 设备标识符
     * @param type 应用类型
     * @param packageName 应用包名
     * @param appName 应用名称
     * @param versionName 应用版本名称
     * @param operationType 操作状态
     */
    void reportAction(String deviceId, int type, String packageName, String appName, String versionName, int operationType);

    /**
     * 清理缓存
     *
     * @param type           : 清理的缓存类型
     * @param cacheAppsList  : 已有缓存应用列表
     */
    void cleanCache(List<LocalVirtualCache> cacheAppsList, int type);

    /**
     * 是否在初始化时候检查网络连接情况
     * 默认 true
     */
    boolean isCheckNetwork();

    /**
     * 是否在应用安装成功后删除备份安装包
     * 默认 true
     */
    boolean isDelBackupApk();

    /**
     * 是否强制检查设置的安装的备份安装包的路径和版本
     * 默认 true
     */
    boolean checkValidInitParams();

}
