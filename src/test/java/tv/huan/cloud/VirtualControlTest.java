package tv.huan.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import top.drararen.blackbox.app.VirtualLauncherActivity;

import tv.huan.cloud.entity.AppOpenResult;
import tv.huan.cloud.entity.Error;
import tv.huan.cloud.entity.HPackageInfo;
import tv.huan.cloud.entity.LocalVirtualCache;
import tv.huan.cloud.impl.VControlUtils;
import tv.huan.cloud.impl.VPathUtils;
import tv.huan.cloud.inf.IStrategy;
import tv.huan.plugin.loader.entity.InstallApkResult;

@RunWith(RobolectricTestRunner.class)
public class VirtualControlTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void init(int maxCacheSize) {
        VirtualControl.getHolder().init(context, new VirtualInitConfig.Builder()
                .addStrategy(3, new LocalStrategy()).setMaxCacheSize(maxCacheSize).build());
    }

    private static List<String> names(List<LocalVirtualCache> caches) {
        return caches == null ? Collections.emptyList() : caches.stream().map(LocalVirtualCache::getPackageName).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void installThroughTheEngineRecordsTheAppAndEvictsPastMaxCacheSize() {
        init(1);
        VirtualControl control = VirtualControl.getHolder();
        InstallApkResult first = control.install(new File("target/test-apks/app1.apk").getAbsolutePath(), 3, "icon1", null);
        assertTrue(first.isSuccess());
        assertEquals("com.example.app1", control.getInstallApps(3, false).get(0).getPackageName());
        assertTrue(control.enableVirtualComplete("com.example.app1"));

        InstallApkResult again = control.install(new File("target/test-apks/app1.apk").getAbsolutePath(), 3, null, null);
        assertEquals(Error.Error_IsInstall.getCode(), again.getCode());

        File app1Data = VPathUtils.getAppDataDir("com.example.app1");
        assertTrue(app1Data.mkdirs());
        assertTrue(control.install(new File("target/test-apks/app2.apk").getAbsolutePath(), 3, null, null).isSuccess());
        assertEquals(Collections.singletonList("com.example.app2"), names(control.getCachedApps()));
        // the evicted app's installed files go at once; its data stays for the backup that follows
        assertFalse(control.enableVirtualComplete("com.example.app1"));
        assertTrue(control.enableVirtualComplete("com.example.app2"));
        assertEquals(2, control.getInstallApps(3, false).size());
    }

    @Test
    public void openAppLaunchesAnInstalledAppWithProgressTo100() {
        init(3);
        VirtualControl control = VirtualControl.getHolder();
        assertTrue(control.install(new File("target/test-apks/app1.apk").getAbsolutePath(), 3, null, null).isSuccess());
        List<Integer> progress = new CopyOnWriteArrayList<>();

        AppOpenResult result = control.openApp("com.example.app1", 3, null, progress::add);
        assertTrue(result.isOpen());
        assertEquals(Integer.valueOf(0), progress.get(0));
        assertTrue(progress.contains(100));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VirtualLauncherActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, control.getInstallApps(3, false).get(0).getUsageCount());

        assertEquals(Error.Error_Open_ApkNotInstall.getCode(), control.openApp("com.example.app2", 3, null, null).getCode());
    }

    @Test
    public void deleteLocalAppDataKeepsTheUserData() {
        init(3);
        File appDir = VPathUtils.getAppDir("a");
        File dataDir = VPathUtils.getAppDataDir("a");
        assertTrue(appDir.mkdirs());
        assertTrue(dataDir.mkdirs());
        VControlUtils.deleteLocalAppData("a");
        assertFalse(appDir.exists());
        assertTrue(dataDir.exists());
    }

    @Test
    public void initRefusesANullOrEmptyConfig() {
        assertThrows(IllegalArgumentException.class, () -> VirtualControl.getHolder().init(context, null));
        assertThrows(IllegalArgumentException.class,
                () -> VirtualControl.getHolder().init(context, new VirtualInitConfig.Builder().setDeviceId("d").build()));
    }

    @Test
    public void configLooksUpTheStrategyByType() {
        IStrategy usb = new LocalStrategy();
        IStrategy cloud = new LocalStrategy();
        VirtualInitConfig config = new VirtualInitConfig.Builder().addStrategy(2, usb).addStrategy(3, cloud).build();
        assertSame(usb, config.getStrategy(2));
        assertSame(cloud, config.getStrategy(3));
        assertNull(config.getStrategy(1));
        assertNull(new VirtualInitConfig.Builder().build().getStrategy(3));
    }

    @Test
    public void cacheQueueMovesARepeatToTheTailAndEvictsTheOldestPastMaxCacheSize() {
        init(2);
        assertNull(VControlUtils.pushCacheApp("a", 3, 1, "A", "1.0"));
        assertNull(VControlUtils.pushCacheApp("b", 3, 1, "B", "1.0"));
        assertNull(VControlUtils.pushCacheApp("a", 3, 1, "A", "1.0"));
        List<LocalVirtualCache> evicted = VControlUtils.pushCacheApp("c", 2, 5, "C", "5.0");
        assertEquals(Collections.singletonList("b"), names(evicted));
        assertEquals("B", evicted.get(0).getAppName());
        assertEquals(Arrays.asList("a", "c"), names(VControlUtils.getCacheApps()));
        LocalVirtualCache c = VControlUtils.getCacheApps().get(1);
        assertEquals(2, c.getType());
        assertEquals(5, c.getVersionCode());
        assertEquals("5.0", c.getVersionName());
    }

    @Test
    public void cacheQueueRemovesAnEntryOnlyForItsOwnType() {
        init(3);
        VControlUtils.pushCacheApp("a", 3, 1, "A", "1.0");
        VControlUtils.pushCacheApp("b", 2, 1, "B", "1.0");
        VControlUtils.removeCacheApp("a", 2, true);
        assertEquals(Arrays.asList("a", "b"), names(VControlUtils.getCacheApps()));
        VControlUtils.removeCacheApp("a", 3, true);
        VControlUtils.removeCacheApp("b", 3, false);
        assertEquals(Collections.emptyList(), names(VControlUtils.getCacheApps()));
    }

    @Test
    public void checkInstallVersionComparesWithTheTypesRecord() {
        init(3);
        assertEquals(3, VControlUtils.checkInstallVersion("a", 3, 1));
        HPackageInfo info = new HPackageInfo();
        info.setPackageName("a");
        info.setVersionCode(2);
        assertTrue(VControlUtils.save("a", info, 3, null, null, false));
        assertEquals(1, VControlUtils.checkInstallVersion("a", 3, 2));
        assertEquals(1, VControlUtils.checkInstallVersion("a", 3, 1));
        assertEquals(2, VControlUtils.checkInstallVersion("a", 3, 3));
        assertEquals(3, VControlUtils.checkInstallVersion("b", 3, 1));
        assertEquals(3, VControlUtils.checkInstallVersion("a", 2, 1));
    }
}
