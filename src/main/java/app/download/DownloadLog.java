/*
 * Static helpers that send info and error messages to Android's log under one shared tag.
 */
package app.download;

import android.util.Log;

/** The download queue's log. */
public class DownloadLog {

    private static final String TAG = "Download";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
