/* Stand-in for the host toolkit's log helper L: writes to the Android log under the tag "L". */
package com.sunrain.toolkit.utils.log;

import android.util.Log;

public final class L {

    private static final String TAG = "L";

    public static void logEF(String msg) {
        Log.e(TAG, msg);
    }

    public static void logDF(String msg) {
        Log.d(TAG, msg);
    }

    public static void logW(String msg, Throwable t) {
        Log.w(TAG, msg, t);
    }
}
