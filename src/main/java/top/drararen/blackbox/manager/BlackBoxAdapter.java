/*
 * Implements the plugin loader's IPluginAdapter by delegating each operation to BlackBoxCore and
 * its package and activity managers. It turns results and failures into the loader's types, such
 * as StartAppException, InstallApkResult and VPackageInfo. The Context stored by
 * applicationAttachBaseContext is shared state: getInstalledApps, getPackageInfo, startApp with an
 * OpenAppEntity and applicationOnCreate all read it, so the host application must call
 * applicationAttachBaseContext first. The string and OpenAppEntity forms of startApp each build an
 * Intent and end in startApp(Intent).
 */
package top.drararen.blackbox.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.drararen.blackbox.BlackBoxCore;
import top.drararen.blackbox.app.SystemWindow;
import top.drararen.blackbox.entity.pm.InstallResult;

import tv.huan.plugin.loader.IPluginAdapter;
import tv.huan.plugin.loader.StartAppException;
import tv.huan.plugin.loader.entity.InstallApkResult;
import tv.huan.plugin.loader.entity.OpenAppEntity;
import tv.huan.plugin.loader.entity.VPackageInfo;
import tv.huan.plugin.loader.utils.DrawableTool;
import tv.huan.plugin.loader.utils.OpenAppUtil;

public class BlackBoxAdapter implements IPluginAdapter {

    public static final String TAG = BlackBoxAdapter.class.getSimpleName();

    /**
     * Set only by applicationAttachBaseContext and null until then; while it is null,
     * getInstalledApps returns an empty list.
     */
    private Context mContext;


    @Override
    public boolean checkAppInstalled(String pkgname) {
        return BlackBoxCore.get().isInstalled(pkgname, 0);
    }

    @Override
    public boolean openApp(String packageName) throws StartAppException {

        // Any launch failure is rethrown as StartAppException, which carries only the original
        // exception's message.
        try {
            BlackBoxCore.get().launchApk(packageName, 0);
            return true;
        } catch (Exception e) {
            throw new StartAppException(e.getMessage());
        }
    }

    @Override
    public boolean startApp(String intentDescription) throws StartAppException {

        if (intentDescription == null) {
            return false;
        }

        try {
            // OpenAppUtil.formatIntent turns the description into an Intent. A failure there
            // surfaces as StartAppException, and a null Intent makes the delegate return false.
            final Intent intent = OpenAppUtil.formatIntent(intentDescription);
            return startApp(intent);
        } catch (Exception e) {
            throw new StartAppException(e.getMessage());
        }
    }

    @Override
    public boolean startApp(Intent intent) throws StartAppException {

        if (intent == null) {
            return false;
        }

        try {
            return BlackBoxCore.get().launchIntent(intent, 0);
        } catch (Exception e) {
            throw new StartAppException(e.getMessage());
        }
    }

    @Override
    public boolean startApp(OpenAppEntity openAppEntity) throws StartAppException {

        if (openAppEntity == null) {
            throw new StartAppException("params == null");
        }

        // A non-empty intent description takes precedence over the package name; pkgname is needed
        // only when the description is null or empty.
        if (openAppEntity.getIntentExtra() != null
                && !openAppEntity.getIntentExtra().isEmpty()) {
            return startApp(openAppEntity.getIntentExtra());
        }

        if (openAppEntity.getPkgname() == null) {
            throw new StartAppException("pkgname == null");
        }

        // The not-installed StartAppException thrown inside this try is caught by the catch below
        // and rethrown with the same message.
        try {
            if (checkAppInstalled(openAppEntity.getPkgname())) {
                Intent intent = OpenAppUtil.buildIntent(mContext, openAppEntity);
                return startApp(intent);
            } else {
                throw new StartAppException(openAppEntity.getPkgname() + "not install");
            }
        } catch (Exception e) {
            throw new StartAppException(e.getMessage());
        }
    }

