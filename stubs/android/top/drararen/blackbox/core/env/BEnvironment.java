/*
 * Stand-in for the BlackBox virtual-app engine's folder layout (the engine is not rebuilt): every
 * folder lies under "blackbox" in the host app's own data folder, looked up at each call.
 */
package top.drararen.blackbox.core.env;

import java.io.File;

import top.drararen.blackbox.BlackBoxCore;

public class BEnvironment {

    private static File root() {
        return new File(BlackBoxCore.getContext().getApplicationInfo().dataDir, "blackbox");
    }

    /** Holds one folder per installed package. */
    public static File getAppRootDir() {
        return new File(root(), "app");
    }

    /** The package's installed files (base.apk). */
    public static File getAppDir(String packageName) {
        return new File(getAppRootDir(), packageName);
    }

    public static File getBaseApkDir(String packageName) {
        return new File(getAppDir(packageName), "base.apk");
    }

    /** Holds one data folder per package for the user. */
    public static File getUserDir(int userId) {
        return new File(root(), "data/user/" + userId);
    }

    public static File getDataDir(String packageName, int userId) {
        return new File(getUserDir(userId), packageName);
    }
}
