/*
 * Stand-in for the Xposed framework's XposedBridge (de.robv.android.xposed.XposedBridge; the
 * Xposed API artifact, de.robv.android.xposed:api, is served by no registry here). The framework
 * puts this class on the boot class path of a device it runs on; an app only compiles against it.
 * BOOTCLASSLOADER is the loader of the framework's class, found there; on a device without the
 * framework this class fails to load, which is what DeviceReport's and DeviceEnvChecker's checks
 * probe.
 */
package de.robv.android.xposed;

public final class XposedBridge {

    public static final ClassLoader BOOTCLASSLOADER = bootClassLoader();

    private static ClassLoader bootClassLoader() {
        // this copy is the app's own; the framework's is the one the boot class loader finds
        try {
            return Class.forName(XposedBridge.class.getName(), false, Object.class.getClassLoader()).getClassLoader();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no Xposed framework on this device", e);
        }
    }
}
