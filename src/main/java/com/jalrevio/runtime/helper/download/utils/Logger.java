/*
 * Routes log calls by form. Tagged calls ignore the tag and go to SupportLog, while one-argument
 * calls go to android.util.Log at error level under the fixed TAG.
 */
package com.jalrevio.runtime.helper.download.utils;

import android.util.Log;

import eskit.sdk.support.log.SupportLog;

public class Logger {
    static final boolean isDebug = true;
    static final String TAG = "Huan-";

    public static void d(String tag, String msg) {
        SupportLog.debug(msg);
    }

    /**
     * isDebug is a constant true, so this always logs.
     */
    public static void d(String msg) {
        if (isDebug)
            Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        SupportLog.error(msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Info messages are written at SupportLog's error level.
     */
    public static void i(String tag, String msg) {
        SupportLog.error(msg);
    }

    public static void i(String msg) {
        Log.e(TAG, msg);
    }

    public static void w(String tag,String msg){
        SupportLog.warn(msg);
    }
}
