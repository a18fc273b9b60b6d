/*
 * Robolectric tests that drive type 2 apps through the registered VirtualModule. Before each test
 * a temporary folder is mounted as a removable drive, and only then is initCloud called. The
 * module keeps its files on the drive under torbevan/: cache.json, APK copies in apks/ and user
 * data as plain folders in datas/. The tests cover install, listing, restore, uninstall and
 * clearing, plus calls that fail when no drive is mounted or the path is empty.
 */
package com.jalrevio.runtime.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import eskit.sdk.core.f;
import top.drararen.blackbox.core.env.BEnvironment;
import tv.huan.cloud.entity.Error;
import tv.huan.cloud.impl.VPathUtils;
import tv.huan.cloud.utils.PackageUtils;

/** USB apps (type 2) through the registered VirtualModule, with a folder mounted as the USB drive. */
@RunWith(RobolectricTestRunner.class)
public class VirtualModuleUsbTest {

    private static final String APP1 = "com.example.app1";
    private static final String APP2 = "com.example.app2";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final VirtualModule module = (VirtualModule) f.a().getModules().get(VirtualModule.class.getName());
    private File usb;

    @Before
    public void mountTheDriveAndInit() throws Exception {
        // The drive must be mounted before initCloud, since the install tests expect the drive to
        // be in use.
        usb = folder.newFolder("usb");
        UsbDrive.mount(usb);
        assertEquals(true, Calls.await(p -> module.initCloud("device-1", p)));
    }

    private JsonObject install(String apk) throws Exception {
        String path = new File("target/test-apks/" + apk + ".apk").getAbsolutePath();
        // Type 2 gets the drive's path as its second argument and no icon.
        return JsonParser.parseString((String) Calls.await(p -> module.install(path, usb.getPath(), null, 2, p))).getAsJsonObject();
    }

    private File onDrive(String path) {
        // For example, onDrive("apks/com.example.app1.apk") is
        // <usb>/torbevan/apks/com.example.app1.apk.
        return new File(usb, "torbevan/" + path);
    }

