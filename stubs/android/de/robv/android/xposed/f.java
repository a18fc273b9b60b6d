package de.robv.android.xposed;

/**
 * Stand-in for the Xposed framework's bridge class (XposedBridge, here under its short name),
 * which the app carries compiled in and which no registry serves. Only the member the code reads:
 * the boot class loader.
 */
public final class f {
    public static final ClassLoader b = ClassLoader.getSystemClassLoader();
}
