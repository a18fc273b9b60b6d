/*
 * Stand-in for the BlackBox engine's argument helper (the engine is not rebuilt): a system call
 * made for a guest app must name the host package, which the system knows.
 */
package top.drararen.blackbox.utils;

import top.drararen.blackbox.BlackBoxCore;

public class MethodParameterUtils {

    /** Replaces the first argument that names an installed guest package with the host package. */
    public static void replaceFirstAppPkg(Object[] args) {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String && BlackBoxCore.get().isInstalled((String) args[i], 0)) {
                args[i] = BlackBoxCore.getHostPkg();
                return;
            }
        }
    }
}
