/*
 * Robolectric tests for what the home menu module does with the Home key. Each test configures the
 * module through its promise-based setters, builds the service from the intent the module's init
 * queued, and fakes a Home press with a close-system-dialogs broadcast. Mode 1 pops the app grid,
 * mode 2 launches the saved app, and mode 3 does nothing. The popup manager is a singleton shared
 * by every test, so tearDown dismisses it. A local report server receives the popup's report, its
 * URL passed through a system property.
 */
package com.jalrevio.runtime.helper;

import static com.jalrevio.runtime.helper.HomeKeyboardViewTest.APP1;
import static com.jalrevio.runtime.helper.HomeKeyboardViewTest.APP2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrevio.runtime.helper.home_window.HomeKeyboardService;
import com.jalrevio.runtime.helper.home_window.HomeKeyboardView;
import com.jalrevio.runtime.helper.home_window.HomePopManager;
import com.jalrevio.runtime.helper.home_window.module.HomeMenuModule;
import com.jalrevio.runtime.helper.virtual.AppModel;
import com.jalrevio.runtime.helper.virtual.ui.UsbAppLaunchActivity;
import com.jalrevio.runtime.utils.PrefsStore;
import com.sunrain.toolkit.utils.thread.Executors;

import net.yc.zhushou.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import eskit.sdk.core.f;
import reportserver.ReportServer;

