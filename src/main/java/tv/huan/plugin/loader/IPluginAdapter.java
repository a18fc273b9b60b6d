/*
 * The contract ApkLoader delegates to, one method per facade call, so an implementation supplies
 * the actual engine. ApkLoader calls applicationAttachBaseContext once, from its first successful
 * init, and applicationOnCreate each time its own applicationOnCreate runs.
 */
package tv.huan.plugin.loader;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import tv.huan.plugin.loader.entity.InstallApkResult;
import tv.huan.plugin.loader.entity.OpenAppEntity;
import tv.huan.plugin.loader.entity.VPackageInfo;

public interface IPluginAdapter {
    boolean openApp(String packageName) throws StartAppException;
    /**
     * Receives the context passed to ApkLoader.init, right after the adapter is stored.
     */
    void applicationAttachBaseContext(Context baseContext);
    void applicationOnCreate(Application application);
    void killBServerPid(Context context);
    List<VPackageInfo> getInstalledApps();

    /**
     * Reached through ApkLoader.stopApp.
     */
    void stopPackage(String packageName);

    void killBAppProcess(Context context);

    /**
     * ApkLoader uses -1 as its own fallback when it cannot call this method.
     */
    int isBAppRunning(Context context);

    boolean checkBServerEnableExit(Context context);

    VPackageInfo getPackageInfo(String packageName);

    boolean uninstallApp(String packageName);

    /**
     * Called by ApkLoader.startService with its requireForeground argument.
     */
    boolean startService(Intent intent,boolean requireForeground) throws StartAppException;

    boolean sendBroadcast(Intent intent);

    boolean checkAppInstalled(String packageName);

    boolean stopService(Intent intent);

    String getModuleName();

    InstallApkResult installApp(String fullPath);

    boolean startApp(String packageName) throws StartAppException;

    boolean startApp(Intent intent) throws StartAppException;

    boolean startApp(OpenAppEntity openAppEntity) throws StartAppException;
}
