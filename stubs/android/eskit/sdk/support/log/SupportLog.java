/* Stand-in for the eskit host's SupportLog: writes to the Android log under the tag "EsSupport". */
package eskit.sdk.support.log;

import android.util.Log;

public class SupportLog {

    private static final String TAG = "EsSupport";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