    private String driveCacheJson() throws Exception {
        return new String(Files.readAllBytes(onDrive("cache.json").toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "<map/>".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void installWritesTheApkBackupAndCacheJsonToTheDrive() throws Exception {
        assertTrue(install("app1").get("isSuccess").getAsBoolean());
        assertTrue(driveCacheJson().contains(APP1));
        // The APK copy lands on the drive after install resolves. It must match the source byte
        // for byte, which the MD5 check confirms.
        Calls.until(() -> onDrive("apks/" + APP1 + ".apk").isFile());
        assertEquals(PackageUtils.getFileMd5("target/test-apks/app1.apk"), PackageUtils.getFileMd5(onDrive("apks/" + APP1 + ".apk").getPath()));
    }

    @Test
    public void getInstallAppsReadsTheAppsBackFromTheDrive() throws Exception {
        install("app1");
        install("app2");
        // With the local type 2 folder deleted, the list can only come from the drive's
        // cache.json.
        assertTrue(PackageUtils.deleteFolder(VPathUtils.getTypeRootDir(2)));

        JsonArray apps = JsonParser.parseString((String) Calls.await(p -> module.getInstallApps(usb.getPath(), 2, p))).getAsJsonArray();
        assertEquals(2, apps.size());
        assertEquals(APP1, apps.get(0).getAsJsonObject().get("packageName").getAsString());
        assertEquals(APP2, apps.get(1).getAsJsonObject().get("packageName").getAsString());
    }

    @Test
    public void openAppRestoresTheUserDataFromTheDrive() throws Exception {
        install("app1");
        // The drive keeps user data as a plain folder tree under datas/<package>, not as a zip as
        // the cloud does.
        write(onDrive("datas/" + APP1 + "/shared_prefs/p.xml"));

        assertEquals(true, Calls.await(p -> module.openApp(APP1, usb.getPath(), 2, p)));
        assertTrue(new File(BEnvironment.getDataDir(APP1, 0), "shared_prefs/p.xml").isFile());
        assertTrue(driveCacheJson().contains("\"usageCount\":1"));
    }

    @Test
    public void anAppReopenedAfterItsLocalFilesWereDeletedIsFetchedFromTheDrive() throws Exception {
        install("app1");
        Calls.until(() -> onDrive("apks/" + APP1 + ".apk").isFile());
        assertTrue(PackageUtils.deleteFolder(BEnvironment.getAppDir(APP1)));

        // The base APK is restored from the drive copy, and the copy stays on the drive.
        assertEquals(true, Calls.await(p -> module.openApp(APP1, usb.getPath(), 2, p)));
        assertTrue(BEnvironment.getBaseApkDir(APP1).isFile());
        assertTrue(onDrive("apks/" + APP1 + ".apk").isFile());
    }

    @Test
    public void uninstallRemovesTheBackupFromTheDrive() throws Exception {
        install("app1");
        Calls.until(() -> onDrive("apks/" + APP1 + ".apk").isFile());
        write(onDrive("datas/" + APP1 + "/shared_prefs/p.xml"));

        assertEquals(true, Calls.await(p -> module.uninstall(APP1, usb.getPath(), 2, p)));
        // These checks run with no wait, so the APK, the data folder and the cache.json entry are
        // gone by the time uninstall resolves.
        assertFalse(onDrive("apks/" + APP1 + ".apk").exists());
        assertFalse(onDrive("datas/" + APP1).exists());
        assertFalse(driveCacheJson().contains(APP1));
    }

    @Test
    public void clearTypeUserDataWithBackupLeavesTheDataOnTheDrive() throws Exception {
        install("app1");
        File data = new File(BEnvironment.getDataDir(APP1, 0), "shared_prefs/p.xml");
        write(data);

        assertEquals(true, Calls.await(p -> module.clearTypeUserData(2, true, p)));
        // With backup on, the app's data is copied to the drive before the local copy is removed
        // and the local app list is emptied.
        assertTrue(onDrive("datas/" + APP1 + "/shared_prefs/p.xml").isFile());
        assertFalse(data.exists());
        assertNull(Calls.await(module::getCacheLocalApps));
    }

    @Test
    public void aListedVolumeThatIsNotMountedLeavesTheDriveInUse() throws Exception {
        // An unmounted SD card volume is listed next to the mounted drive. The install still
        // succeeds and writes to the drive.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "sd", folder.newFolder("sd"), "SD card", Process.myUserHandle(), Environment.MEDIA_UNMOUNTED).setIsRemovable(true).build());
        assertTrue(install("app1").get("isSuccess").getAsBoolean());
        assertTrue(driveCacheJson().contains(APP1));
    }

    @Test
    public void withoutADriveType2CallsFail() throws Exception {
        // Removing every volume leaves no drive. install then fails with Error_ParamInValid, the
        // listing resolves null, and open and uninstall resolve false.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).resetStorageVolumeList();

        assertEquals(Error.Error_ParamInValid.getCode(), install("app1").get("code").getAsInt());
        assertNull(Calls.await(p -> module.getInstallApps(usb.getPath(), 2, p)));
        assertEquals(false, Calls.await(p -> module.openApp(APP1, usb.getPath(), 2, p)));
        assertEquals(false, Calls.await(p -> module.uninstall(APP1, usb.getPath(), 2, p)));
    }

    @Test
    public void type2CallsWithAnEmptyPathResolveBeforeAnyWork() throws Exception {
        String apk = new File("target/test-apks/app1.apk").getAbsolutePath();
        // With an empty path, install resolves null instead of a JSON result. The test name calls
        // this resolving before any work, which the check for a missing cache.json on the drive
        // confirms.
        assertNull(Calls.await(p -> module.install(apk, "", null, 2, p)));
        assertNull(Calls.await(p -> module.getInstallApps("", 2, p)));
        assertEquals(false, Calls.await(p -> module.openApp(APP1, "", 2, p)));
        assertEquals(false, Calls.await(p -> module.checkApkIsInstallInUsb(APP1, 1, "", 2, p)));
        assertFalse(onDrive("cache.json").exists());
    }
}
