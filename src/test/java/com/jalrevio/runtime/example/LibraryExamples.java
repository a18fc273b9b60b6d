/*
 * Runs bundled library parts under Robolectric and prints what each gives instead of asserting on
 * it, one JUnit test per part. deviceReport builds analysis JSON, download fetches two files from
 * a local FileServer with one of them already partly on disk, tvAd calls getFeeds before and after
 * ApplicationInit.init, and utilities prints configuration values. adSdk drives the ad SDK against
 * a local ad server through load, play, click and completion, stepping the main looper with
 * runUntil. The tests share only the Application field; adSdk also sets a system property and
 * clears it in its finally block.
 */
package com.jalrevio.runtime.example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import app.download.DownloadInfo;
import app.download.DownloadManager;
import app.storage.DeviceInfo;
import app.storage.DeviceReport;

import com.data.extanalysis.MobAnalysisClient;
import com.jalrevio.runtime.helper.download.utils.FileUtils;
import com.jalrevio.runtime.utils.ApiConfig;
import com.jalrevio.runtime.utils.ScreenLabelBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import adserver.AdServerStandIn;
import fileserver.FileServer;
import tv.huan.appdist_sdk.ApplicationInit;
import tv.huan.appdist_sdk.TvAdManager;
import tv.huan.appdist_sdk.listener.Callback;
import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.INormAd;
import tv.scene.extscreenad.opensdk.adapi.NormAdFactoryImpl;
import tv.scene.extscreenad.opensdk.adapi.SdkBootstrap;
import tv.scene.extscreenad.opensdk.adapi.SdkConfig;
import tv.scene.extscreenad.opensdk.basecallback.IAdListener;
import tv.scene.extscreenad.opensdk.image.CacheFileUtil;
import tv.scene.extscreenad.opensdk.image.HashUtil;

