/*
 * Robolectric tests that drive type 3 apps through the registered VirtualModule against a
 * CloudServerStandIn whose files sit in a temporary folder. Before each test the server's API and
 * store URLs go into system properties and initCloud must resolve true. After each test the
 * properties are cleared and the server is closed. The helpers build the paths where the server
 * keeps an uploaded APK, this device's cache.json and user-data zips, and they look up the actions
 * the module reported. Results that arrive after a promise resolves are waited for with
 * Calls.until.
 */
package com.jalrevio.runtime.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrevio.runtime.helper.virtual.VFileUtils;
import com.jalrevio.runtime.helper.virtual.strategy.UsbStrategy;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import cloudserver.CloudServerStandIn;
import eskit.sdk.core.f;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import top.drararen.blackbox.app.VirtualLauncherActivity;
import top.drararen.blackbox.core.env.BEnvironment;
import tv.huan.cloud.VirtualControl;
import tv.huan.cloud.entity.Error;
import tv.huan.cloud.impl.VPathUtils;
import tv.huan.cloud.manager.EncryptInterceptor;
import tv.huan.cloud.manager.UploadManager;
import tv.huan.cloud.strategy.HuaweiStrategy;
import tv.huan.cloud.utils.Base64;
import tv.huan.cloud.utils.PackageUtils;
import tv.huan.cloud.utils.RsaUtils;
import tv.huan.plugin.loader.ApkLoader;

