/*
 * Loads ads for slot-1 from a local ad server through AdRequestImpl and wraps each one in a
 * NormalAdImpl placed in an Activity's FrameLayout. The tests check what it shows, which tracking
 * URLs the server sees and which listener calls arrive. The JSON given to load has SRV replaced by
 * the server URL and IMG by the served PNG, so each ad points at files the server counts by path.
 * advance moves main-looper time a second at a time, while await and settle also let background
 * downloads and monitor GETs land.
 */
package tv.scene.extscreenad.opensdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import tv.scene.extscreenad.AdSdkTestBase;
import tv.scene.extscreenad.net.bean.AdExt;
import tv.scene.extscreenad.net.bean.AdInfo;
import tv.scene.extscreenad.net.bean.AdSourceDescription;
import tv.scene.extscreenad.net.bean.AdTm;
import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.INormAd;
import tv.scene.extscreenad.opensdk.adapi.AdRequestImpl;
import tv.scene.extscreenad.opensdk.adapi.AdRequest;
import tv.scene.extscreenad.opensdk.adapi.view.DynamicImageView;
import tv.scene.extscreenad.opensdk.adapi.view.StaticImageView;
import tv.scene.extscreenad.opensdk.basecallback.IAdListener;
import tv.scene.extscreenad.opensdk.core.player.media.MediaPlayerView;
import tv.scene.extscreenad.opensdk.exposure.ListExposureManager;
import tv.scene.extscreenad.opensdk.image.CacheFileUtil;
import tv.scene.extscreenad.opensdk.image.ConfigManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp")
public class NormalAdImplTest extends AdSdkTestBase {
    private Activity activity;
    private FrameLayout container;
    private String image;

