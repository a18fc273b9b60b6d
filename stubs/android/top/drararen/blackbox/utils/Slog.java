/*
 * Stand-in for the BlackBox engine's logger (the engine is not rebuilt): writes to Logcat.
 */
package top.drararen.blackbox.utils;

import android.util.Log;

public class Slog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
