package com.jalrevio.runtime.example;

import android.app.Application;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fileserver.FileServer;
import tv.huan.appdist_sdk.ApplicationInit;
import tv.huan.appdist_sdk.TvAdManager;
import tv.huan.appdist_sdk.listener.Callback;

/**
 * Examples of the bundled library parts, which nothing in the app calls: each method uses one part
 * as its caller would and prints what it gives. Run one with
 * mvn -q -Pexample test -Dtest=LibraryExamples#download
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExamples {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceReport() throws Exception {
        MobAnalysisClient.init(app, "demo-appkey");
        System.out.println("device profile " + DeviceReport.buildDeviceInfo("demo-appkey", DeviceInfo.getDistinctId(app)).toString(2));
        System.out.println("event " + DeviceReport.buildEventJson("app_start", "{\"page\":\"home\"}").toString(2));
    }

    @Test
    public void download() throws Exception {
        File dir = Files.createTempDirectory("download-example").toFile();
        File served = new File(dir, "served");
        served.mkdirs();
        byte[] apk = new byte[200_000];
        new Random().nextBytes(apk);
        Files.write(new File(served, "first.apk").toPath(), apk);
        Files.write(new File(served, "resumed.apk").toPath(), apk);
        DownloadManager manager = new DownloadManager(app, "apks", dir.getPath());
        // resumed.apk was cut off after 50 000 bytes
        Files.write(new File(manager.downloadDir, "resumed.apk").toPath(), Arrays.copyOf(apk, 50_000));
        CountDownLatch finished = new CountDownLatch(2);
        manager.callback = new DownloadManager.Callback2() {
            public void onSuccess(DownloadInfo info) {
                System.out.println("done " + info.file + ": " + info.file.length() + " bytes");
                finished.countDown();
            }

            public void onError(DownloadInfo info, Exception e) {
                System.out.println("failed " + info.fileName + ": " + e);
                finished.countDown();
            }

            public int getBlockIndex(DownloadInfo info) {
                return 0;
            }

            public boolean shouldResume(DownloadInfo info, int index) {
                return true;
            }
        };
        try (FileServer server = new FileServer(served)) {
            manager.enqueue(new DownloadInfo(server.url("first.apk"), -1));
            manager.enqueue(new DownloadInfo(server.url("resumed.apk"), -1));
            finished.await(60, TimeUnit.SECONDS);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Download")) {
            System.out.println("  log " + item.msg);
        }
        for (String name : new String[]{"first.apk", "resumed.apk"}) {
            byte[] got = Files.readAllBytes(new File(manager.downloadDir, name).toPath());
            System.out.println(name + " same as served: " + Arrays.equals(apk, got));
        }
    }

    @Test
    public void tvAd() {
        Callback callback = new Callback() {
            public void onSuccess(String feeds) {
                System.out.println("  feeds " + feeds);
            }

            public void onFailed(String message) {
                System.out.println("  failed " + message);
            }
        };
        System.out.println("getFeeds before the plugin is loaded");
        TvAdManager.getInstance().getFeeds(1001, "es.demo.app", "demo-api-key", "demo-secret", callback);
        ApplicationInit.init(app);
        System.out.println("getFeeds after ApplicationInit.init");
        TvAdManager.getInstance().getFeeds(1001, callback);
    }

    @Test
    public void utilities() {
        System.out.println("ApiConfig.getApiBaseUrl() = " + ApiConfig.getApiBaseUrl());
        for (String edition : new String[]{"cast", "ucdrive", ""}) {
            System.setProperty("runtime.edition", edition);
            System.out.println("edition \"" + edition + "\": label \"" + ScreenLabelBuilder.buildLabel(app, "uid-10086") + "\"");
        }
        System.out.println("FileUtils.getMd5FileName = " + FileUtils.getMd5FileName("https://cdn.example/apps/player.apk"));
    }
}
