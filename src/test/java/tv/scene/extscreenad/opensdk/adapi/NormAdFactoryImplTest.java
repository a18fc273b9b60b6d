/*
 * Drives NormAdFactoryImpl end to end inside a Robolectric activity whose FrameLayout container
 * hosts the ad views. Ads are served from the test server, and images come from the PNG that
 * setUpHost registers. A test first loads an ad through the listener from AdSdkTestBase and then
 * plays it into the container. It moves the main looper's clock with advance, so that carousel
 * switches, playback timers and point polling run without real waiting. Video playback only works
 * where ShadowMediaPlayer has media info registered for the path the SDK plays from.
 */
package tv.scene.extscreenad.opensdk.adapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import tv.scene.extscreenad.AdSdkTestBase;
import tv.scene.extscreenad.net.bean.AdExt;
import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.INormAd;
import tv.scene.extscreenad.opensdk.ad.AdLoaderManager;
import tv.scene.extscreenad.opensdk.ad.PowerOnAd;
import tv.scene.extscreenad.opensdk.activity.DisplayImageActivity;
import tv.scene.extscreenad.opensdk.ad.view.ImageAdView;
import tv.scene.extscreenad.opensdk.ad.view.ImageCarouselAdView;
import tv.scene.extscreenad.opensdk.ad.view.VideoAdView;
import tv.scene.extscreenad.opensdk.image.CacheFileUtil;
import tv.scene.extscreenad.opensdk.image.HashUtil;

@RunWith(RobolectricTestRunner.class)
public class NormAdFactoryImplTest extends AdSdkTestBase {
    private Activity activity;
    private FrameLayout container;
    private NormAdFactoryImpl factory;

    @Before
    public void setUpHost() throws Exception {
        // setup() takes the activity through its creation lifecycle, so the container can be
        // attached and measured before ads play in it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        factory = new NormAdFactoryImpl(activity);
        // Encodes a blank 16x9 image as PNG bytes with ImageIO. Image ads then get a real
        // decodable file to download.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", png);
        server.putFile("/img/ad.png", png.toByteArray());
    }

    private void putAd(String codeId, String json) {
        // The ad JSON is written with the placeholder SRV, which becomes the running server's base
        // URL here. Media and tracking URLs therefore reach the test server.
        server.putAd(codeId, json.replace("SRV", server.url()));
    }

    private static AdSlot slot(String codeId) {
        AdSlot slot = new AdSlot();
        slot.setCodeId(codeId);
        return slot;
    }

    private static String md5(byte[] text) {
        // Hashes the bytes as a UTF-8 string with HashUtil. This is the file name the tests expect
        // the SDK to use when it caches a video with that content.
        return HashUtil.md5(new String(text, StandardCharsets.UTF_8));
    }

