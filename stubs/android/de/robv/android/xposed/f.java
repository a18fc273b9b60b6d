/*
 * Stand-in for the Xposed framework's XposedBridge (named de.robv.android.xposed.f in the
 * analytics SDK's build), which the framework puts on the boot class path of a device it runs
 * on. b is its BOOTCLASSLOADER, found there; on a device without the framework this class fails
 * to load, which is what DeviceReport's check probes.
 */
package de.robv.android.xposed;

public class f {

    public static final ClassLoader b = bootClassLoader();

    private static ClassLoader bootClassLoader() {
        try {
            return Class.forName("de.robv.android.xposed.XposedBridge").getClassLoader();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no Xposed framework on this device", e);
        }
    }
}