/** Cloud apps (type 3) through the registered VirtualModule and the cloud server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VirtualModuleCloudTest {

    /**
     * The device id passed to initCloud. It is also the first path segment for this device's files
     * on the server and the deviceId that reported() matches.
     */
    private static final String DEVICE = "device-1";
    /**
     * Package names of the test APKs app1 and app2. The listing tests expect them in this order.
     */
    private static final String APP1 = "com.example.app1";
    private static final String APP2 = "com.example.app2";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final VirtualModule module = (VirtualModule) f.a().getModules().get(VirtualModule.class.getName());
    private CloudServerStandIn server;

    @Before
    public void initCloud() throws Exception {
        // The server's storage root is a fresh temporary folder, so every test starts with no
        // uploads, cache.json or actions.
        server = new CloudServerStandIn(folder.newFolder("cloud"));
        // Both properties must be set before initCloud runs. The first test shows that the store
        // URL read at init becomes the upload path.
        System.setProperty("virtual.cloud.api.url", server.apiUrl());
        System.setProperty("virtual.cloud.store.url", server.storeUrl());
        assertEquals(true, Calls.await(p -> module.initCloud(DEVICE, p)));
    }

    @After
    public void stop() {
        // The properties are cleared so that no later test sees the URLs of a server that is now
        // closed.
        System.clearProperty("virtual.cloud.api.url");
        System.clearProperty("virtual.cloud.store.url");
        server.close();
    }

    private static String apk(String name) {
        // The path is resolved against the working directory, so it depends on where the tests are
        // run from.
        return new File("target/test-apks/" + name + ".apk").getAbsolutePath();
    }

    private JsonObject install(String apk, int type) throws Exception {
        // The second argument is an empty path, which type 3 accepts. The resolved JSON string
        // carries isSuccess and packageName, or a code when the install fails.
        return JsonParser.parseString((String) Calls.await(p -> module.install(apk(apk), "", "icon.png", type, p))).getAsJsonObject();
    }

    private Object openApp(String packageName) throws Exception {
        return Calls.await(p -> module.openApp(packageName, "", 3, p));
    }

    private File dataFile(String packageName) {
        // The data directory of user 0. A prefs file stands in for the app's user data.
        return new File(BEnvironment.getDataDir(packageName, 0), "shared_prefs/p.xml");
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String cloudCacheJson() throws Exception {
        return new String(Files.readAllBytes(server.file(DEVICE + "/cache.json").toPath()), StandardCharsets.UTF_8);
    }

    private File cloudApk(String name, String packageName) {
        // For APP1 this is upload_apks/apks/com.example.app1-<md5 of app1.apk>.apk, so an APK with
        // different content gets a different name.
        return server.file("upload_apks/apks/" + packageName + "-" + PackageUtils.getFileMd5(apk(name)) + ".apk");
    }

    private File cloudData(String packageName) {
        // For APP1 this is device-1/datas/com.example.app1.zip.
        return server.file(DEVICE + "/datas/" + packageName + ".zip");
    }

    /** Puts user data for the package in the cloud, as a backup from another device leaves it. */
    private void saveCloudData(String packageName) throws Exception {
        // TemporaryFolder.newFolder throws if the folder already exists, so each test may call
        // this helper only once.
        File saved = folder.newFolder("saved");
        write(new File(saved, "shared_prefs/p.xml"), "<map/>");
        cloudData(packageName).getParentFile().mkdirs();
        assertTrue(PackageUtils.zip4J(saved, cloudData(packageName).getPath()));
    }

    private boolean reported(String packageName, int action) {
        // A recorded action matches only if all three fields agree. operationType is compared as a
        // Double, so reported(APP1, 3) needs packageName com.example.app1, operationType 3.0 and
        // deviceId device-1.
        return server.actions().stream().anyMatch(a -> packageName.equals(a.get("packageName"))
                && Double.valueOf(action).equals(a.get("operationType")) && DEVICE.equals(a.get("deviceId")));
    }

    @Test
    public void initCloudConfiguresTheUsbAndCloudTypesWithTheServerFromTheSettings() {
        assertEquals(DEVICE, VirtualControl.getHolder().getConfig().getDeviceId());
        // Only types 2 and 3 are checked here. Type 1 gets no strategy, as the last test shows.
        assertTrue(VirtualControl.getHolder().getConfig().getStrategy(2) instanceof UsbStrategy);
        assertTrue(VirtualControl.getHolder().getConfig().getStrategy(3) instanceof HuaweiStrategy);
        assertEquals(server.storeUrl(), UploadManager.INSTANCE.getCLOUD_PATH());
        // The local package cache path is the user-0 directory of the virtual environment.
        assertEquals(BEnvironment.getUserDir(0).getAbsolutePath(), VFileUtils.USER_PKG_CACHE_PATH);
    }

    @Test
    public void installThenGetInstallAppsListsTheAppsKeptInTheCloud() throws Exception {
        JsonObject result = install("app1", 3);
        assertTrue(result.get("isSuccess").getAsBoolean());
        assertEquals(APP1, result.get("packageName").getAsString());
        assertTrue(install("app2", 3).get("isSuccess").getAsBoolean());
        // The APK uploads finish after install resolves, so the test waits for both copies.
        // cache.json already lists APP2 by the next line.
        Calls.until(() -> cloudApk("app1", APP1).isFile() && cloudApk("app2", APP2).isFile());
        assertTrue(cloudCacheJson().contains(APP2));
        Calls.until(() -> reported(APP1, 3));

        // Apps are listed in install order. appName comes from the APK, while apkIcon is the icon
        // string given to install.
        JsonArray apps = JsonParser.parseString((String) Calls.await(p -> module.getInstallApps("", 3, p))).getAsJsonArray();
        assertEquals(2, apps.size());
        assertEquals(APP1, apps.get(0).getAsJsonObject().get("packageName").getAsString());
        assertEquals("App Two", apps.get(1).getAsJsonObject().get("appName").getAsString());
        assertEquals("icon.png", apps.get(1).getAsJsonObject().get("apkIcon").getAsString());
    }

    @Test
    public void openAppRestoresTheUserDataAndUploadsCacheJson() throws Exception {
        install("app1", 3);
        // The cloud data is put in place after the install, so the open below has something to
        // restore.
        saveCloudData(APP1);

        assertEquals(true, openApp(APP1));
        // The restored file holds exactly the "<map/>" that saveCloudData zipped.
        assertEquals("<map/>", new String(Files.readAllBytes(dataFile(APP1).toPath()), StandardCharsets.UTF_8));
        // A single open raises usageCount from 0 to 1 in the uploaded cache.json.
        assertTrue(cloudCacheJson().contains("\"usageCount\":1"));
        assertEquals(VirtualLauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Calls.until(() -> reported(APP1, 7));
    }

    @Test
    public void uninstallRemovesTheAppAndItsCloudCopy() throws Exception {
        install("app1", 3);
        saveCloudData(APP1);

        assertEquals(true, Calls.await(p -> module.uninstall(APP1, "", 3, p)));
        // The cloud zip is deleted in the background, but cache.json already lacks the package
        // when uninstall resolves.
        Calls.until(() -> !cloudData(APP1).exists());
        assertFalse(cloudCacheJson().contains(APP1));
        assertFalse(ApkLoader.getInstance().checkAppInstalled(APP1));
        // With no type 3 apps left, the listing resolves null rather than an empty array.
        assertNull(Calls.await(p -> module.getInstallApps("", 3, p)));
        Calls.until(() -> reported(APP1, 9));
    }

    @Test
    public void clearTypeUserDataWithBackupUploadsTheDataAndRemovesTheApps() throws Exception {
        install("app1", 3);
        write(dataFile(APP1), "<map/>");

        assertEquals(true, Calls.await(p -> module.clearTypeUserData(3, true, p)));
        // These checks run with no wait, so the backup zip is uploaded and the local data removed
        // before the promise resolves.
        assertTrue(cloudData(APP1).isFile());
        assertFalse(dataFile(APP1).exists());
        assertFalse(ApkLoader.getInstance().checkAppInstalled(APP1));
        assertNull(Calls.await(module::getCacheLocalApps));
        // the cloud's cleanCache runs in the background: it removes what is not cache.json
        Calls.until(() -> !VPathUtils.getTypeRootDir(3).exists());
    }

    @Test
    public void getCacheLocalAppsListsTheAppsOnThisDevice() throws Exception {
        install("app1", 3);
        // The first entry is the only app installed, and its type, name and version come from the
        // local cache.
        JsonObject cached = JsonParser.parseString((String) Calls.await(module::getCacheLocalApps))
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(APP1, cached.get("packageName").getAsString());
        assertEquals(3, cached.get("type").getAsInt());
        assertEquals("App One", cached.get("appName").getAsString());
        assertEquals("1.0", cached.get("versionName").getAsString());
    }

    @Test
    public void checkApkIsInstallInUsbAsksForAnInstallBelowTheWantedVersion() throws Exception {
        // true means an install is wanted. Before any install the result is true even for version
        // 1. With app1 installed, wanted version 2 gives true and 1 gives false, so the installed
        // version counts as at least 1 and below 2.
        assertEquals(true, Calls.await(p -> module.checkApkIsInstallInUsb(APP1, 1, "", 3, p)));
        install("app1", 3);
        assertEquals(true, Calls.await(p -> module.checkApkIsInstallInUsb(APP1, 2, "", 3, p)));
        assertEquals(false, Calls.await(p -> module.checkApkIsInstallInUsb(APP1, 1, "", 3, p)));
    }

    @Test
    public void aReinstallOfTheSameOrAnOlderVersionIsRefused() throws Exception {
        // virt-app1v2 is a second build of APP1. Installing it again, or installing the plain app1
        // build over it, fails with Error_IsInstall, and the refusal is reported as action 4.
        assertTrue(install("virt-app1v2", 3).get("isSuccess").getAsBoolean());
        assertEquals(Error.Error_IsInstall.getCode(), install("virt-app1v2", 3).get("code").getAsInt());
        assertEquals(Error.Error_IsInstall.getCode(), install("app1", 3).get("code").getAsInt());
        Calls.until(() -> reported(APP1, 4));
    }

    @Test
    public void anAppReopenedAfterItsLocalFilesWereDeletedIsFetchedFromTheStore() throws Exception {
        install("app1", 3);
        // The store must hold the APK before the local files are deleted, or the open below would
        // have nothing to fetch.
        Calls.until(() -> cloudApk("app1", APP1).isFile());
        assertTrue(PackageUtils.deleteFolder(BEnvironment.getAppDir(APP1)));

        assertEquals(true, openApp(APP1));
        assertTrue(BEnvironment.getBaseApkDir(APP1).isFile());
        // Opening the app rebuilds its base APK from the store and leaves its virtual setup
        // complete.
        assertTrue(VirtualControl.getHolder().enableVirtualComplete(APP1));
    }

    @Test
    public void anAppEvictedPastTheCacheSizeHasItsDataBackedUp() throws Exception {
        // The cache holds one app, so installing app2 evicts app1.
        assertEquals(1, VirtualControl.getHolder().getConfig().getMaxCacheSize());
        install("app1", 3);
        write(dataFile(APP1), "<map/>");

        install("app2", 3);
        // Eviction first zips APP1's data to the cloud, then deletes the local copy and reports
        // action 5.
        Calls.until(() -> cloudData(APP1).isFile() && reported(APP1, 5));
        assertFalse(dataFile(APP1).exists());
    }

    @Test
    public void anEvictedAppWhoseDataTheCloudCantStoreKeepsItsData() throws Exception {
        install("app1", 3);
        write(dataFile(APP1), "<map/>");
        // An empty file stands where the store needs the datas directory, so the zip cannot be
        // stored. The evicted app keeps its local data and reports action 6 instead of 5.
        write(server.file(DEVICE + "/datas"), ""); // a file where the store keeps user data

        install("app2", 3);
        Calls.until(() -> reported(APP1, 6));
        assertTrue(dataFile(APP1).exists());
    }

    @Test
    public void anEncryptedJsonBodyKeepsItsPlusAndPercentSigns() throws Exception {
        // The plus and percent signs would change under URL form encoding. The body must decrypt
        // to exactly this text.
        String json = "{\"q\":\"1+1 = 100%\"}";
        // A one-slot array lets the lambda hand the captured bytes back to the test.
        byte[][] sent = new byte[1][];
        // Interceptors run in the order they are added, so the second one sees the body after
        // EncryptInterceptor has changed it. It then answers 200 with an empty body, so nothing
        // reaches the network.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new EncryptInterceptor()).addInterceptor(chain -> {
            Buffer body = new Buffer();
            chain.request().body().writeTo(body);
            sent[0] = body.readByteArray();
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, new byte[0])).build();
        }).build();
        client.newCall(new Request.Builder().url(server.apiUrl()).post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().close();
        // The sent body is the Base64 of the RSA ciphertext. Decoding and then decrypting must
        // give back the original JSON.
        assertEquals(json, new String(RsaUtils.decrypt(Base64.getDecoder().decode(sent[0])), StandardCharsets.UTF_8));
    }

    @Test
    public void aTypeWithoutAStrategyFailsWithItsErrorCode() throws Exception {
        // initCloud sets no strategy for type 1, so install fails with Error_TypeStrategy and
        // openApp resolves false.
        JsonObject result = install("app1", 1);
        assertFalse(result.get("isSuccess").getAsBoolean());
        assertEquals(Error.Error_TypeStrategy.getCode(), result.get("code").getAsInt());
        assertEquals(false, Calls.await(p -> module.openApp(APP1, "", 1, p)));
    }
}