    private static void advance(Duration time) {
        // Idles the main looper for the given time, which runs every task posted to it that falls
        // due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void loadAdHandsBackImageAndVideoAdsThatPlayAtTheirDurationAndSize() throws Exception {
        putAd("image-slot", "{\"code\":200,\"adControlBean\":{\"total_duration\":4},\"adInfos\":[{\"show_style\":1,"
                + "\"image\":{\"url\":\"SRV/img/ad.png\",\"md5\":\"i1\",\"w\":1920,\"h\":1080,\"duration\":4}}]}");
        byte[] video = "a video ad".getBytes();
        server.putFile("/video/ad.mp4", video);
        putAd("video-slot", "{\"code\":200,\"adControlBean\":{\"total_duration\":3},\"adInfos\":[{\"show_style\":2,"
                + "\"video\":{\"url\":\"SRV/video/ad.mp4\",\"md5\":\"" + md5(video) + "\",\"duration\":3}}]}");
        // the player knows the video only where the SDK preloaded it
        String preloaded = new File(CacheFileUtil.getVideoCacheDir(app, "video-slot"), md5(video)).getPath();
        // The 3000 ms given to the player matches the 3-second duration in the ad JSON.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preloaded), new ShadowMediaPlayer.MediaInfo(3000, 0));

        factory.loadAd(slot("image-slot"), listener);
        await(() -> loaded.size() == 1);
        INormAd image = loaded.get(0);
        assertTrue(image.getAdView() instanceof ImageCarouselAdView);
        // The duration comes from the ad's total_duration and image duration, both 4.
        assertEquals(4, image.getDuration());
        image.startPlay(container);
        await(() -> heard.contains("start"));
        // Lets work that was posted on the main looper run before the media size is compared with
        // the container's size.
        advance(Duration.ofMillis(100));
        assertEquals(container.getWidth(), image.getMediaWidth());
        assertEquals(container.getHeight(), image.getMediaHeight());
        image.release();
        container.removeAllViews();

        factory.loadAd(slot("video-slot"), listener);
        await(() -> loaded.size() == 2);
        INormAd videoAd = loaded.get(1);
        assertTrue(videoAd.getAdView() instanceof VideoAdView);
        assertEquals(3, videoAd.getDuration());
        // A count of one, read before playback starts, shows that loadAd downloaded the video
        // during loading.
        assertEquals(1, server.count("/video/ad.mp4"));
        heard.clear();
        videoAd.startPlay(container);
        await(() -> heard.contains("start"));
        advance(Duration.ofMillis(100));
        assertTrue(videoAd.getMediaWidth() > 0);
        assertEquals(container.getWidth(), videoAd.getMediaWidth());
        assertEquals(container.getHeight(), videoAd.getMediaHeight());
    }

