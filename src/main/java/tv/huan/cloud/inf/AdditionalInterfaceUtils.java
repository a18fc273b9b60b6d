/*
 * Static helpers that take an IAdditionalInterface but never call it: the two void methods have
 * empty bodies, and the three boolean checks always return true whatever is passed, including
 * null.
 */
package tv.huan.cloud.inf;

import java.util.List;

import tv.huan.cloud.entity.LocalVirtualCache;

public final class AdditionalInterfaceUtils {

    public static void reportAction(IAdditionalInterface inter, String deviceId, int type, String packageName, String appName, String versionName, int operationType) {

    }


    public static void cleanCache(IAdditionalInterface inter, List<LocalVirtualCache> cacheAppsList, int type) {

    }


    public static boolean isCheckNetwork(IAdditionalInterface inter) {
        return true;
    }


    public static boolean isDelBackupApk(IAdditionalInterface inter) {
        return true;
    }


    public static boolean checkValidInitParams(IAdditionalInterface inter) {
        return true;
    }
}
