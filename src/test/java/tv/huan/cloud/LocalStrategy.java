/*
 * Every answer is a constant, so the strategy keeps no state and its methods may be called in any
 * order and any number of times. VirtualControlTest registers it for type 3 when it builds its
 * VirtualInitConfig.
 */
package tv.huan.cloud;

import tv.huan.cloud.inf.IStrategy;

/**
 * A strategy for tests that keeps nothing off the device: every backup and upload succeeds, and
 * nothing can be recovered.
 */
public class LocalStrategy implements IStrategy {

    @Override
    public boolean backupApk(String packageName, String apkPath) {
        return true;
    }

    @Override
    public boolean backupUserData(String packageName, String userDataPath) {
        return true;
    }

    @Override
    public boolean saveCacheJson(String cacheJsonPath) {
        return true;
    }

    @Override
    public boolean recoveryCacheJson(String cacheJsonPath) {
        return false;
    }

    @Override
    public boolean recoveryUserData(String packageName, String userDataPath) {
        return false;
    }

    /**
     * The same null comes back for every package and md5, so no recovered APK path is ever
     * produced.
     */
    @Override
    public String recoveryApk(String packageName, String md5) {
        return null;
    }

    @Override
    public void remove(String packageName) {
    }

    @Override
    public boolean isDelBackupApk() {
        return false;
    }

    /**
     * The init parameters are reported valid even though this strategy takes none, so a config
     * built with it passes init.
     */
    @Override
    public boolean checkValidInitParams() {
        return true;
    }
}
