/*
 * Static helpers that write error and debug messages to Android's log under a single tag.
 */
package app.log;

import android.util.Log;

/** The analytics part's log. */
public class AnalysisLog {

    private static final String TAG = "AnalysisLog";

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }
}
