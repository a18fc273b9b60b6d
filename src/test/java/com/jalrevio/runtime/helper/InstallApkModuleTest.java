/*
 * Tests for the APK and file helper module: package queries, the launcher app list as JSON, icons
 * as Base64 PNG, APK parsing by path, install and uninstall intents, broadcasts forwarded to the
 * front end, file jobs and the free-storage check. Installed packages are faked through
 * Robolectric's package manager shadow, and every native event the module emits is recorded as
 * "event data" in a list. Each test gets a fresh "files" folder under the cache directory for the
 * files it writes.
 */
package com.jalrevio.runtime.helper;

import static com.jalrevio.runtime.helper.Calls.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.util.Base64;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

import eskit.sdk.core.f;
import eskit.sdk.support.args.EsMap;
import eskit.sdk.support.core.EsProxy;

@RunWith(RobolectricTestRunner.class)
public class InstallApkModuleTest {

    private static final String APP1 = "com.example.app1";
    /**
     * Absolute, because the module receives it as a plain path string; the same APK backs both the
     * fake installed package and the by-path tests.
     */
    private static final File APP1_APK = new File("target/test-apks/app1.apk").getAbsoluteFile();

    /**
     * Each entry is the event name, a space, then the data's string form, in emission order.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;
    private InstallApkModule module;
    private File dir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        module = (InstallApkModule) f.a().getModules().get(InstallApkModule.class.getName());
        // Replaced in each setUp so only this test's events land in this test's list.
        EsProxy.get().setNativeEventListener((event, data) -> events.add(event + " " + data));
        dir = new File(app.getCacheDir(), "files");
        dir.mkdirs();
    }

    /** com.example.app1, version 3, with a launcher activity, as the device holds it. */
    private void installApp1(int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = APP1;
        info.versionCode = 3;
        info.versionName = "3.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = APP1;
        info.applicationInfo.nonLocalizedLabel = "App One";
        info.applicationInfo.flags = flags;
        // Pointing the source directories at the real APK is what makes the reported package size
        // equal that file's length.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = APP1_APK.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(APP1, APP1 + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // MAIN with LAUNCHER and DEFAULT categories is what lets the app list and runApp find the
        // launcher activity.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // A small real bitmap gives the icon encoders something to compress.
        Bitmap icon = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        shadowOf(app.getPackageManager()).setApplicationIcon(APP1, new BitmapDrawable(app.getResources(), icon));
    }

    private File write(String name, String text) throws Exception {
        File file = new File(dir, name);
        // Creates parent folders so names such as "a/b/c.txt" work; text is written as UTF-8.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void getEsInfoResolvesTheHostVersions() throws Exception {
        EsMap info = (EsMap) await(module::getEsInfo);
        // The version comes back as an integer 1 and eskit_ver_code as a double 1.0, so both types
        // are checked exactly.
        assertEquals(1, info.get("version"));
        assertEquals(1.0, info.get("eskit_ver_code"));
    }

    @Test
    public void queriesOnAnInstalledPackage() throws Exception {
        installApp1(0);
        StorageStats stats = new StorageStats();
        // The size query adds code, data and cache bytes: 1000 + 200 + 30 = 1230.
        stats.codeBytes = 1000;
        stats.dataBytes = 200;
        stats.cacheBytes = 30;
        shadowOf(app.getSystemService(StorageStatsManager.class))
                .addStorageStats(StorageManager.UUID_DEFAULT, APP1, Process.myUserHandle(), stats);

        assertEquals(true, await(p -> module.isInstall(APP1, p)));
        assertEquals(3, await(p -> module.getAppVersionCode(APP1, p)));
        assertEquals(1230L, await(p -> module.getAppSize(APP1, p)));
    }

    @Test
    public void missingPackageOrEmptyName() throws Exception {
        // For an unknown or empty package each query has its own fallback: false, -1, 0L or null.
        assertEquals(false, await(p -> module.isInstall("com.example.none", p)));
        assertEquals(false, await(p -> module.isInstall("", p)));
        assertEquals(-1, await(p -> module.getAppVersionCode("com.example.none", p)));
        assertEquals(0L, await(p -> module.getAppSize("com.example.none", p)));
        assertEquals(false, await(p -> module.runApp("com.example.none", p)));
        assertNull(await(p -> module.getLocalAppIcon("", p)));
        assertNull(await(p -> module.getLocalAppIcon("com.example.none", p)));
        assertNull(await(p -> module.getApkInfoByPath("", p)));
    }

    @Test
    public void getLocalInstalledAppsListsLauncherAppsAsJson() throws Exception {
        installApp1(0);
        EsMap result = (EsMap) await(p -> module.getLocalInstalledApps(false, false, p));
        // The exact string fixes the JSON field order and puts the list under the key e_localApp.
        assertEquals("[{\"packageName\":\"com.example.app1\",\"versionName\":\"3.0\",\"versionCode\":3,\"packageSize\":"
                + APP1_APK.length() + ",\"appName\":\"App One\"}]", result.get("e_localApp"));
    }

    @Test
    public void getLocalInstalledAppsLeavesSystemAppsOutUnlessAsked() throws Exception {
        installApp1(ApplicationInfo.FLAG_SYSTEM);
        // A system app is left out when the first flag is false, and with nothing left the result
        // is null rather than an empty array.
        assertNull(await(p -> module.getLocalInstalledApps(false, false, p)));
        EsMap result = (EsMap) await(p -> module.getLocalInstalledApps(true, false, p));
        assertTrue(((String) result.get("e_localApp")).contains(APP1));
    }

