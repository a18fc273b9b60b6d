/*
 * Stand-in for the BlackBox engine's guest-process thread (the engine is not rebuilt): names the
 * guest app that the engine marks running.
 */
package top.drararen.blackbox.app;

import top.drararen.blackbox.BlackBoxCore;

public class BActivityThread {

    /** A running guest package, or null when none runs. */
    public static String getAppPackageName() {
        String[] running = BlackBoxCore.getRunningDir().list();
        return running == null || running.length == 0 ? null : running[0];
    }
}
