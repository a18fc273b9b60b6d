/*
 * Stand-in for the BlackBox virtual-app engine's core (a whole engine, not rebuilt; no registry
 * serves it). It runs no guest code: it keeps the bookkeeping a caller can see. Install parses the
 * APK with the host package manager, copies it to BEnvironment.getBaseApkDir and records the
 * package for the user; the package queries answer from those records; uninstall removes the
 * record and the folders; a launch opens VirtualLauncherActivity and marks the package running.
 * All state lies in files under the host app's data folder (BEnvironment), looked up at each call.
 */
package top.drararen.blackbox;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.RemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import top.drararen.blackbox.app.VirtualLauncherActivity;
import top.drararen.blackbox.core.env.BEnvironment;
import top.drararen.blackbox.entity.pm.InstallResult;

public class BlackBoxCore {

    private static final BlackBoxCore INSTANCE = new BlackBoxCore();
    private static final BPackageManager PACKAGE_MANAGER = new BPackageManager();
    private static final BActivityManager ACTIVITY_MANAGER = new BActivityManager();

    private Context attachedContext;

    public static BlackBoxCore get() {
        return INSTANCE;
    }

    /** The host app: the one running now, else the context the engine was attached with. */
    public static Context getContext() {
        Application app = ActivityThread.currentApplication();
        return app != null ? app : INSTANCE.attachedContext;
    }

    /** The host's package manager. */
    public static PackageManager getPackageManager() {
        return getContext().getPackageManager();
    }

    public static String getHostPkg() {
        return getContext().getPackageName();
    }

    public static BPackageManager getBPackageManager() {
        return PACKAGE_MANAGER;
    }

    public static BActivityManager getBActivityManager() {
        return ACTIVITY_MANAGER;
    }

    /** Holds one empty file per guest package marked running. */
    public static File getRunningDir() {
        return new File(BEnvironment.getAppRootDir().getParentFile(), "system/running");
    }

    public void doAttachBaseContext(Context context) {
        attachedContext = context;
    }

    public void doCreate() {
        BEnvironment.getAppRootDir().mkdirs();
        BEnvironment.getUserDir(0).mkdirs();
    }

    public String getHostPackageName() {
        return getHostPkg();
    }

    public boolean isInstalled(String packageName, int userId) {
        return packageName != null && record(packageName, userId).exists();
    }

    public InstallResult installPackageAsUser(File apk, int userId) {
        InstallResult result = new InstallResult();
        PackageInfo info = getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        if (info == null) {
            result.msg = "not an APK: " + apk;
            return result;
        }
        result.packageName = info.packageName;
        try {
            File baseApk = BEnvironment.getBaseApkDir(info.packageName);
            if (!baseApk.getCanonicalFile().equals(apk.getCanonicalFile())) {
                copy(apk, baseApk);
            }
            File record = record(info.packageName, userId);
            record.getParentFile().mkdirs();
            record.createNewFile();
            result.success = true;
        } catch (IOException e) {
            result.msg = e.getMessage();
        }
        return result;
    }

    public void uninstallPackageAsUser(String packageName, int userId) {
        record(packageName, userId).delete();
        deleteTree(BEnvironment.getDataDir(packageName, userId));
        new File(getRunningDir(), packageName).delete();
        File[] users = recordsDir().listFiles();
        if (users != null) {
            for (File user : users) {
                if (new File(user, packageName).exists()) {
                    return;
                }
            }
        }
        deleteTree(BEnvironment.getAppDir(packageName));
    }

    public List<PackageInfo> getInstalledPackages(int flags, int userId) throws RemoteException {
        List<PackageInfo> packages = new ArrayList<>();
        String[] names = new File(recordsDir(), String.valueOf(userId)).list();
        if (names != null) {
            for (String name : names) {
                PackageInfo info = PACKAGE_MANAGER.getPackageInfo(name, flags, userId);
                if (info != null) {
                    packages.add(info);
                }
            }
        }
        return packages;
    }

    public PackageInfo getPackageInfo(String packageName, int flags, int userId) throws RemoteException {
        return PACKAGE_MANAGER.getPackageInfo(packageName, flags, userId);
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) throws RemoteException {
        PackageInfo info = PACKAGE_MANAGER.getPackageInfo(packageName, flags, userId);
        return info == null ? null : info.applicationInfo;
    }

    /** Opens the package's first activity; throws when the package is not installed. */
    public void launchApk(String packageName, int userId) {
        PackageInfo info = PACKAGE_MANAGER.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES, userId);
        if (info == null) {
            throw new IllegalStateException(packageName + " is not installed");
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        if (info.activities != null && info.activities.length > 0) {
            intent.setClassName(packageName, info.activities[0].name);
        }
        launchIntent(intent, userId);
    }

    /** False when the intent names no installed package. */
    public boolean launchIntent(Intent intent, int userId) {
        String packageName = packageOf(intent);
        if (!isInstalled(packageName, userId)) {
            return false;
        }
        markRunning(packageName);
        VirtualLauncherActivity.launch(new Intent(intent).setPackage(packageName), userId);
        return true;
    }

    /** The id of the process guest apps run in (the host's here), or -1 when none runs. */
    public int isBAppRunning(Context context) {
        String[] running = getRunningDir().list();
        return running == null || running.length == 0 ? -1 : Process.myPid();
    }

    public void killBAppProcess(Context context) {
        deleteTree(getRunningDir());
    }

    public void killBServerPid(Context context) {
        deleteTree(getRunningDir());
    }

    public void stopPackage(String packageName, int userId) {
        new File(getRunningDir(), packageName).delete();
    }

    /** The engine's server may exit once no guest app runs. */
    public boolean checkBServerEnableExit(Context context) {
        return isBAppRunning(context) == -1;
    }

    static String packageOf(Intent intent) {
        if (intent.getPackage() != null) {
            return intent.getPackage();
        }
        ComponentName component = intent.getComponent();
        return component == null ? null : component.getPackageName();
    }

    static void markRunning(String packageName) {
        File mark = new File(getRunningDir(), packageName);
        mark.getParentFile().mkdirs();
        try {
            mark.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static File recordsDir() {
        return new File(BEnvironment.getAppRootDir().getParentFile(), "system/users");
    }

    private static File record(String packageName, int userId) {
        return new File(recordsDir(), userId + "/" + packageName);
    }

    private static void copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