/**
 * Examples of the bundled library parts, which nothing in the app calls: each method uses one part
 * as its caller would and prints what it gives. Run one with
 * mvn -q -Pexample test -Dtest=LibraryExamples#download
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExamples {

    /**
     * The Robolectric application that every example passes as its Context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceReport() throws Exception {
        // The client is initialised with the same app key that the device profile below is built
        // with.
        MobAnalysisClient.init(app, "demo-appkey");
        // The profile combines the app key with the distinct id read from the device; toString(2)
        // prints it indented.
        System.out.println("device profile " + DeviceReport.buildDeviceInfo("demo-appkey", DeviceInfo.getDistinctId(app)).toString(2));
        // The event's properties are handed over as a JSON string.
        System.out.println("event " + DeviceReport.buildEventJson("app_start", "{\"page\":\"home\"}").toString(2));
    }

    @Test
    public void download() throws Exception {
        // This directory holds both the folder the file server reads from and the base path given
        // to DownloadManager, so the served copies and the downloaded copies stay apart.
        File dir = Files.createTempDirectory("download-example").toFile();
        File served = new File(dir, "served");
        served.mkdirs();
        // Both served files get the same 200 000 random bytes, so each download can be compared
        // against one array.
        byte[] apk = new byte[200_000];
        new Random().nextBytes(apk);
        Files.write(new File(served, "first.apk").toPath(), apk);
        Files.write(new File(served, "resumed.apk").toPath(), apk);
        DownloadManager manager = new DownloadManager(app, "apks", dir.getPath());
        // resumed.apk was cut off after 50 000 bytes
        Files.write(new File(manager.downloadDir, "resumed.apk").toPath(), Arrays.copyOf(apk, 50_000));
        // Starts at 2, one count per enqueued download, and is counted down on success and on
        // error, so a failed download also ends the wait.
        CountDownLatch finished = new CountDownLatch(2);
        manager.callback = new DownloadManager.Callback() {
            public void onSuccess(DownloadInfo info) {
                System.out.println("done " + info.file + ": " + info.file.length() + " bytes");
                finished.countDown();
            }

            public void onError(DownloadInfo info, Exception e) {
                System.out.println("failed " + info.fileName + ": " + e);
                finished.countDown();
            }

            // Both downloads get the same answers, block 0 and resume allowed, so any difference
            // between them in the log comes from the 50 000 bytes already on disk.
            public int getBlockIndex(DownloadInfo info) {
                return 0;
            }

            public boolean shouldResume(DownloadInfo info, int index) {
                return true;
            }
        };
        // Closing the server after the wait ends any request still running, whether or not both
        // downloads finished.
        try (FileServer server = new FileServer(served)) {
            manager.enqueue(new DownloadInfo(server.url("first.apk"), -1));
            manager.enqueue(new DownloadInfo(server.url("resumed.apk"), -1));
            // After 60 s await returns false without throwing, so the log is still printed; a file
            // that never arrived then makes readAllBytes throw below.
            finished.await(60, TimeUnit.SECONDS);
        }
        // Prints the manager's lines under the Download tag that Robolectric captured, showing how
        // each download went.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Download")) {
            System.out.println("  log " + item.msg);
        }
        for (String name : new String[]{"first.apk", "resumed.apk"}) {
            byte[] got = Files.readAllBytes(new File(manager.downloadDir, name).toPath());
            // For resumed.apk this is true only if the 50 000 bytes on disk plus the remaining 150
            // 000 fetched make up the served file exactly.
            System.out.println(name + " same as served: " + Arrays.equals(apk, got));
        }
    }

    @Test
    public void tvAd() {
        // Shared by both calls, so the output shows which call succeeded or failed.
        Callback callback = new Callback() {
            public void onSuccess(String feeds) {
                System.out.println("  feeds " + feeds);
            }

            public void onFailed(String message) {
                System.out.println("  failed " + message);
            }
        };
        System.out.println("getFeeds before the plugin is loaded");
        // Before init, the app id, package name, key and secret are all passed explicitly.
        TvAdManager.getInstance().getFeeds(1001, "es.demo.app", "demo-api-key", "demo-secret", callback);
        ApplicationInit.init(app);
        System.out.println("getFeeds after ApplicationInit.init");
        // After init the same id is requested with no credentials.
        TvAdManager.getInstance().getFeeds(1001, callback);
    }

    /**
     * The ad SDK against its services' stand-in: a video ad is loaded through NormAdFactoryImpl,
     * played in a container, clicked (its landing page is a web page) and played to its end.
     */
    @Test
    public void adSdk() throws Exception {
        try (AdServerStandIn server = new AdServerStandIn()) {
            String video = "a demo video ad";
            server.putFile("/video/demo.mp4", video.getBytes(StandardCharsets.UTF_8));
            // SRV is replaced with the server's URL so that the video, pm and cm addresses all hit
            // the local server. The md5 is taken of the same string that is served, and the
            // 3-second duration matches the 3000 ms media info registered below.
            server.putAd("demo-video", ("{\"code\":200,\"adControlBean\":{\"total_duration\":3,\"exit_time\":1},"
                    + "\"adInfos\":[{\"show_style\":2,\"video\":{\"url\":\"SRV/video/demo.mp4\",\"md5\":\"" + HashUtil.md5(video)
                    + "\",\"duration\":3},\"ext\":{\"pm\":[\"SRV/pm/demo\"],\"cm\":[\"SRV/cm/demo\"],"
                    + "\"dp\":{\"ldp_type\":3,\"ldp\":\"https://landing.example/demo\"}}}]}").replace("SRV", server.url()));
            // Set before the SDK is bootstrapped and cleared in the finally block, so it does not
            // leak into later tests in the same JVM.
            System.setProperty("extscreenad.server.url", server.url());
            SdkBootstrap.init(app);
            SdkConfig.getInstance().setAppKey("demo-appkey");
            SdkConfig.getInstance().setAdEnabled(true);
            // Robolectric's player plays the 3-second video where the SDK preloads it
            String preloaded = new File(CacheFileUtil.getVideoCacheDir(app, "demo-video"), HashUtil.md5(video)).getPath();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preloaded), new ShadowMediaPlayer.MediaInfo(3000, 0));

            // A real set-up Activity, so the landing page it starts can be read back through its
            // shadow.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout container = new FrameLayout(activity);
            activity.setContentView(container);
            // heard keeps the first word of each callback line, which runUntil checks; loaded
            // keeps the ad from onLoadAd.
            List<String> heard = new ArrayList<>();
            List<INormAd> loaded = new ArrayList<>();
            AdSlot slot = new AdSlot();
            slot.setCodeId("demo-video");
            new NormAdFactoryImpl(activity).loadAd(slot, new IAdListener() {
                public void onError(int code, String msg) {
                    print(heard, "onError " + code + " " + msg);
                }

                public void onLoadAd(INormAd ad) {
                    print(heard, "onLoadAd " + ad.getAdView().getClass().getSimpleName() + ", " + ad.getDuration()
                            + " s, has a landing page: " + ad.hasClick());
                    loaded.add(ad);
                }

                public void onStart(View view) {
                    print(heard, "onStart");
                }

                public void onComplete(View view) {
                    print(heard, "onComplete");
                }

                public void onTimeout() {
                    print(heard, "onTimeout");
                }
            });
            // Any callback ends this wait. When the load fails, only onError is heard, loaded
            // stays empty and the example returns without playing.
            runUntil(() -> !heard.isEmpty());
            if (loaded.isEmpty()) {
                return;
            }
            loaded.get(0).startPlay(container);
            runUntil(() -> heard.contains("onStart"));
            System.out.println("click");
            loaded.get(0).clickView();
            // Waits for the GET of the cm address from the ad JSON, which the click triggers.
            runUntil(() -> server.hits.contains("/cm/demo"));
            Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
            System.out.println("  started " + page.getComponent().getClassName() + " url=" + page.getStringExtra("url"));
            // Completion is reached by advancing the looper clock past the 3000 ms duration
            // registered for the preloaded file.
            runUntil(() -> heard.contains("onComplete"));
            System.out.println("the stand-in saw " + server.requests.size() + " ad request(s) and the GETs " + server.hits);
        } finally {
            System.clearProperty("extscreenad.server.url");
        }
    }

    /**
     * Only the first word is kept, so "onError 5 msg" is stored as "onError" and
     * contains("onStart") matches whatever detail follows.
     */
    private static void print(List<String> heard, String line) {
        heard.add(line.split(" ")[0]);
        System.out.println(line);
    }

    /** Runs the main looper, 100 ms of its clock at a time, until the condition holds (10 s at most). */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 100 ms each give at most 10 s of looper time. The 20 ms sleeps give
        // background threads real time, and a condition that never holds just returns without an
        // error.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void utilities() {
        System.out.println("ApiConfig.getApiBaseUrl() = " + ApiConfig.getApiBaseUrl());
        // The loop leaves runtime.edition set to the empty string afterwards.
        for (String edition : new String[]{"cast", "ucdrive", ""}) {
            System.setProperty("runtime.edition", edition);
            System.out.println("edition \"" + edition + "\": label \"" + ScreenLabelBuilder.buildLabel(app, "uid-10086") + "\"");
        }
        // Prints the file name derived from a download URL.
        System.out.println("FileUtils.getMd5FileName = " + FileUtils.getMd5FileName("https://cdn.example/apps/player.apk"));
    }
}