    @Test
    public void getLocalAppIconGivesBase64Png() throws Exception {
        installApp1(0);
        byte[] png = Base64.decode((String) await(p -> module.getLocalAppIcon(APP1, p)), Base64.DEFAULT);
        // A PNG starts with one signature byte followed by the ASCII letters PNG, so bytes 1 to 3
        // prove the format.
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
    }

    @Test
    public void runAppStartsTheLauncherActivity() throws Exception {
        installApp1(0);
        assertEquals(true, await(p -> module.runApp(APP1, p)));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(APP1 + ".MainActivity", started.getComponent().getClassName());
    }

    @Test
    public void apkInfoAndIconByPathReadAnApkAndNotATextFile() throws Exception {
        EsMap info = (EsMap) await(p -> module.getApkInfoByPath(APP1_APK.getPath(), p));
        assertEquals(APP1, info.get("packageName"));
        // Version 1 and "1.0" come from the APK file itself, not from the fake installed record
        // with version 3.
        assertEquals(1, info.get("versionCode"));
        assertEquals("1.0", info.get("versionName"));
        assertEquals("App One", info.get("apkLabel"));
        byte[] png = Base64.decode((String) await(p -> module.getLocalAppIconByPath(APP1_APK.getPath(), p)), Base64.DEFAULT);
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
        String text = write("notes.txt", "not an apk").getPath();
        // A file that is not an APK yields null rather than an error.
        assertNull(await(p -> module.getApkInfoByPath(text, p)));
    }

    @Test
    public void installAndUninstallAskTheSystem() throws Exception {
        assertEquals(true, await(p -> module.installApkByPath(APP1_APK.getPath(), APP1, p)));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent carries a content URI from the app's file provider instead of a file
        // path; its stream length matching the APK shows it resolves to that file.
        assertEquals("net.yc.zhushou.utilcode.provider", install.getData().getAuthority());
        assertEquals(APP1_APK.length(), app.getContentResolver().openInputStream(install.getData()).available());
        // A path with no file behind it resolves false and starts no installer.
        assertEquals(false, await(p -> module.installApkByPath(new File(dir, "none.apk").getPath(), APP1, p)));

        // uninstallApk takes no promise, so the result is checked only through the started DELETE
        // intent.
        module.uninstallApk(APP1);
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:" + APP1), uninstall.getData());
    }

    @Test
    public void systemAndHelperBroadcastsReachTheFrontEnd() {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + APP1)));
        // The system ADDED broadcast and the helper's REMOVED.FAIL action both become
        // EVENT_ON_INSTALL, with result codes 1 and 4.
        app.sendBroadcast(new Intent("tv.huan.tvhelper.intent.action.PACKAGE_REMOVED.FAIL").putExtra("packageName", APP1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("EVENT_ON_INSTALL {pkgName=" + APP1 + ", result=1}",
                "EVENT_ON_INSTALL {pkgName=" + APP1 + ", result=4}"), events);
    }

    @Test
    public void fileJobs() throws Exception {
        File src = write("a/abc.txt", "abc");
        write("a/b/c.txt", "c");
        File target = new File(dir, "copy");
        target.mkdirs();
        // The copy goes into the target folder under the source's own file name.
        assertEquals(true, await(p -> module.copyFileToLocal(src.getPath(), target.getPath(), p)));
        assertEquals("abc", new String(Files.readAllBytes(new File(target, "abc.txt").toPath()), StandardCharsets.UTF_8));

        assertEquals(true, await(p -> module.copyFolder(new File(dir, "a").getPath(), new File(dir, "a2").getPath(), p)));
        assertEquals("c", new String(Files.readAllBytes(new File(dir, "a2/b/c.txt").toPath()), StandardCharsets.UTF_8));

        // The MD5 hex digest of the file's three bytes "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", await(p -> module.getMd5(src.getPath(), p)));
        assertEquals(true, await(p -> module.deleteFile(src.getPath(), p)));
        // Deleting a file that is already gone resolves false.
        assertEquals(false, await(p -> module.deleteFile(src.getPath(), p)));
        assertEquals(true, await(p -> module.deleteFolder(new File(dir, "a2").getPath(), p)));
        assertFalse(new File(dir, "a2").exists());
        // a/b is given rwxr-x--- before deleteDir runs, to see what deleteDir leaves behind.
        Files.setPosixFilePermissions(new File(dir, "a/b").toPath(), PosixFilePermissions.fromString("rwxr-x---"));
        assertEquals(true, await(p -> module.deleteDir(new File(dir, "a").getPath(), p)));
        assertFalse(new File(dir, "a/b/c.txt").exists());
        // deleteDir removed the file inside, yet a/b still exists with its permissions unchanged.
        assertEquals("rwxr-x---", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(dir, "a/b").toPath())));
        assertEquals(true, await(p -> module.checkFileWritePermission(dir.getPath(), p)));
        // A path that does not exist is reported as not writable.
        assertEquals(false, await(p -> module.checkFileWritePermission(new File(dir, "none").getPath(), p)));
    }

    @Test
    public void lowMemoryMeansUnderTwoGigabytesFree() throws Exception {
        long gb = 1024L * 1024 * 1024;
        // Three gigabytes in the shadow's block count; the data directory then shows four times
        // that in total and three gigabytes free and available.
        int threeGb = (int) (3 * gb / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 * threeGb, threeGb, threeGb);
        assertEquals(false, await(module::checkIsLowMemory));
        // With three gigabytes available the old check reports false, while the new check given 2
        // * 1024 * 1024 = 2097152 reports true.
        assertEquals(true, await(p -> module.checkIsLowMemoryNew(2 * 1024 * 1024, p)));
    }
}