    @Override
    public boolean sendBroadcast(Intent intent) {

        if (intent == null) {
            return false;
        }

        boolean result = false;
        List<ResolveInfo> resolveInfoList = BlackBoxCore.getBPackageManager().queryBroadcastReceivers(
                intent, 0, null,
                0);

        // The broadcast is sent only when the virtual package manager resolves at least one
        // receiver; otherwise the method returns false without sending.
        if (resolveInfoList != null && resolveInfoList.size() > 0) {

            Intent sendResult = BlackBoxCore.getBActivityManager().sendBroadcast(intent, null, 0);
            Log.d(TAG, "sendBroadcast: 这里查找到对应的 BroadcastReceiver");
            // Success means that sendBroadcast returned a non-null Intent.
            if (sendResult != null) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean startService(Intent intent, boolean requireForeground) throws StartAppException {

        boolean result = false;

        if (intent == null) {
            return result;
        }

        try {
            // The service must resolve in the virtual package manager by the intent's component.
            // If it does not, the component is logged when present and false is returned instead
            // of throwing.
            ServiceInfo serviceInfo = BlackBoxCore.getBPackageManager().getServiceInfo(intent.getComponent(), 0, 0);
            if (serviceInfo == null) {
                if (intent.getComponent() != null) {
                    Log.e(TAG, "startService: package = " + intent.getComponent().getPackageName()
                            + " | className = " + intent.getComponent().getClassName());
                }
                Log.e(TAG, "startService: serviceInfo == null");
                return result;
            }
            Log.e(TAG, "startService: " + serviceInfo.packageName + " | " + serviceInfo.name);
            // Returns true once startService returns without throwing; the outcome of the call
            // itself is not inspected.
            BlackBoxCore.getBActivityManager().startService(intent, null, requireForeground, 0);
            result = true;
        } catch (Exception e) {
            throw new StartAppException(e.getMessage());
        }

        return result;
    }

    @Override
    public boolean stopService(Intent intent) {

        if (intent == null) {
            return false;
        }

        int result = BlackBoxCore.getBActivityManager().stopService(intent, null, 0);
        // Only -1 counts as failure; any other value returned by stopService, including 0, is
        // reported as true.
        return result != -1;
    }

    @Override
    public boolean uninstallApp(String pkgname) {

        // Exceptions are printed and turned into false, so callers cannot tell why an uninstall
        // failed.
        try {
            BlackBoxCore.get().uninstallPackageAsUser(pkgname, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public InstallApkResult installApp(String path) {

        // Maps the install result field by field: packageName, msg as the error text, and the
        // success flag.
        InstallResult installResult = BlackBoxCore.get().installPackageAsUser(new File(path), 0);

        InstallApkResult result = new InstallApkResult();
        result.setPackageName(installResult.packageName);
        result.setError(installResult.msg);
        result.setSuccess(installResult.success);

        return result;
    }

    @Override
    public List<VPackageInfo> getInstalledApps() {

        List<VPackageInfo> appList = new ArrayList<>();

        if (mContext == null) {
            Log.e("error", "mContext = null ,please call applicationAttachBaseContext first");
            return appList;
        }

        try {
            // A RemoteException from the package queries ends the whole listing by being rethrown
            // unchecked, so no partial list is returned.
            List<PackageInfo> packageInfoList = BlackBoxCore.get().getInstalledPackages(0, 0);

            if (packageInfoList.isEmpty()) {
                return appList;
            }

            PackageManager packageManager = mContext.getPackageManager();
            for (PackageInfo packageInfo : packageInfoList) {
                VPackageInfo vPackageInfo = createPackageInfo(packageManager, packageInfo);
                appList.add(vPackageInfo);
            }

        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }

        return appList;
    }

    private static VPackageInfo createPackageInfo(PackageManager packageManager, PackageInfo packageInfo) throws RemoteException {
        // The application info comes from BlackBoxCore, but the label and icon are resolved
        // through the host context's PackageManager. The icon is kept both as a Drawable and as
        // bytes converted through a Bitmap.
        ApplicationInfo appInfo = BlackBoxCore.get().getApplicationInfo(packageInfo.packageName, 0, 0);
        String appName = packageManager.getApplicationLabel(appInfo).toString();
        Drawable drawable = packageManager.getApplicationIcon(appInfo);

        VPackageInfo vPackageInfo = new VPackageInfo();
        vPackageInfo.setAppName(appName);
        vPackageInfo.setPackageName(packageInfo.packageName);
        vPackageInfo.setIcon(drawable);
        vPackageInfo.setIconByte(DrawableTool.bitmap2Bytes(DrawableTool.drawableToBitmap(drawable)));
        vPackageInfo.setVersionName(packageInfo.versionName);
        vPackageInfo.setVersionCode(packageInfo.versionCode);
        return vPackageInfo;
    }

    @Override
    public VPackageInfo getPackageInfo(String pkgName) {

        try {
            // Returns null when the package is unknown or the remote call fails.
            PackageInfo info = BlackBoxCore.get().getPackageInfo(pkgName, 0,
                    0);
            if (info != null) {
                return createPackageInfo(mContext.getPackageManager(), info);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int isBAppRunning(Context context) {
        return BlackBoxCore.get().isBAppRunning(context);
    }

    @Override
    public void killBAppProcess(Context context) {
        BlackBoxCore.get().killBAppProcess(context);
    }

    @Override
    public void killBServerPid(Context context) {
        BlackBoxCore.get().killBServerPid(context);
        // Besides killing the server process, dismisses the SystemWindow singleton.
        SystemWindow.get().dismiss();
    }

    @Override
    public void stopPackage(String pkgName) {
        BlackBoxCore.get().stopPackage(pkgName, 0);
    }

    @Override
    public boolean checkBServerEnableExit(Context context) {
        return BlackBoxCore.get().checkBServerEnableExit(context);
    }

    @Override
    public String getModuleName() {
        // Returns the adapter's simple class name, BlackBoxAdapter.
        return BlackBoxAdapter.class.getSimpleName();
    }

    @Override
    public void applicationAttachBaseContext(Context context) {
        // Stores the context before AppManager's attach step so that later calls in this adapter
        // can use it.
        this.mContext = context;
        AppManager.INSTANCE.doAttachBaseContext(mContext);
    }

    @Override
    public void applicationOnCreate(Application application) {
        // Passes the stored base context rather than the application argument, so
        // applicationAttachBaseContext must have run first.
        AppManager.INSTANCE.doOnCreate(mContext);
    }
}
