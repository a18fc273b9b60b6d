/*
 * Robolectric tests for the registered XApkModule. An xapk with one APK makes install start a view
 * intent for that APK through a content URI. A split xapk starts InstallActivity with the APK
 * paths, and the activity reports its outcome as a native event through EsProxy. The events are
 * collected in a list, and runInstallActivity drives the activity and the main looper until one
 * event arrives.
 */
package com.jalrevio.runtime.helper;

import static com.jalrevio.runtime.helper.Calls.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import eskit.sdk.core.f;
import eskit.sdk.support.core.EsProxy;
import tv.huan.xapk.InstallActivity;
import tv.huan.xapk.MultiApkInstaller;

@RunWith(RobolectricTestRunner.class)
public class XApkModuleTest {

    /**
     * Each entry is the event name and its data, such as "EVENT_XAPK_INSTALL {e_install_code=1}".
     */
    private final List<String> events = new ArrayList<>();
    private Application app;
    private XApkModule module;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        module = (XApkModule) f.a().getModules().get(XApkModule.class.getName());
        // The listener is set again for each test so that it adds to this instance's list.
        EsProxy.get().setNativeEventListener((event, data) -> events.add(event + " " + data));
    }

    @Test
    public void singleApkXapkStartsTheSystemInstaller() throws Exception {
        assertEquals(true, await(p -> module.install("target/xapk/single.xapk", null, p)));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK is served through this content provider authority. What the URI can read must
        // have the same length as the source APK.
        assertEquals("net.yc.zhushou.utilcode.provider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/xapk/single/app1.apk"));
        assertEquals(new File("target/test-apks/app1.apk").length(),
                app.getContentResolver().openInputStream(install.getData()).available());
    }

    @Test
    public void splitXapkInstallsInOneSessionAndReportsTheOutcome() throws Exception {
        assertEquals(true, await(p -> module.install("target/xapk/split.xapk", null, p)));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), started.getComponent().getClassName());
        // The split xapk holds two APKs, and both paths go to InstallActivity.
        assertEquals(2, started.getStringArrayListExtra("apk_path").size());

        // A split install reports code 1 and leaves exactly one installer session.
        assertEquals("EVENT_XAPK_INSTALL {e_install_code=1}", runInstallActivity(started));
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
    }

    @Test
    public void anApkThatCantBeReadFailsTheInstall() throws Exception {
        // A path to an APK that does not exist gives code 2.
        Intent intent = new Intent(app, InstallActivity.class).putStringArrayListExtra("apk_path",
                new ArrayList<>(List.of(new File(app.getCacheDir(), "none.apk").getPath())));
        assertEquals("EVENT_XAPK_INSTALL {e_install_code=2}", runInstallActivity(intent));
    }

    @Test
    public void splitApksWhoseFolderIsGoneFailTheInstall() throws Exception {
        // The installer still starts InstallActivity for a missing folder, and the activity then
        // reports code 2.
        new MultiApkInstaller("split.xapk", new File(app.getCacheDir(), "xapk/gone")).install(app);
        assertEquals("EVENT_XAPK_INSTALL {e_install_code=2}", runInstallActivity(shadowOf(app).getNextStartedActivity()));
    }

    /** Runs InstallActivity until the front end hears of the outcome; gives the one event. */
    private String runInstallActivity(Intent intent) throws InterruptedException {
        Robolectric.buildActivity(InstallActivity.class, intent).setup();
        // Sets a 20 second limit. Each round runs the main looper's pending work and then sleeps
        // 10 ms. If no event arrives in time the list is empty, and the check below fails because
        // it needs exactly one event.
        long end = System.currentTimeMillis() + 20_000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, events.size());
        return events.get(0);
    }

    @Test
    public void aBadFileOrAnEmptyPathResolvesFalse() throws Exception {
        File text = new File(app.getCacheDir(), "notes.xapk");
        Files.write(text.toPath(), "not a zip".getBytes());
        // Text that is not a zip, a zip with only manifest.json and no APK, and an empty path all
        // resolve false. None of them starts an activity.
        assertEquals(false, await(p -> module.install(text.getPath(), null, p)));
        File noApk = new File(app.getCacheDir(), "empty.xapk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(noApk))) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
        }
        assertEquals(false, await(p -> module.install(noApk.getPath(), null, p)));
        assertEquals(false, await(p -> module.install("", null, p)));
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }
}
