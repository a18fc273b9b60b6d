/*
 * Drives ApkLoader end to end under Robolectric: it installs APKs from target/test-apks, queries
 * and uninstalls them, and opens apps. To open an app, the engine starts VirtualLauncherActivity
 * and carries the app's own launch intent as an extra. The tests share the ApkLoader singleton and
 * read started activities from the application's shadow. Other tests cover the SystemWindow
 * overlay toast and ProcessWatcher, which stops the running app once the host's :p0 process drops
 * out of the foreground.
 */
package tv.huan.plugin.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import top.drararen.blackbox.R;
import top.drararen.blackbox.app.ProcessWatcher;
import top.drararen.blackbox.app.SystemWindow;
import top.drararen.blackbox.app.VirtualLauncherActivity;
import top.drararen.blackbox.core.env.BEnvironment;
import tv.huan.plugin.loader.entity.InstallApkResult;
import tv.huan.plugin.loader.entity.OpenAppEntity;
import tv.huan.plugin.loader.entity.VPackageInfo;

/** The virtual-app engine as the start wires it into ApkLoader. */
@RunWith(RobolectricTestRunner.class)
public class ApkLoaderTest {

    private static final String APP1 = "com.example.app1";
    private static final String APP2 = "com.example.app2";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ApkLoader loader = ApkLoader.getInstance();

    /**
     * The path is resolved against the working directory, so the tests must run where
     * target/test-apks holds the built APKs.
     */
    private InstallApkResult install(String apk) {
        return loader.installApp(new File("target/test-apks/" + apk + ".apk").getAbsolutePath());
    }

    /** Opens app1 and returns the intent of the launcher screen that the engine started. */
    private Intent openApp1() throws StartAppException {
        assertTrue(install("app1").isSuccess());
        assertTrue(loader.openApp(APP1));
        // getNextStartedActivity takes the oldest start not yet read, so this relies on openApp
        // being the first activity start of the test.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void installThenQueryTheInstalledApp() {
        InstallApkResult result = install("app1");
        assertTrue(result.isSuccess());
        assertEquals(APP1, result.getPackageName());

        assertTrue(loader.checkAppInstalled(APP1));
        assertFalse(loader.checkAppInstalled(APP2));
        List<VPackageInfo> apps = loader.getInstalledApps();
        assertEquals(1, apps.size());
        assertEquals(APP1, apps.get(0).getPackageName());
        VPackageInfo info = loader.getPackageInfo(APP1);
        assertEquals("App One", info.getAppName());
        assertEquals(1, info.getVersionCode());
        assertEquals("1.0", info.getVersionName());
        byte[] icon = info.getIconByte();
        // A PNG file's signature has the letter P at index 1, so this checks that the icon bytes
        // are PNG-encoded.
        assertEquals('P', icon[1]); // PNG
        assertNull(loader.getPackageInfo(APP2));
    }

    @Test
    public void installOfAFileThatIsNoApkFails() throws Exception {
        // Three arbitrary bytes under an .apk name: install must reject the file by its content,
        // and afterwards the installed list stays empty.
        File text = new File(app.getCacheDir(), "not.apk");
        java.nio.file.Files.write(text.toPath(), new byte[]{1, 2, 3});
        InstallApkResult result = loader.installApp(text.getAbsolutePath());
        assertFalse(result.isSuccess());
        assertTrue(loader.getInstalledApps().isEmpty());
    }

    @Test
    public void openAppShowsTheLauncherScreenWithTheAppsLabel() throws Exception {
        Intent started = openApp1();
        assertEquals(VirtualLauncherActivity.class.getName(), started.getComponent().getClassName());
        VirtualLauncherActivity activity = Robolectric.buildActivity(VirtualLauncherActivity.class, started).setup().get();
        assertEquals("正在加载 App One", ((TextView) activity.findViewById(R.id.app_name)).getText().toString());
        // isBAppRunning gives -1 when no engine process runs; any other value shows the open left
        // one running until killBAppProcess.
        assertNotEquals(-1, loader.isBAppRunning(app));
        loader.killBAppProcess(app);
        assertEquals(-1, loader.isBAppRunning(app));
    }

