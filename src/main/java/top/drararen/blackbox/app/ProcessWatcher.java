/*
 * Polls, every five seconds on the main thread, whether the host's ":p0" process is still in
 * front, and stops the given package once that process is listed but neither foreground nor
 * visible. doWatcher starts the chain: loop posts a delayed FLAG_INTERVAL message, the handler
 * calls listen, and listen reposts through loop unless it stops the package or gets an empty name.
 * One FLAG_TIMEOUT message, due a minute after doWatcher, ends polling if isBAppRunning then
 * returns -1. All callers share the one static handler, so close or either stop path drops every
 * pending message at once.
 */
package top.drararen.blackbox.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

import top.drararen.blackbox.BlackBoxCore;

/**
 * watcherProcess
 */

public class ProcessWatcher {
    private static final String TAG = "ProcessWatcher";

    /**
     * Both delays are in milliseconds: each poll runs 5 s after the previous one, and the timeout
     * check runs once, 60 s after doWatcher.
     */
    private static final long INTERVAL_TIME = 5 * 1000;
    private static final long MAX_TIMEOUT = 60 * 1000;
    private static final int FLAG_INTERVAL = 1;
    private static final int FLAG_TIMEOUT = 2;

    /**
     * Bound to the main looper, so listen and the timeout check run on the UI thread; for
     * FLAG_INTERVAL, msg.obj carries the package name.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FLAG_INTERVAL:
                    listen((String) msg.obj);
                    break;
                case FLAG_TIMEOUT:
                    // Only -1 stops polling; any other result leaves the chain running with no
                    // later timeout, since none is queued again.
                    if (BlackBoxCore.get().isBAppRunning(BlackBoxCore.getContext()) == -1) {
                        Log.e(TAG, "loop:  p0 进程未存活，轮询超时");
                        handler.removeCallbacksAndMessages(null);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created lazily by getInstance; volatile so the double-checked lock publishes a fully built
     * object.
     */
    private volatile static ProcessWatcher instance;

    private ProcessWatcher() {
    }

    public static ProcessWatcher get() {
        return getInstance();
    }

    private static ProcessWatcher getInstance() {
        if (instance == null) {
            synchronized (ProcessWatcher.class) {
                if (instance == null) {
                    instance = new ProcessWatcher();
                }
            }
        }

        return instance;
    }

    private static void listen(String pkg) {
        // An empty or null name returns before loop, so the polling chain ends here.
        if (TextUtils.isEmpty(pkg)) return;
        ActivityManager mActivityManager =
                (ActivityManager) BlackBoxCore.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processList = mActivityManager.getRunningAppProcesses();
            if (processList != null) {
                int p0 = -1;
                // Matches the full process name, host package plus ":p0"; p0 stays -1 unless such
                // a process is listed.
                String process = BlackBoxCore.get().getHostPackageName() + ":p0";
                Iterator<ActivityManager.RunningAppProcessInfo> it = processList.iterator();
                while (it.hasNext()) {
                    ActivityManager.RunningAppProcessInfo processInfo = it.next();
                    if (processInfo.processName.equals(process)) {
                        p0 = processInfo.pid;
                        int importance = processInfo.importance;
                        // Foreground or visible keeps polling through the loop call below; any
                        // other importance stops the package, clears every pending message
                        // including the timeout, and returns without queuing another poll.
                        if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                                importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                            Log.e(TAG, "startWatcher: p0 进程存活在前台");
                            break;
                        } else {
                            Log.e(TAG, "startWatcher: p0 进程退到后台, 杀进程");
                            BlackBoxCore.get().stopPackage(pkg, 0);
                            handler.removeCallbacksAndMessages(null);
                            return;
                        }
                    }
                }
                if (p0 == -1) {
                    Log.e(TAG, "startWatcher: p0 进程不存在");
                }
            }
        }

        // Also reached when the ActivityManager or the process list is null or no ":p0" process is
        // found, so those cases keep polling.
        loop(pkg);
    }

    private static void loop(String pkg) {
        Log.e(TAG, "loop: 开启轮询");
        Message message = Message.obtain();
        message.what = FLAG_INTERVAL;
        message.obj = pkg;
        handler.sendMessageDelayed(message, INTERVAL_TIME);
    }

    public void close() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void doWatcher(String pkg) {
        loop(pkg);

        Message message = Message.obtain();
        message.what = FLAG_TIMEOUT;
        handler.sendMessageDelayed(message, MAX_TIMEOUT);
    }
}