    @Before
    public void setUpHost() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // The 16x9 PNG is served at /img/ad.png, and its full URL is kept in image to replace the
        // IMG placeholder.
        BufferedImage png = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(png, "png", bytes);
        image = server.putFile("/img/ad.png", bytes.toByteArray());
    }

    /** The ad as the SDK loads it from the ad server. */
    private INormAd load(String json) throws Exception {
        return load(json, false);
    }

    private INormAd load(String json, boolean overVideo) throws Exception {
        return load(json, overVideo, listener);
    }

    /**
     * Registers the JSON for slot-1, asks for one ad and runs the main looper until the
     * description arrives; any load error throws at once and fails the test.
     */
    private INormAd load(String json, boolean overVideo, IAdListener adListener) throws Exception {
        server.putAd("slot-1", json.replace("SRV", server.url()).replace("IMG", image));
        AdSlot slot = new AdSlot();
        slot.setCodeId("slot-1");
        List<AdSourceDescription> loaded = new ArrayList<>();
        new AdRequestImpl(app).loadAd(slot, 1, new AdRequest.AdLoadCallback() {
            @Override
            public void onError(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }

            @Override
            public void onSuccess(AdSourceDescription description) {
                loaded.add(description);
            }
        });
        await(() -> !loaded.isEmpty());
        // overVideo and the listener, which may be null, are handed straight to NormalAdImpl along
        // with the loaded description.
        return new NormalAdImpl(activity, loaded.get(0), slot, overVideo, adListener);
    }

    /** Lets the clock run, a second at a time, as the ad's timer ticks. */
    private static void advance(int seconds) {
        // Stepping one second at a time, rather than in a single jump, lets each timer tick run
        // and schedule the next one before time moves on.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Depth-first walk that adds the root and every descendant of the given type to found, parents
     * before children; it returns the same list so callers can chain on it.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Returns the first matching TextView in walk order, or null when none matches.
     */
    private TextView text(View root, String prefix) {
        for (TextView view : find(root, TextView.class, new ArrayList<>())) {
            if (view.getText().toString().startsWith(prefix)) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void imageAdShowsImageAndFlagFiresMonitorsCountsDownAndCompletes() throws Exception {
        // an empty badge file left by a failed download is fetched again
        new File(CacheFileUtil.getImageCacheDir(app), "flag-1").createNewFile();
        // The badge comes from adFlag at location 2, sized 60x30; there is one 3-second image with
        // a pm URL hit on show and a tm URL due at second 1. total_duration 3 drives the
        // countdown.
        INormAd ad = load("{\"code\":200,\"adFlag\":{\"text\":\"广告\",\"image\":\"SRV/img/ad.png\",\"image_md5\":\"flag-1\","
                + "\"location\":2,\"width\":60,\"height\":30},\"adControlBean\":{\"total_duration\":3,\"exit_time\":1},"
                + "\"adInfos\":[{\"show_style\":1,\"creative_id\":\"c1\",\"image\":{\"url\":\"IMG\",\"md5\":\"img-1\","
                + "\"w\":1920,\"h\":1080,\"duration\":3},\"ext\":{\"pm\":[\"SRV/pm/1\"],\"tm\":[{\"t\":1,\"url\":\"SRV/tm/1\"}]}}]}");

        ad.startPlay(container);
        View adView = ad.getAdView();
        // the stand-in counts the badge's GET before the app has the badge: wait for its view
        await(() -> heard.contains("start") && server.hits.contains("/pm/1")
                && find(adView, ImageView.class, new ArrayList<>()).size() == 2);
        // The badge and the ad image share /img/ad.png, so there are two GETs; the empty flag-1
        // file was fetched again rather than used.
        assertEquals(2, server.count("/img/ad.png"));
        assertEquals(container, adView.getParent());
        StaticImageView content = find(adView, StaticImageView.class, new ArrayList<>()).get(0);
        assertNotNull(content.getDrawable());
        List<ImageView> badges = find(adView, ImageView.class, new ArrayList<>());
        // Once the content view is taken out, the badge is left as the only other ImageView.
        badges.remove(content);
        assertEquals(1, badges.size());
        assertNotNull(badges.get(0).getDrawable());
        // The badge shows its image, so the text view holding its label stays GONE.
        assertEquals(View.GONE, text(adView, "广告").getVisibility());

        advance(1);
        // One tick into a 3-second total the countdown reads 2 seconds; two more ticks reach 0 and
        // fire complete.
        assertEquals("广告 | 2秒", text(adView, "广告 |").getText().toString());
        await(() -> server.hits.contains("/tm/1"));
        assertFalse(heard.contains("complete"));
        advance(2);
        assertEquals("广告 | 0秒", text(adView, "广告 |").getText().toString());
        assertTrue(heard.contains("complete"));
    }

    @Test
    public void imageOverVideoSitsAtItsLocationAndCompletes() throws Exception {
        // location 4 with offset_x 20 places the 480-wide image against the parent's bottom with a
        // 20 right margin, as the asserts check.
        INormAd ad = load("{\"code\":200,\"adInfos\":[{\"show_style\":1,\"ad_location\":{\"location\":4,\"offset_x\":20},"
                + "\"image\":{\"url\":\"IMG\",\"md5\":\"o\",\"w\":480,\"h\":270,\"duration\":2},\"ext\":{\"pm\":[\"SRV/pm/o\"]}}]}", true);
        ad.startPlay(container);
        await(() -> heard.contains("start") && server.hits.contains("/pm/o"));

        ImageView image = find(ad.getAdView(), ImageView.class, new ArrayList<>()).get(0);
        assertNotNull(image.getDrawable());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
        assertEquals(480, params.width);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(20, params.rightMargin);
        advance(2);
        assertTrue(heard.contains("complete"));
        // When the ad completes, its view is taken out of the container.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void carouselMovesOnAfterEachItemPausesResumesAndCompletesAfterTheLast() throws Exception {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "gif", gif);
        server.putFile("/img/ad.gif", gif.toByteArray());
        // The carousel plays a PNG for 2 seconds, then a GIF for 1 second marked dynamicImage,
        // which is shown in a DynamicImageView.
        INormAd ad = load("{\"code\":200,\"adInfos\":["
                + "{\"show_style\":1,\"image\":{\"url\":\"IMG\",\"md5\":\"a\",\"duration\":2},\"ext\":{\"pm\":[\"SRV/pm/a\"]}},"
                + "{\"show_style\":1,\"image\":{\"url\":\"SRV/img/ad.gif\",\"md5\":\"b\",\"duration\":1,\"dynamicImage\":true},"
                + "\"ext\":{\"pm\":[\"SRV/pm/b\"]}}]}");
        ad.startPlay(container);
        await(() -> heard.contains("start") && server.hits.contains("/pm/a"));
        advance(1);

        // The ad is paused one second into the 2-second first item; five paused seconds pass and
        // the second item's pm is never hit, so the pause holds the carousel's clock.
        ad.pauseAdPlay();
        advance(5);
        settle();
        assertFalse(server.hits.contains("/pm/b"));

        ad.resumeAdPlay();
        // The one second left of the first item (1 + 1 = 2) runs out here, so the GIF item starts.
        advance(1);
        DynamicImageView gifView = find(ad.getAdView(), DynamicImageView.class, new ArrayList<>()).get(0);
        // the monitor GET and the GIF's download go out together: either may land first
        await(() -> gifView.getDrawable() != null && server.hits.contains("/pm/b"));
        assertFalse(heard.contains("complete"));
        // The GIF's single second ends the last item, so complete fires.
        advance(1);
        assertTrue(heard.contains("complete"));
    }

    @Test
    public void videoAdPlaysInMediaPlayerViewAndReportsItsTimedPoints() throws Exception {
        String video = server.url() + "/video/ad.mp4";
        // Registers a 3000 ms media for the URL with the shadow player so it can play; the
        // unplayable video in the next test has no such entry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(3000, 0));
        INormAd ad = load("{\"code\":200,\"adControlBean\":{\"total_duration\":3,\"volume\":50},\"adInfos\":["
                + "{\"show_style\":2,\"video\":{\"url\":\"SRV/video/ad.mp4\",\"md5\":\"v\",\"duration\":3},"
                + "\"ext\":{\"pm\":[\"SRV/pm/v\"],\"tm\":[{\"t\":1,\"url\":\"SRV/tm/1\"},{\"t\":2,\"url\":\"SRV/tm/2\"}]}}]}");
        ad.startPlay(container);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.contains("start"));
        MediaPlayerView player = find(ad.getAdView(), MediaPlayerView.class, new ArrayList<>()).get(0);
        await(() -> server.hits.contains("/pm/v"));

        // the timer ticks at 0.5 s, 1.5 s, ...: the second tick finds the player at 1 s
        advance(1);
        // Another 700 ms brings the player to 1700 ms, the position checked right after the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        await(() -> server.hits.contains("/tm/1"));
        ad.pauseAdPlay();
        assertEquals(1700, player.getCurrentPosition());
        // Two paused seconds leave the position at 1700, so the pause reaches the media player as
        // well as the timer.
        advance(2);
        assertEquals(1700, player.getCurrentPosition());
        ad.resumeAdPlay();
        advance(1);
        await(() -> server.hits.contains("/tm/2"));
        assertFalse(heard.contains("complete"));
        advance(1);
        assertTrue(heard.contains("complete"));
    }

    @Test
    public void videoThatFailsToPlayReportsTheErrorAndStopsTheTimer() throws Exception {
        INormAd ad = load("{\"code\":200,\"adInfos\":[{\"show_style\":2,"
                + "\"video\":{\"url\":\"SRV/video/unplayable.mp4\",\"md5\":\"u\",\"duration\":3}}]}");
        ad.startPlay(container);
        shadowOf(Looper.getMainLooper()).idle();
        advance(2);
        // Code 1 is the error expected for this video; the heard list is printed if the assert
        // fails.
        assertTrue(heard.toString(), heard.contains("error 1"));
    }

    @Test
    public void coveredAdUploadsItsSafetyEvent() throws Exception {
        // With the simulator and Xposed switches off, the test expects only the event raised by
        // covering the ad.
        ConfigManager.getInstance(app).put("simulatorCheckSwitch", false);
        ConfigManager.getInstance(app).put("xposedCheckSwitch", false);
        INormAd ad = load("{\"code\":200,\"req_id\":\"r-9\",\"adInfos\":[{\"show_style\":1,\"creative_id\":\"c-9\","
                + "\"image\":{\"url\":\"IMG\",\"md5\":\"i\",\"duration\":5},\"ext\":{\"tm\":[{\"t\":1,\"url\":\"SRV/tm/1\"},"
                + "{\"t\":2,\"url\":\"SRV/tm/2\"}]}}]}");
        ad.startPlay(container);
        await(() -> heard.contains("start"));
        advance(1);
        await(() -> server.hits.contains("/tm/1"));
        settle();
        // No event is uploaded while the ad is uncovered.
        assertTrue(server.events.isEmpty());

        // A full-size black view added to the container's parent, after the container, covers the
        // ad.
        View cover = new View(activity);
        cover.setBackgroundColor(Color.BLACK);
        ((ViewGroup) container.getParent()).addView(cover, new FrameLayout.LayoutParams(-1, -1));
        // The next tick sees the cover and uploads an event with abnormal_type 4, carrying the
        // creative id and request id from the ad's JSON.
        advance(1);
        await(() -> !server.events.isEmpty());
        JSONObject properties = server.events.get(0).getJSONObject("properties");
        assertEquals(4, properties.getInt("abnormal_type"));
        assertEquals("c-9", properties.getJSONObject("ad_info").getString("creative_id"));
        assertEquals("r-9", properties.getJSONObject("ad_info").getString("req_id"));
    }

    @Test
    public void adWithoutImageVideoOrControlLoadsWithNothingToShow() throws Exception {
        // An item with only a pm list loads without error but yields no view and a duration of 0.
        INormAd ad = load("{\"code\":200,\"adInfos\":[{\"show_style\":1,\"ext\":{\"pm\":[\"SRV/pm/n\"]}}]}");
        assertNull(ad.getAdView());
        assertEquals(0, ad.getDuration());
    }

    @Test
    public void imageOverVideoReleasedBeforeItsImageArrivesStaysReleased() throws Exception {
        INormAd ad = load("{\"code\":200,\"adInfos\":[{\"show_style\":1,"
                + "\"image\":{\"url\":\"IMG\",\"md5\":\"late\",\"w\":480,\"h\":270,\"duration\":2}}]}", true);
        ad.startPlay(container);
        // The ad is released right after start, while its image is still downloading.
        ad.release();
        // Waits until the image is in the cache, so a late arrival would get its chance to show
        // the ad before the asserts.
        await(() -> !CacheFileUtil.getCachedFilePath(app, "late", "slot-1").isEmpty());
        settle();
        assertFalse(heard.contains("start"));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void carouselWithoutListenerShowsAStaticItemAfterAGifAndEnds() throws Exception {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "gif", gif);
        server.putFile("/img/first.gif", gif.toByteArray());
        // A null listener: the carousel must run to its end without any callback to call.
        INormAd ad = load("{\"code\":200,\"adInfos\":["
                + "{\"show_style\":1,\"image\":{\"url\":\"SRV/img/first.gif\",\"md5\":\"g\",\"duration\":1,\"dynamicImage\":true}},"
                + "{\"show_style\":1,\"image\":{\"url\":\"IMG\",\"md5\":\"s\",\"duration\":1}}]}", false, null);
        ad.startPlay(container);
        await(() -> server.count("/img/first.gif") == 1);
        advance(1);
        // After the GIF's second, the PNG item appears in the only StaticImageView with its
        // drawable set.
        await(() -> {
            List<StaticImageView> shown = find(ad.getAdView(), StaticImageView.class, new ArrayList<>());
            return shown.size() == 1 && shown.get(0).getDrawable() != null;
        });
        // Two more seconds run past the last item's end; the test passes as long as nothing
        // throws.
        advance(2);
        settle();
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp")
    public void imageBadgeWithoutASizeWrapsItsImageOnAScaledScreen() throws Exception {
        // The badge has an image but no width or height, on a 1280x720 screen.
        INormAd ad = load("{\"code\":200,\"adFlag\":{\"image\":\"SRV/img/ad.png\",\"image_md5\":\"flag-2\"},"
                + "\"adInfos\":[{\"show_style\":1,\"image\":{\"url\":\"IMG\",\"md5\":\"img-2\",\"duration\":3}}]}");
        ad.startPlay(container);
        List<ImageView> badges = new ArrayList<>();
        await(() -> {
            badges.clear();
            find(ad.getAdView(), ImageView.class, badges).removeIf(view -> view instanceof StaticImageView);
            return badges.size() == 1;
        });
        // Without a given size, both badge dimensions stay WRAP_CONTENT rather than a computed
        // pixel size.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, badges.get(0).getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, badges.get(0).getLayoutParams().height);
    }

    @Test
    public void singleExposureTrackerTakesAdsWithoutTimedUrls() throws Exception {
        AdInfo untimed = new AdInfo();
        untimed.setExt(new AdExt());
        AdExt ext = new AdExt();
        ext.setPm(List.of(server.url() + "/pm/1"));
        ext.setTm(List.of(new AdTm()));
        AdInfo withoutUrl = new AdInfo();
        withoutUrl.setExt(ext);
        // One AdInfo has no tm list, and the other's only tm entry has no URL, so neither has a
        // timed URL to send.
        ListExposureManager tracker = new ListExposureManager(List.of(untimed, withoutUrl), true);

        // The timed call has no URL to hit for either ad.
        tracker.trackExposureAtTime(0, 1, null);
        // Index 1 is the ad with the pm URL; calling twice yields a single GET, the count checked
        // after settle.
        tracker.trackExposure(1);
        tracker.trackExposure(1);
        await(() -> server.hits.contains("/pm/1"));
        settle();
        assertEquals(1, server.count("/pm/1"));
    }
}
