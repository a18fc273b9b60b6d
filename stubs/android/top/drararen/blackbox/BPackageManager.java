/*
 * Stand-in for the BlackBox engine's package manager of guest apps (the engine is not rebuilt):
 * answers from the packages that BlackBoxCore recorded, reading each installed base.apk.
 */
package top.drararen.blackbox;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.drararen.blackbox.core.env.BEnvironment;

public class BPackageManager {

    /** Null unless the package is installed for the user. */
    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        if (!BlackBoxCore.get().isInstalled(packageName, userId)) {
            return null;
        }
        File apk = BEnvironment.getBaseApkDir(packageName);
        PackageInfo info = BlackBoxCore.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), flags);
        if (info != null && info.applicationInfo != null) {
            info.applicationInfo.sourceDir = apk.getAbsolutePath();
            info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
            info.applicationInfo.dataDir = BEnvironment.getDataDir(packageName, userId).getAbsolutePath();
        }
        return info;
    }

    /** The receivers of the installed package that the intent names (by package or component). */
    public List<ResolveInfo> queryBroadcastReceivers(Intent intent, int flags, String resolvedType, int userId) {
        // Unlike PackageManager.queryBroadcastReceivers, which matches the intent's action,
        // categories and data against receivers' intent filters and honours flags, this stub
        // ignores filters, flags and resolvedType: it lists every receiver of the named package,
        // or only the one whose class the component names.
        List<ResolveInfo> result = new ArrayList<>();
        String packageName = BlackBoxCore.packageOf(intent);
        PackageInfo info = packageName == null ? null : getPackageInfo(packageName, PackageManager.GET_RECEIVERS, userId);
        if (info != null && info.receivers != null) {
            ComponentName component = intent.getComponent();
            for (ActivityInfo receiver : info.receivers) {
                if (component == null || component.getClassName().equals(receiver.name)) {
                    ResolveInfo resolveInfo = new ResolveInfo();
                    resolveInfo.activityInfo = receiver;
                    result.add(resolveInfo);
                }
            }
        }
        return result;
    }

    public ServiceInfo getServiceInfo(ComponentName component, int flags, int userId) {
        PackageInfo info = component == null ? null : getPackageInfo(component.getPackageName(), PackageManager.GET_SERVICES, userId);
        if (info != null && info.services != null) {
            for (ServiceInfo service : info.services) {
                if (component.getClassName().equals(service.name)) {
                    return service;
                }
            }
        }
        return null;
    }
}
