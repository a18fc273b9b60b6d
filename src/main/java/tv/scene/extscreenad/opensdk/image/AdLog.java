/*
 * Sends SDK messages to the Android log under the one tag; d and debug write at debug level, log
 * at info.
 */
package tv.scene.extscreenad.opensdk.image;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class AdLog {
    private static final String TAG = "ExtScreenAd";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
