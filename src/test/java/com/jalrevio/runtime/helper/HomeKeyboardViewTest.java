/*
 * Tests HomeKeyboardView, the app grid that HomePopManager shows, with a local ReportServer set as
 * eskit.api.base.url. Every test starts with APP1 installed as a launchable local app; some add
 * APP2 either locally or as a USB app through VirtualModule. popView pops a fresh view, loads its
 * data and waits until the adapter has items. apps, item and press read the adapter's AppModel
 * list, fetch row views and send key down and up pairs. The tests cover the listing, pinning
 * through the MENU key and HomeMenuModule, launches with their reports, and the 10-second
 * auto-close.
 */
package com.jalrevio.runtime.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalrevio.runtime.helper.home_window.HomeKeyboardAdapter;
import com.jalrevio.runtime.helper.home_window.HomeKeyboardView;
import com.jalrevio.runtime.helper.home_window.HomePopManager;
import com.jalrevio.runtime.helper.home_window.module.HomeMenuModule;
import com.jalrevio.runtime.helper.virtual.AppModel;
import com.jalrevio.runtime.helper.virtual.ui.UsbAppLaunchActivity;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import net.yc.zhushou.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import eskit.sdk.core.f;
import reportserver.ReportServer;
import top.drararen.blackbox.app.VirtualLauncherActivity;