    /** A carousel of two PNG items and a GIF, loaded and playing; the first and the GIF have landing pages. */
    private INormAd playCarousel(String codeId, String control) throws Exception {
        // Encodes the GIF the same way as the PNG. The third carousel item is marked dynamicImage
        // and points at this file.
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "gif", gif);
        server.putFile("/img/ad.gif", gif.toByteArray());
        // The control fragment, if not empty, must end with a comma, because it is spliced in just
        // before "adInfos". All three items last 1 second. Only the first (ldp_type 1) and the
        // third (ldp_type 3) carry click URLs and landing pages.
        putAd(codeId, "{\"code\":200," + control + "\"adInfos\":["
                + "{\"show_style\":1,\"image\":{\"url\":\"SRV/img/ad.png\",\"md5\":\"c1\",\"duration\":1},"
                + "\"ext\":{\"cm\":[\"SRV/cm/1\"],\"dp\":{\"ldp_type\":1,\"ldp\":\"SRV/ldp/1\"}}},"
                + "{\"show_style\":1,\"image\":{\"url\":\"SRV/img/ad.png\",\"md5\":\"c2\",\"duration\":1}},"
                + "{\"show_style\":1,\"image\":{\"url\":\"SRV/img/ad.gif\",\"md5\":\"c3\",\"duration\":1,\"dynamicImage\":true},"
                + "\"ext\":{\"cm\":[\"SRV/cm/3\"],\"dp\":{\"ldp_type\":3,\"ldp\":\"SRV/ldp/3\"}}}]}");
        factory.loadAd(slot(codeId), listener);
        await(() -> loaded.size() == 1);
        INormAd ad = loaded.get(0);
        assertTrue(ad.getAdView() instanceof ImageCarouselAdView);
        ad.startPlay(container);
        await(() -> heard.contains("start"));
        return ad;
    }

    @Test
    public void aCarouselClickOpensTheLandingPageOfTheItemOnScreen() throws Exception {
        INormAd ad = playCarousel("carousel-click", "");
        assertTrue(ad.hasClick());
        ad.clickView();
        // The click first requests the item's cm URL on the server. Waiting for that hit also
        // gives the landing activity time to be started.
        await(() -> server.hits.contains("/cm/1"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayImageActivity.class.getName(), page.getComponent().getClassName());
        // An ldp_type 1 item opens DisplayImageActivity and passes the whole AdExt as the "adext"
        // extra.
        assertEquals(server.url() + "/ldp/1", ((AdExt) page.getSerializableExtra("adext")).getDp().getLdp());

        // With 1-second items, 2 seconds on the clock puts the third item (the GIF) on screen: the
        // first plays from 0 s, the second from 1 s and the third from 2 s.
        advance(Duration.ofSeconds(2));
        ad.clickView();
        await(() -> server.hits.contains("/cm/3"));
        // An ldp_type 3 item opens a page that gets only the landing URL, as the "url" extra.
        assertEquals(server.url() + "/ldp/3", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aCarouselThatDoesNotLoopCompletesOnce() throws Exception {
        playCarousel("carousel-once", "\"adControlBean\":{\"loop_play\":false},");
        // Eight seconds is well past the three 1-second items. Hearing only one start and one
        // complete shows the carousel neither restarts nor reports again when loop_play is false.
        advance(Duration.ofSeconds(8));
        assertEquals(List.of("start", "complete"), heard);
    }

    @Test
    public void loadAdIntoShowsTheAdOverTheContainer() throws Exception {
        putAd("over-slot", "{\"code\":200,\"adInfos\":[{\"show_style\":1,\"image\":{\"url\":\"SRV/img/ad.png\","
                + "\"md5\":\"o1\",\"w\":480,\"h\":270,\"duration\":2}}]}");

        AdLoaderManager.getInstance(activity).loadAdInto(container, slot("over-slot"), listener);
        await(() -> heard.contains("start"));

        // A single image info with no carousel makes an ImageAdView, unlike the
        // ImageCarouselAdView that loadAd produced in the test above.
        assertTrue(loaded.get(0).getAdView() instanceof ImageAdView);
        // loadAdInto adds the ad view to the container itself, as child 0.
        assertEquals(loaded.get(0).getAdView(), container.getChildAt(0));
    }

    @Test
    public void refusedLoadsAnswerTheirErrorCodes() throws Exception {
        SdkConfig.getInstance().setAdEnabled(false);
        // The ad switch is switched back on right after this call, so only this load sees it
        // disabled.
        factory.loadAd(slot("image-slot"), listener);
        SdkConfig.getInstance().setAdEnabled(true);
        factory.loadAd(slot(""), listener);
        // a request that cannot go out (here a malformed server url) answers too
        System.setProperty("extscreenad.server.url", "no-server");
        factory.loadAd(slot("image-slot"), listener);
        await(() -> heard.size() == 3);

        // The errors arrive in call order: switch off gives 1000, empty code id gives 999 and an
        // unusable server URL gives 20. An empty request list proves none of the three reached the
        // server.
        assertEquals(List.of("error 1000", "error 999", "error 20"), heard);
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void powerOnSlotDownloadsTheBootVideoToItsPathReusesItAndReportsExposure() throws Exception {
        byte[] video = "the boot video".getBytes();
        server.putFile("/video/boot.mp4", video);
        // exit_time is given both in adControlBean and in the ad's own adcontrol. ext.pm lists the
        // exposure URL the test waits for.
        putAd("boot-slot", "{\"code\":200,\"adControlBean\":{\"exit_time\":5},\"adInfos\":[{\"adcontrol\":{\"exit_time\":5},"
                + "\"video\":{\"url\":\"SRV/video/boot.mp4\",\"md5\":\"" + md5(video) + "\"},\"ext\":{\"pm\":[\"SRV/pm/boot\"]}}]}");
        // The boot video must end up at this caller-chosen path under filesDir, rather than in the
        // SDK's cache directory.
        File path = new File(app.getFilesDir(), "ad/boot.mp4");
        AdSlot slot = slot("boot-slot");
        slot.setPowerOnAdPath(path.getAbsolutePath());

        factory.loadAd(slot, listener);
        await(() -> heard.contains("complete") && server.hits.contains("/pm/boot"));
        assertTrue(loaded.get(0) instanceof PowerOnAd);
        assertEquals(5, loaded.get(0).getCanExitTime());
        // The file at the path holds exactly the downloaded bytes.
        assertArrayEquals(video, Files.readAllBytes(path.toPath()));

        factory.loadAd(slot, listener);
        await(() -> loaded.size() == 2 && server.count("/pm/boot") == 2);
        // Only two "complete" events are heard and no "start", so a power-on ad reports to the
        // listener without a start event.
        assertEquals(List.of("complete", "complete"), heard);
        // The second load reuses the file already at the path: the video is downloaded once in
        // total, but exposure is reported once per load.
        assertEquals(1, server.count("/video/boot.mp4"));
    }

    @Test
    public void pointAdShowsWhenPlayReachesItsPointUntilReleased() throws Exception {
        server.putPoints("tv-slot", "{\"code\":200,\"data\":[{\"point_time\":5,\"ad_id\":\"point-ad\",\"v_id\":\"v-1\"}]}");
        putAd("point-ad", "{\"code\":200,\"adInfos\":[{\"show_style\":1,\"image\":{\"url\":\"SRV/img/ad.png\","
                + "\"md5\":\"p1\",\"w\":480,\"h\":270,\"duration\":30}}]}");
        AtomicInteger playTime = new AtomicInteger();
        AtomicInteger asked = new AtomicInteger();

        // The supplier returns the current play position in milliseconds. asked counts how often
        // the factory polls it.
        factory.loadPoint(container, slot("tv-slot"), () -> {
            asked.incrementAndGet();
            return playTime.get();
        }, listener);
        await(() -> asked.get() > 0);
        // The first request fetches the point list and sends the slot's code id as ad_id.
        assertEquals("tv-slot", server.requests.get(0).getString("ad_id"));
        advance(Duration.ofSeconds(2));
        // At play time 0 nothing reaches point_time, so the two seconds of polling send no ad
        // request.
        assertEquals(1, server.requests.size());

        // point_time 5 is met at 5000 ms of play. The next poll, within 500 ms, asks for the
        // point's ad_id.
        playTime.set(5000);
        advance(Duration.ofMillis(500));
        await(() -> heard.contains("start"));
        JSONObject request = server.requests.get(1);
        assertEquals("point-ad", request.getJSONArray("imp").getJSONObject(0).getString("ad_mark"));
        // The point's v_id is sent as ext.play.v_id of the ad request.
        assertEquals("v-1", request.getJSONObject("ext").getJSONObject("play").getString("v_id"));
        assertTrue(container.getChildAt(0) instanceof ImageAdView);

        factory.releasePoint();
        int asks = asked.get();
        advance(Duration.ofSeconds(2));
        // After releasePoint the supplier is not asked again, even as the clock moves on.
        assertEquals(asks, asked.get());
    }

    @Test
    public void preloadingAMissedVideoKeepsTheCachedVideoOfAnEarlierAd() throws Exception {
        byte[] cached = "a cached video".getBytes();
        byte[] fresh = "a new video".getBytes();
        server.putFile("/video/new.mp4", fresh);
        // This is the same cache directory the SDK uses for the slot "videos". Files placed here
        // look like earlier downloads.
        File dir = new File(CacheFileUtil.getVideoCacheDir(app, "videos"));
        Files.write(new File(dir, md5(cached)).toPath(), cached);
        List<File> stale = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Five files whose names are not a content hash. The test expects them to be deleted
            // during preloading.
            stale.add(Files.write(new File(dir, "old-" + i).toPath(), cached).toFile());
        }
        // old.mp4 is never registered on the server, so the first video can only come from the
        // file already cached under its hash. The second video has to be downloaded.
        putAd("videos", "{\"code\":200,\"adInfos\":[{\"show_style\":2,\"video\":{\"url\":\"SRV/video/old.mp4\",\"md5\":\""
                + md5(cached) + "\",\"duration\":3}},{\"show_style\":2,\"video\":{\"url\":\"SRV/video/new.mp4\",\"md5\":\""
                + md5(fresh) + "\",\"duration\":3}}]}");

        factory.loadAd(slot("videos"), listener);
        await(() -> loaded.size() == 1 && stale.stream().noneMatch(File::exists));
        // The cached video named by its hash survives the cleanup, and the new video is stored
        // beside it under its own hash.
        assertTrue(new File(dir, md5(cached)).exists());
        assertTrue(new File(dir, md5(fresh)).exists());
    }
}
