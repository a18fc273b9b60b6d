/*
 * Stand-in for the BlackBox engine's activity manager of guest apps (the engine is not rebuilt):
 * it runs no guest code; a start marks an installed package running, and calls that name a
 * package that is not installed answer failure.
 */
package top.drararen.blackbox;

import android.content.ComponentName;
import android.content.Intent;

public class BActivityManager {

    /** 0 once the package is marked running, -1 when it is not installed. */
    public int startActivity(Intent intent, int userId) {
        return start(intent, userId) ? 0 : -1;
    }

    /** The service's component, or null when its package is not installed. */
    public ComponentName startService(Intent intent, String resolvedType, boolean requireForeground, int userId) {
        return start(intent, userId) ? intent.getComponent() : null;
    }

    /** 1 when the service's package is installed, -1 when it is not. */
    public int stopService(Intent intent, String resolvedType, int userId) {
        return BlackBoxCore.get().isInstalled(BlackBoxCore.packageOf(intent), userId) ? 1 : -1;
    }

    /** The intent delivered to an installed package, or null. */
    public Intent sendBroadcast(Intent intent, String resolvedType, int userId) {
        return start(intent, userId) ? intent : null;
    }

    private static boolean start(Intent intent, int userId) {
        String packageName = BlackBoxCore.packageOf(intent);
        if (!BlackBoxCore.get().isInstalled(packageName, userId)) {
            return false;
        }
        BlackBoxCore.markRunning(packageName);
        return true;
    }
}