    @Test
    public void launcherScreenFinishesOnItsNextResume() throws Exception {
        ActivityController<VirtualLauncherActivity> launcher =
                Robolectric.buildActivity(VirtualLauncherActivity.class, openApp1()).setup();
        assertFalse(launcher.get().isFinishing());
        // setup already ran the first resume; one pause and a second resume are what make the
        // screen finish.
        launcher.pause().resume();
        assertTrue(launcher.get().isFinishing());
    }

    @Test
    public void startAppByOpenAppEntityOpensTheEnginesAppWithTheEntitysParams() throws Exception {
        assertTrue(install("app1").isSuccess());
        OpenAppEntity entity = new OpenAppEntity(APP1);
        // The param is a JSON array of typed key/value entries; its string entry turns up as the
        // from=home extra on the launch intent.
        entity.setParam("[{\"type\":\"string\",\"key\":\"from\",\"value\":\"home\"}]");
        assertTrue(loader.startApp(entity));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VirtualLauncherActivity.class.getName(), started.getComponent().getClassName());
        // The app's launch intent travels inside the launcher intent under KEY_INTENT, with its
        // package set to the opened app.
        Intent launch = started.getParcelableExtra(VirtualLauncherActivity.KEY_INTENT);
        assertEquals(APP1, launch.getPackage());
        assertEquals("home", launch.getStringExtra("from"));
    }

    @Test
    public void startAppByIntentJsonKeepsBothTypeAndData() throws Exception {
        assertTrue(install("app1").isSuccess());
        // The JSON gives package, MIME type and data URI; both must survive, because on an Intent
        // setType alone clears the data and setData alone clears the type.
        assertTrue(loader.startApp("{\"package\":\"" + APP1 + "\",\"type\":\"video/mp4\",\"dataUri\":\"file:///v.mp4\"}"));

        Intent launch = shadowOf(app).getNextStartedActivity().getParcelableExtra(VirtualLauncherActivity.KEY_INTENT);
        assertEquals("video/mp4", launch.getType());
        assertEquals("file:///v.mp4", launch.getDataString());
    }

    @Test
    public void aSecondOverlayReplacesTheFirstAndKeepsItsOwnTime() {
        // The overlay is only drawn with draw-over permission, which the shadow grants here.
        ShadowSettings.setCanDrawOverlays(true);
        SystemWindow.get().toast(app, "one", 1000);
        SystemWindow.get().toast(app, "two", 5000);
        // At two seconds the first toast's 1000 ms would already be over but the second's 5000 ms
        // would not. A single view reading two shows that the second toast replaced the first and
        // kept its own time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        assertEquals(1, views.size());
        assertEquals("two", ((TextView) views.get(0)).getText().toString());
        // Dismissing leaves the window manager with no overlay view for later tests.
        SystemWindow.get().dismiss();
    }

    @Test
    public void startOfAPackageThatIsNotInstalledFails() {
        // Both entry points throw for a package that is not installed, and no engine process is
        // left running.
        assertThrows(StartAppException.class, () -> loader.openApp(APP2));
        assertThrows(StartAppException.class, () -> loader.startApp(new OpenAppEntity(APP2)));
        assertEquals(-1, loader.isBAppRunning(app));
    }

    @Test
    public void uninstallRemovesTheAppAndItsFolders() {
        install("app1");
        // The user-0 data folder is created by hand so the test can check that uninstall deletes
        // it along with the app folder.
        File data = BEnvironment.getDataDir(APP1, 0);
        assertTrue(data.mkdirs());

        assertTrue(loader.uninstallApp(APP1));
        assertFalse(loader.checkAppInstalled(APP1));
        assertTrue(loader.getInstalledApps().isEmpty());
        assertFalse(BEnvironment.getAppDir(APP1).exists());
        assertFalse(data.exists());
    }

    @Test
    public void processWatcherStopsAPackageThatLeftTheForeground() throws Exception {
        openApp1();
        // The only process the shadow reports is the host's :p0, marked foreground, so the
        // watcher's view depends only on this entry's importance.
        ActivityManager.RunningAppProcessInfo p0 = new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":p0", 4242, null);
        p0.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p0));

        // The watcher runs on the main looper: five idle seconds with p0 in the foreground leave
        // the app running, and five more after p0 drops to cached see it stopped.
        ProcessWatcher.get().doWatcher(APP1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotEquals(-1, loader.isBAppRunning(app));

        p0.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(-1, loader.isBAppRunning(app));
        // Closing the watcher stops its polling from running on into later tests.
        ProcessWatcher.get().close();
    }
}