/** The Home key's app grid, popped as the Home key pops it, with the report server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeKeyboardViewTest {

    static final String APP1 = "com.example.app1";
    static final String APP2 = "com.example.app2";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A single shared manager: tearDown dismisses it so that no view stays shown into the next
     * test.
     */
    private final HomePopManager pop = HomePopManager.Holder.manager;
    /**
     * The registered module instance, looked up by its class name.
     */
    private final HomeMenuModule module = (HomeMenuModule) f.a().getModules().get(HomeMenuModule.class.getName());
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        server = new ReportServer();
        // Set before any view loads, so reports of launches reach this server.
        System.setProperty("eskit.api.base.url", server.url());
        installLocal(APP1, "App One", "app1");
    }

    @After
    public void tearDown() {
        pop.dismiss();
        System.clearProperty("eskit.api.base.url");
        server.close();
    }

    /** A package with a launcher activity, as the device holds it, installed from the test APK. */
    static void installLocal(String packageName, String label, String apk) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir =
                new File("target/test-apks/" + apk + ".apk").getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(info);
        // A MainActivity with a MAIN/LAUNCHER filter makes the package launchable; a click is
        // expected to start exactly this class.
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new BitmapDrawable(app.getResources(), icon));
    }

    /** app2 as a USB app (type 2), on a drive, in the engine. */
    private void installUsbApp2() throws Exception {
        File usb = folder.newFolder("usb");
        UsbDrive.mount(usb);
        VirtualModule virtual = (VirtualModule) f.a().getModules().get(VirtualModule.class.getName());
        // initCloud has to resolve true before the install; the install's own result is not
        // checked, the test only waits for it to resolve.
        assertEquals(true, Calls.await(p -> virtual.initCloud("device-1", p)));
        String apk = new File("target/test-apks/app2.apk").getAbsolutePath();
        Calls.await(p -> virtual.install(apk, usb.getPath(), null, 2, p));
    }

    /** A new view popped as the Home key pops it (HomeKeyboardService), once its apps are shown. */
    private HomeKeyboardView popView() throws Exception {
        HomeKeyboardView view = new HomeKeyboardView(app);
        pop.pop(view, 1, 1);
        // Popped before loadData, as popView's Javadoc describes for the Home key.
        view.loadData();
        Calls.until(() -> recycler(view).getAdapter().getItemCount() > 0);
        // The extra 100 ms of looper time lets the list bind its item views, which item() needs;
        // it fails on a position that has no view holder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return view;
    }

    private static TvRecyclerView recycler(HomeKeyboardView view) {
        return view.findViewById(R.id.recycler_view);
    }

    private static List<AppModel> apps(HomeKeyboardView view) {
        HomeKeyboardAdapter adapter = (HomeKeyboardAdapter) recycler(view).getAdapter();
        List<AppModel> apps = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            apps.add(adapter.getItem(i));
        }
        return apps;
    }

    private static View item(HomeKeyboardView view, int position) {
        return recycler(view).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void press(View view, int keyCode) {
        // A down and an up together, as a real key press delivers them.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void theViewListsTheLocalAndVirtualAppsOfAppTopManager() throws Exception {
        installUsbApp2();
        HomeKeyboardView view = popView();
        // Relies on AppModel equality: the local App One comes first, then the USB App Two with
        // its own version and types.
        assertEquals(Arrays.asList(new AppModel(APP1, "1.0", 0, "App One", 1), new AppModel(APP2, "2.0", 2, "App Two", 2)),
                apps(view));
        assertEquals("App Two", ((TextView) item(view, 1).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, item(view, 1).findViewById(R.id.iv_usb).getVisibility());
    }

    @Test
    public void menuPinsTheSelectedAppAndANewViewListsItFirst() throws Exception {
        installLocal(APP2, "App Two", "app2");
        HomeKeyboardView view = popView();
        AppModel second = apps(view).get(1);
        // MENU acts on the focused row, so row 1 is focused first; the pinned app moves to
        // position 0 at once.
        item(view, 1).requestFocus();
        press(view, KeyEvent.KEYCODE_MENU);
        assertEquals(second, apps(view).get(0));
        pop.dismiss();

        // A new popup still lists it first, and the module reports it as the only pinned package,
        // so the view and HomeMenuModule share the pin.
        assertEquals(second, apps(popView()).get(0));
        assertEquals("[\"" + second.getPackageName() + "\"]", Calls.await(module::getTopAppList));
    }

    @Test
    public void anAppPinnedThroughHomeMenuModuleComesFirstInThePopup() throws Exception {
        installLocal(APP2, "App Two", "app2");
        // An app pinned through the module comes first, ahead of APP1, which was installed
        // earlier.
        assertEquals(true, Calls.await(p -> module.saveTopApp(APP2, p)));
        assertEquals(APP2, apps(popView()).get(0).getPackageName());
    }

    @Test
    public void aClickOnALocalAppLaunchesItByPackageAndReportsIt() throws Exception {
        HomeKeyboardView view = popView();
        item(view, 0).performClick();

        // A click starts the package's launcher activity and dismisses the popup.
        assertEquals(APP1 + ".MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(pop.isShown());
        // The report is sent in the background, so the test waits for exactly one. Its type is 1,
        // and assetType arrives as the string "3".
        Calls.until(() -> server.reports().size() == 1);
        JsonObject param = server.reports().get(0).getAsJsonObject("param");
        assertEquals(1, param.get("type").getAsInt());
        assertEquals(APP1, param.get("packageName").getAsString());
        assertEquals("3", param.get("assetType").getAsString());
    }

    @Test
    public void aClickOnAUsbAppOpensItThroughUsbAppLaunchActivityAndTheEngine() throws Exception {
        installUsbApp2();
        HomeKeyboardView view = popView();
        item(view, 1).performClick();

        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(UsbAppLaunchActivity.class.getName(), launch.getComponent().getClassName());
        // The captured intent is replayed into a real UsbAppLaunchActivity, which finishes after
        // starting VirtualLauncherActivity.
        Activity activity = Robolectric.buildActivity(UsbAppLaunchActivity.class, launch).setup().get();
        Calls.until(activity::isFinishing);
        assertEquals(VirtualLauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tenSecondsWithoutAKeyCloseThePopupAndAKeyCancelsTheCountdown() throws Exception {
        popView();
        // 10 s of looper time with no key closes the popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(pop.isShown());

        HomeKeyboardView view = popView();
        press(view, KeyEvent.KEYCODE_DPAD_RIGHT);
        // After a key the same 10 s leave the popup shown, and the countdown text is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(pop.isShown());
        assertEquals("", ((TextView) view.findViewById(R.id.tv_close_time)).getText().toString());

        // a key pressed while the list still loads
        pop.dismiss();
        HomeKeyboardView early = new HomeKeyboardView(app);
        pop.pop(early, 1, 1);
        early.loadData();
        // The key is pressed before the adapter has any item, and it still cancels the countdown
        // once the list has loaded.
        press(early, KeyEvent.KEYCODE_DPAD_RIGHT);
        Calls.until(() -> recycler(early).getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(pop.isShown());
    }
}
