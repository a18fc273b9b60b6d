/*
 * Tests ApkExtractorModule's exportApk and ApkExtractorActivity against a local ShareServer whose
 * URL goes into a system property before each test; the property is cleared after each test.
 * installApp1 registers a package in Robolectric's PackageManager with any file as its APK.
 * exportApk calls the module through Calls.await and parses the JSON it resolves with. waitUntil
 * steps the main looper until a condition holds, for 20 s at most. The tests check share codes,
 * quick upload, chunking, failure codes, upload progress and the screen's export dialog.
 */
package com.jalrevio.runtime.helper;

import static com.jalrevio.runtime.helper.Calls.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrevio.runtime.helper.apk_extract.ApkExtractorActivity;
import com.jalrevio.runtime.helper.apk_extract.ExportSelectDialog;
import com.jalrevio.runtime.helper.upload.ByteProgressRequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import eskit.sdk.core.f;
import okio.Buffer;
import okio.Okio;
import okio.Sink;
import shareserver.ShareServer;

/** ApkExtractorModule and its screen, uploading to the share-code server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApkExtractorTest {

    private static final String APP1 = "com.example.app1";
    /**
     * Resolved once against the working directory, so the sourceDir recorded at install is
     * absolute.
     */
    private static final File APP1_APK = new File("target/test-apks/app1.apk").getAbsoluteFile();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;
    private ApkExtractorModule module;
    private ShareServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The registered module instance, looked up by its class name.
        module = (ApkExtractorModule) f.a().getModules().get(ApkExtractorModule.class.getName());
        server = new ShareServer(temp.newFolder("server"));
        // Every test starts with this server's URL; failuresResolveTheirCodes overrides it, and
        // tearDown clears it.
        System.setProperty("apk.share.server.url", server.url());
    }

    @After
    public void tearDown() {
        server.close();
        System.clearProperty("apk.share.server.url");
    }

    /** com.example.app1 "App One" 1.0, installed from the given APK file. */
    private void installApp1(File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = APP1;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = APP1;
        info.applicationInfo.nonLocalizedLabel = "App One";
        // Both source paths name the given file. A file that does not exist, as in
        // failuresResolveTheirCodes, makes export resolve with code 1.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        // An 8×8 icon, so that loading the app's icon finds a drawable.
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(app.getPackageManager()).setApplicationIcon(APP1, new BitmapDrawable(app.getResources(), icon));
    }

    private JsonObject exportApk(String pkg) throws Exception {
        // The promise resolves with a JSON string holding code and, on success, data. The token,
        // uuid and sign arguments are the same in every call.
        return JsonParser.parseString((String) await(p -> module.exportApk(pkg, "token", "uuid", "sign", p))).getAsJsonObject();
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The 20 s limit is wall-clock time. Each round advances the looper clock by 20 ms and
        // sleeps 10 ms so that upload threads can run.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    @Test
    public void exportApkUploadsTheApkForAShareCode() throws Exception {
        installApp1(APP1_APK);
        JsonObject result = exportApk(APP1);
        assertEquals(0, result.get("code").getAsInt());
        JsonObject share = result.getAsJsonObject("data");
        // The name is label, underscore and version: "App One" and "1.0" give "App One_1.0.apk".
        assertEquals("App One_1.0.apk", share.get("apkName").getAsString());
        assertArrayEquals(Files.readAllBytes(APP1_APK.toPath()),
                Files.readAllBytes(server.file(share.get("shareCode").getAsString()).toPath()));
    }

    @Test
    public void aFileTheServerHoldsIsSharedByQuickUploadUnderItsCode() throws Exception {
        installApp1(APP1_APK);
        JsonObject first = exportApk(APP1).getAsJsonObject("data");
        // Cleared so that only the second export's requests are checked. It must come back with
        // the same code, quickUploadFlag 1 and no upload request.
        server.requests.clear();
        JsonObject second = exportApk(APP1).getAsJsonObject("data");
        assertEquals(first.get("shareCode"), second.get("shareCode"));
        assertEquals(1, second.get("quickUploadFlag").getAsInt());
        assertFalse(server.requests.contains("/apk/upload"));
    }

    @Test
    public void aLargeApkGoesUpInChunks() throws Exception {
        // (5 << 20) / 2 = 2 621 440 bytes. Exactly three uploads means the chunk size lies from
        // 873 814 to 1 310 719 bytes; 1 MiB, for example, gives 1 + 1 + 0.5 MiB.
        byte[] bytes = new byte[(5 << 20) / 2];
        // Seed 1 makes the bytes the same on every run.
        new Random(1).nextBytes(bytes);
        File apk = temp.newFile("large.apk");
        Files.write(apk.toPath(), bytes);
        installApp1(apk);
        JsonObject share = exportApk(APP1).getAsJsonObject("data");
        assertEquals(3, server.requests.stream().filter("/apk/upload"::equals).count());
        assertArrayEquals(bytes, Files.readAllBytes(server.file(share.get("shareCode").getAsString()).toPath()));
    }

    @Test
    public void failuresResolveTheirCodes() throws Exception {
        // An unknown package and an empty package name both give code 3.
        assertEquals(3, exportApk("com.example.none").get("code").getAsInt());
        assertEquals(3, exportApk("").get("code").getAsInt());

        installApp1(new File(temp.getRoot(), "gone.apk"));
        assertEquals(1, exportApk(APP1).get("code").getAsInt());

        installApp1(APP1_APK);
        // Port 1 on the loopback address refuses the connection, so the upload fails with code 2.
        // tearDown clears this override.
        System.setProperty("apk.share.server.url", "http://127.0.0.1:1");
        assertEquals(2, exportApk(APP1).get("code").getAsInt());
    }

    @Test
    public void aChunkHasGoneOutAsFarAsItsProgressSays() throws Exception {
        // The callback records how many bytes have actually reached the buffer, not the count it
        // is given. 5000 bytes are thus seen as 2048, 4096 and then the last 904 bytes.
        Buffer sent = new Buffer();
        List<Long> progress = new ArrayList<>();
        new ByteProgressRequestBody(new byte[5000], "application/octet-stream", (written, total) -> progress.add(sent.size()))
                .writeTo(Okio.buffer((Sink) sent));
        assertEquals(List.of(2048L, 4096L, 5000L), progress);
    }

    /** Starts the screen, waits for the list and clicks App One. */
    private ApkExtractorActivity clickApp1() throws Exception {
        return clickApp1(Robolectric.buildActivity(ApkExtractorActivity.class).setup().get());
    }

    private ApkExtractorActivity clickApp1(ApkExtractorActivity activity) throws Exception {
        // A one-element array, because the lambda can capture only effectively final locals.
        View[] row = {null};
        waitUntil(() -> {
            // Only rows that are laid out are scanned; each round of waitUntil lets the list load
            // and bind more of them.
            for (int i = 0; i < activity.getBinding().recyclerView.getChildCount(); i++) {
                View child = activity.getBinding().recyclerView.getChildAt(i);
                if ("App One".equals(((TextView) child.findViewById(net.yc.zhushou.R.id.tv_name)).getText().toString())) {
                    row[0] = child;
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        return activity;
    }

    private String sharedFileOfToast() throws Exception {
        // String.valueOf turns a missing toast into "null", so startsWith does not throw before
        // any toast is shown. The rest of the toast after the prefix is the share code.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("成功生成口令"));
        String code = ShadowToast.getTextOfLatestToast().replace("成功生成口令: ", "");
        File file = server.file(code);
        // The code is the failure message, for when the server holds no file under it.
        assertNotNull(code, file);
        return file.getPath();
    }

    @Test
    public void theScreenListsTheAppsAndSharesAClickedOne() throws Exception {
        installApp1(APP1_APK);
        clickApp1();
        assertArrayEquals(Files.readAllBytes(APP1_APK.toPath()), Files.readAllBytes(new File(sharedFileOfToast()).toPath()));
    }

    @Test
    public void theScreenOffersAnAppsDataAndExportsItOnlyWhenTicked() throws Exception {
        installApp1(APP1_APK);
        // A file under the package's external data folder enables the dialog's Data box; there is
        // no OBB, so that box stays disabled.
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data/" + APP1 + "/files/save.txt");
        data.getParentFile().mkdirs();
        Files.write(data.toPath(), "level 3".getBytes(StandardCharsets.UTF_8));
        ApkExtractorActivity activity = clickApp1();

        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ExportSelectDialog);
        ExportSelectDialog dialog = (ExportSelectDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getBinding().cbData.isEnabled());
        assertFalse(dialog.getBinding().cbObb.isEnabled());
        dialog.getBinding().cbData.setChecked(true);
        dialog.getBinding().btnExport.performClick();

        // With Data ticked, the shared file is a zip holding the APK as <package>.apk and the data
        // file under the same relative path as on the device.
        try (ZipFile zip = new ZipFile(sharedFileOfToast())) {
            assertNotNull(zip.getEntry(APP1 + ".apk"));
            assertEquals("level 3", new String(zip.getInputStream(zip.getEntry("Android/data/" + APP1 + "/files/save.txt"))
                    .readAllBytes(), StandardCharsets.UTF_8));
        }

        // the same app again, with Data left unticked: the plain APK
        ShadowToast.reset();
        // The same activity is clicked again. The toast reset above makes sharedFileOfToast wait
        // for this export's toast instead of returning the first code.
        clickApp1(activity);
        // The first dialog is excluded, so the wait ends only when the second click shows a new
        // one.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ExportSelectDialog && ShadowDialog.getLatestDialog() != dialog);
        ((ExportSelectDialog) ShadowDialog.getLatestDialog()).getBinding().btnExport.performClick();
        assertArrayEquals(Files.readAllBytes(APP1_APK.toPath()), Files.readAllBytes(new File(sharedFileOfToast()).toPath()));
    }
}