/** The Home key from HomeMenuModule's init: the settings, the service it starts, the popup hosts. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuModuleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The instance the host registered, looked up by class name, so the tests drive the same
     * object whose init already queued the service start.
     */
    private final HomeMenuModule module = (HomeMenuModule) f.a().getModules().get(HomeMenuModule.class.getName());
    /**
     * A process-wide singleton whose shown state outlives a single test, which is why tearDown
     * must dismiss it.
     */
    private final HomePopManager pop = HomePopManager.Holder.manager;
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        server = new ReportServer();
        // Set before any service starts, so the popup's report goes to this test's server rather
        // than another base URL.
        System.setProperty("eskit.api.base.url", server.url());
        // One installed launcher app, which is why the local app list below has exactly one entry.
        HomeKeyboardViewTest.installLocal(APP1, "App One", "app1");
    }

    @After
    public void tearDown() {
        pop.dismiss();
        System.clearProperty("eskit.api.base.url");
        server.close();
    }

    /** The service that the module's init started, created and started as the system does. */
    private HomeKeyboardService startService() {
        // getNextStartedService removes the intent it returns, so each test can call this only
        // once; the init test peeks first for that reason.
        Intent started = shadowOf(app).getNextStartedService();
        // create followed by startCommand (flags 0, start id 1) runs the lifecycle the system
        // would, which is where the service goes to the foreground and begins listening.
        return Robolectric.buildService(HomeKeyboardService.class, started).create().startCommand(0, 1).get();
    }

    private void setMode(int mode) throws Exception {
        assertEquals(true, Calls.await(p -> module.setHomeMenuPkg(mode, p)));
    }

    private void setStartApp(AppModel app) throws Exception {
        assertEquals(true, Calls.await(p -> module.setHomeStartApp(new Gson().toJson(app), p)));
    }

    private void pressHome() {
        // The reason extra "homekey" is what separates a Home press from other
        // close-system-dialogs broadcasts; idle then runs the posted main-thread work so the popup
        // or launch has happened before any assertion.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HomeKeyboardView popup() {
        // The grid view is expected as the first child of the latest dialog's container.
        ViewGroup container = ShadowDialog.getLatestDialog().findViewById(R.id.container);
        return (HomeKeyboardView) container.getChildAt(0);
    }

    @Test
    public void initStartsTheHomeKeyServiceInTheForeground() {
        // peek leaves the intent queued, so startService can still consume it on the next line.
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(HomeKeyboardService.class.getName(), started.getComponent().getClassName());
        assertNotNull(shadowOf(startService()).getLastForegroundNotification());
    }

    @Test
    public void inMode1HomePopsTheAppGridOnceAndASecondPressDoesNothing() throws Exception {
        setMode(1);
        startService();
        pressHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup container = dialog.findViewById(R.id.container);
        assertTrue(container.getChildAt(0) instanceof HomeKeyboardView);
        // The report is sent asynchronously, so the test waits until the server holds exactly one,
        // then checks its type 3 and assetType "1".
        Calls.until(() -> server.reports().size() == 1);
        JsonObject param = server.reports().get(0).getAsJsonObject("param");
        assertEquals(3, param.get("type").getAsInt());
        assertEquals("1", param.get("assetType").getAsString());

        // A second press must reuse the open popup: same latest dialog, still one child view and
        // only one dialog ever shown.
        pressHome();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(1, container.getChildCount());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backBeforeTheListArrivesLeavesTheNextPopupOpenAfterTheOldCountdown() throws Exception {
        setMode(1);
        startService();
        // No idle here: running one task at a time stops as soon as the popup shows, so BACK
        // arrives before the app list has loaded.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        while (!pop.isShown()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        HomeKeyboardView first = popup();
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(pop.isShown());
        // Waits until the shared pool runs no tasks, so the first popup's background load has
        // finished before the second press.
        Calls.until(() -> ((ThreadPoolExecutor) Executors.get()).getActiveCount() == 0);

        pressHome();
        HomeKeyboardView second = popup();
        Calls.until(() -> ((RecyclerView) second.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // After the list arrives and a key is pressed, the clock is moved 11 seconds on; the
        // second popup must still be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(pop.isShown());
    }

    @Test
    public void inMode2HomeLaunchesTheSavedAppALocalOneByPackageAUsbOneThroughUsbAppLaunchActivity() throws Exception {
        setMode(2);
        // Saved with the last constructor value 1, the app is expected to start by its package's
        // launcher activity.
        setStartApp(new AppModel(APP1, "1.0", 1, "App One", 1));
        startService();
        pressHome();
        assertEquals(APP1 + ".MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With the last value 2, the same Home press must go through UsbAppLaunchActivity instead;
        // no popup is shown in this mode.
        setStartApp(new AppModel(APP2, "2.0", 2, "App Two", 2));
        pressHome();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(UsbAppLaunchActivity.class.getName(), launch.getComponent().getClassName());
        // The launch comes from a non-activity context, which Android only allows with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The passed model keeps only the package and the last field, the same reduced form the
        // settings store keeps.
        assertEquals(new AppModel(APP2, null, 0, null, 2), launch.getSerializableExtra("app_model"));
        assertFalse(pop.isShown());
    }

    @Test
    public void inMode3HomeDoesNothing() throws Exception {
        setMode(3);
        startService();
        pressHome();
        assertFalse(pop.isShown());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aMalformedSavedAppShowsTheErrorToast() throws Exception {
        setMode(2);
        // Truncated JSON is still accepted and stored; the failure only shows when Home is
        // pressed, as the expected toast with no activity started.
        assertEquals(true, Calls.await(p -> module.setHomeStartApp("{\"packageName\":", p)));
        startService();
        pressHome();
        assertEquals("系统不支持打开【应用列表】", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eachSettingRoundTripsThroughPrefsStore() throws Exception {
        setMode(1);
        assertEquals(1, PrefsStore.getHomeKeyMode());
        assertEquals(1, Calls.await(module::getHomeMenuPkg));

        setStartApp(new AppModel(APP1, "1.0", 1, "App One", 1));
        // The stored app drops version name, version code and label, keeping package and last
        // field.
        assertEquals(new AppModel(APP1, null, 0, null, 1), new Gson().fromJson(PrefsStore.getHomeStartApp(), AppModel.class));

        // With nothing saved yet the top list resolves to null, not an empty array.
        assertNull(Calls.await(module::getTopAppList));
        assertEquals(true, Calls.await(p -> module.saveTopApp(APP1, p)));
        assertEquals(true, Calls.await(p -> module.saveTopApp(APP2, p)));
        // Each newly saved package goes to the front, so saving APP1 then APP2 yields APP2 first.
        assertEquals("[\"" + APP2 + "\",\"" + APP1 + "\"]", PrefsStore.getHomeTopList());
        assertEquals(PrefsStore.getHomeTopList(), Calls.await(module::getTopAppList));
    }

    @Test
    public void getLocalInstalledAppsListsTheLauncherApps() throws Exception {
        JsonArray apps = JsonParser.parseString((String) Calls.await(p -> module.getLocalInstalledApps(false, false, p))).getAsJsonArray();
        assertEquals(1, apps.size());
        assertEquals(APP1, apps.get(0).getAsJsonObject().get("packageName").getAsString());
        assertEquals("App One", apps.get(0).getAsJsonObject().get("appName").getAsString());
        // packageSize is expected to equal the length of the app's APK file.
        assertEquals(new File("target/test-apks/app1.apk").length(), apps.get(0).getAsJsonObject().get("packageSize").getAsLong());
    }
}
