/*
 * A single process-wide facade that forwards app management to one IPluginAdapter supplied at
 * init: installing, removing and querying packages, starting apps and services, broadcasts, and
 * killing processes. Every public method except getModuleName first refuses to act below Android
 * 5.0 (API 21), logging an error and returning a fallback. It returns the same fallback while no
 * adapter is set, so calls made before init, or after an init with a null adapter, do nothing.
 * Fallbacks are false, null or -1, except checkBServerEnableExit, which falls back to true.
 */
package tv.huan.plugin.loader;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.List;

import tv.huan.plugin.loader.entity.InstallApkResult;
import tv.huan.plugin.loader.entity.OpenAppEntity;
import tv.huan.plugin.loader.entity.VPackageInfo;

public class ApkLoader {
    /**
     * Log tag for the version-check errors written by each method.
     */
    public static final String TAG = ApkLoader.class.getSimpleName();
    /**
     * Set by the first init that passes the version check, even when that adapter is null, so
     * later init calls cannot replace or supply the adapter.
     */
    private boolean initialized;
    /**
     * The only delegate for all work; stays null until init, and every method checks it before
     * use.
     */
    private IPluginAdapter pluginAdapter;

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile ApkLoader INSTANCE = null;

    private ApkLoader() {
    }

    /**
     * Takes the lock only while the instance is still null; after that, calls just read the
     * volatile field.
     */
    public static ApkLoader getInstance() {
        if (INSTANCE == null) {
            synchronized (ApkLoader.class) {
                // Checked again under the lock because another thread may have created the
                // instance while this one waited.
                if (INSTANCE == null) {
                    INSTANCE = new ApkLoader();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Does nothing if init has not yet stored an adapter, so init must run first for the adapter
     * to see the Application.
     */
    public void applicationOnCreate(Application app) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "applicationOnCreate: BlackBox Only supports Android 5.0 and above!");
            return;
        }

        if (this.pluginAdapter != null) {
            this.pluginAdapter.applicationOnCreate(app);
        }
    }

    public boolean checkAppInstalled(String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "checkAppInstalled: BlackBox Only supports Android 5.0 and above!");
            return false;
        }
        if (this.pluginAdapter != null) {
            return this.pluginAdapter.checkAppInstalled(packageName);
        }
        return false;
    }

    /**
     * Unlike the other boolean methods, it falls back to true on old devices and when no adapter
     * is set.
     */
    public boolean checkBServerEnableExit(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "checkBServerEnableExit: BlackBox Only supports Android 5.0 and above!");
            return true;
        }
        if (this.pluginAdapter != null) {
            return this.pluginAdapter.checkBServerEnableExit(context);
        }
        return true;
    }

    /**
     * Falls back to null rather than an empty list, so callers must check for null.
     */
    public List<VPackageInfo> getInstalledApps() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "getInstalledApps: BlackBox Only supports Android 5.0 and above!");
            return null;
        }
        if (this.pluginAdapter != null) {
            return this.pluginAdapter.getInstalledApps();
        }
        return null;
    }

    /**
     * The only method without the API 21 check; it returns null only when no adapter is set.
     */
    public String getModuleName() {
        if (this.pluginAdapter != null) {
            return this.pluginAdapter.getModuleName();
        }
        return null;
    }

    public VPackageInfo getPackageInfo(String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "getPackageInfo: BlackBox Only supports Android 5.0 and above!");
            return null;
        }
        if (this.pluginAdapter != null) {
            return this.pluginAdapter.getPackageInfo(packageName);
        }
        return null;
    }

    /**
     * The version check comes before the initialized check, so on old devices init never marks
     * itself done and every later call also returns early.
     */
    public void init(Context context, IPluginAdapter pluginAdapter) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "init: BlackBox Only supports Android 5.0 and above!");
            return;
        }
        // Makes init one-shot: a second call, even with a different adapter or context, is
        // ignored.
        if (this.initialized) {
            return;
        }
        this.pluginAdapter = pluginAdapter;
        this.initialized = true;
        // The base context is forwarded only on this first successful init, so the adapter
        // receives it exactly once.
        if (this.pluginAdapter != null) {
            this.pluginAdapter.applicationAttachBaseContext(context);
        }
    }

    public InstallApkResult installApp(String path) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "installApp: BlackBox Only supports Android 5.0 and above!");
            return null;
        }

        if (this.pluginAdapter != null) {
            return this.pluginAdapter.installApp(path);
        }
        return null;
    }

    /**
     * Returns -1 when it cannot ask the adapter; any other value is whatever the adapter reports.
     */
    public int isBAppRunning(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "isBAppRunning: BlackBox Only supports Android 5.0 and above!");
            return -1;
        }
        if (this.pluginAdapter != null) {
            return this.pluginAdapter.isBAppRunning(context);
        }
        return -1;
    }

    public void killBAppProcess(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "killBAppProcess: BlackBox Only supports Android 5.0 and above!");
            return;
        }
        if (this.pluginAdapter != null) {
            this.pluginAdapter.killBAppProcess(context);
        }
    }

    public void killBServerPid(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "killBServerPid: BlackBox Only supports Android 5.0 and above!");
            return;
        }
        if (this.pluginAdapter != null) {
            this.pluginAdapter.killBServerPid(context);
        }
    }

    /**
     * StartAppException comes only from the adapter; the fallback paths return false without
     * throwing.
     */
    public boolean openApp(String packageName) throws StartAppException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "openApp: BlackBox Only supports Android 5.0 and above!");
            return false;
        }
        if (this.pluginAdapter != null) {
            return this.pluginAdapter.openApp(packageName);
        }
        return false;
    }

    public boolean sendBroadcast(Intent broadcastIntent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "sendBroadcast: BlackBox Only supports Android 5.0 and above!");
            return false;
        }
        if (this.pluginAdapter != null) {
            return this.pluginAdapter.sendBroadcast(broadcastIntent);
        }
        return false;
    }

    public boolean startApp(OpenAppEntity openAppEntity) throws StartAppException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "startApp: BlackBox Only supports Android 5.0 and above!");
            return false;
        }
        if (this.pluginAdapter != null) {
            return this.pluginAdapter.startApp(openAppEntity);
        }
        return false;
    }

    /**
     * requireForeground is passed unchanged to the adapter, which hands it to the engine's startService.
     */
    public boolean startService(Intent intent, boolean requireForeground) throws StartAppException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "startService: BlackBox Only supports Android 5.0 and above!");
            return false;
        }
        if (this.pluginAdapter != null) {
            return this.pluginAdapter.startService(intent, requireForeground);
        }
        return false;
    }

    /**
     * Forwards to the adapter's stopPackage; nothing happens on old devices or without an adapter.
     */
    public void stopApp(String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "stopApp: BlackBox Only supports Android 5.0 and above!");
            return;
        }
        if (this.pluginAdapter != null) {
            this.pluginAdapter.stopPackage(packageName);
        }
    }

    public boolean stopService(Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "stopService: BlackBox Only supports Android 5.0 and above!");
            return false;
        }
        if (this.pluginAdapter != null) {
            return this.pluginAdapter.stopService(intent);
        }
        return false;
    }

    public boolean uninstallApp(String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "uninstallApp: BlackBox Only supports Android 5.0 and above!");
            return false;
        }
        if (this.pluginAdapter != null) {
            return this.pluginAdapter.uninstallApp(packageName);
        }
        return false;
    }

    /**
     * Overload that names the target by package; the adapter decides what to launch.
     */
    public boolean startApp(String packageName) throws StartAppException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "startApp: BlackBox Only supports Android 5.0 and above!");
            return false;
        }
        if (this.pluginAdapter != null) {
            return this.pluginAdapter.startApp(packageName);
        }
        return false;
    }

    /**
     * Overload that passes the caller's Intent unchanged to the adapter's startApp(Intent).
     */
    public boolean startApp(Intent intent) throws StartAppException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "startApp: BlackBox Only supports Android 5.0 and above!");
            return false;
        }
        if (this.pluginAdapter != null) {
            return this.pluginAdapter.startApp(intent);
        }
        return false;
    }
}
