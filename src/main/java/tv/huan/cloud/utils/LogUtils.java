/*
 * Writes error and debug messages to Logcat under one tag. When the VirtualControl holder's config
 * has a VLogListener, the message goes to that listener too. Nothing happens while isDebug is
 * false.
 */
package tv.huan.cloud.utils;

import android.util.Log;

import tv.huan.cloud.VirtualControl;
import tv.huan.cloud.VirtualInitConfig;
import tv.huan.cloud.inf.VLogListener;

/**
 * 日志：isDebug 打开时输出到 Logcat，并交给初始化配置中的 VLogListener
 */
public final class LogUtils {

    private static final String TAG = "VirtualControl";

    public static boolean isDebug = false;

    public static void e(String msg) {
        log(Log.ERROR, msg);
    }

    public static void d(String msg) {
        log(Log.DEBUG, msg);
    }

    private static void log(int level, String msg) {
        if (!isDebug) {
            return;
        }
        // String.valueOf makes a null message print as the text null.
        Log.println(level, TAG, String.valueOf(msg));
        VirtualInitConfig config = VirtualControl.getHolder().getConfig();
        // Without a config, the message goes to Logcat only.
        VLogListener listener = config == null ? null : config.getLogListener();
        if (listener != null) {
            listener.log(level, TAG, msg);
        }
    }

    private LogUtils() {
    }
}
