/*
 * Checks what a click on a playing video ad does, and what each of the three landing activities
 * shows when started directly. play loads a video ad through NormAdFactoryImpl and starts it in
 * the activity's container. The ad's ext decides which cm URL is hit and which activity the click
 * opens, and the test reads that activity from the shadow's started-activity queue. The landing
 * tests register ShadowMediaPlayer sources and watch the players that get created, or inspect the
 * content view of the started activity.
 */
package tv.scene.extscreenad.opensdk.adapi.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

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
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import tv.scene.extscreenad.AdSdkTestBase;
import tv.scene.extscreenad.net.bean.AdDpInfo;
import tv.scene.extscreenad.net.bean.AdExt;
import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.INormAd;
import tv.scene.extscreenad.opensdk.activity.DisplayImageActivity;
import tv.scene.extscreenad.opensdk.activity.DisplayVideoActivity;
import tv.scene.extscreenad.opensdk.activity.WebViewAdActivity;
import tv.scene.extscreenad.opensdk.adapi.NormAdFactoryImpl;
import tv.scene.extscreenad.opensdk.adapi.SdkConfig;
import tv.scene.extscreenad.opensdk.image.CacheFileUtil;
import tv.scene.extscreenad.opensdk.image.HashUtil;

@RunWith(RobolectricTestRunner.class)
public class AdJumpClickHandlerTest extends AdSdkTestBase {
    private static final String VIDEO = "a video ad";
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUpHost() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // Every test shares this video body. Its hash names the cached file that play registers
        // with the player.
        server.putFile("/video/ad.mp4", VIDEO.getBytes());
    }

    /** A video ad with the given ext, loaded as its caller does and playing in the container. */
    private INormAd play(AdSlot slot, String ext) throws Exception {
        // Slots are reused across loop iterations. loaded and heard are cleared below, so index 0
        // and the "start" check refer to this load only.
        server.putAd(slot.getCodeId(), ("{\"code\":200,\"adControlBean\":{\"total_duration\":10},\"adInfos\":[{\"show_style\":2,"
                + "\"video\":{\"url\":\"SRV/video/ad.mp4\",\"md5\":\"" + HashUtil.md5(VIDEO) + "\",\"duration\":10},"
                + "\"ext\":" + ext + "}]}").replace("SRV", server.url()));
        String preloaded = new File(CacheFileUtil.getVideoCacheDir(app, slot.getCodeId()), HashUtil.md5(VIDEO)).getPath();
        // 10000 ms matches the 10-second duration in the JSON. Without media info at the preload
        // path, the shadow player could not start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preloaded), new ShadowMediaPlayer.MediaInfo(10000, 0));
        loaded.clear();
        heard.clear();
        new NormAdFactoryImpl(activity).loadAd(slot, listener);
        await(() -> !loaded.isEmpty());
        // Clearing the container leaves the new ad as its only content when the loop plays one ad
        // after another.
        container.removeAllViews();
        loaded.get(0).startPlay(container);
        await(() -> heard.contains("start"));
        return loaded.get(0);
    }

    private static AdSlot slot(String codeId) {
        AdSlot slot = new AdSlot();
        slot.setCodeId(codeId);
        return slot;
    }

    private static AdExt ext(int ldpType, String ldp) {
        AdDpInfo dp = new AdDpInfo();
        dp.setLdp_type(ldpType);
        dp.setLdp(ldp);
        AdExt ext = new AdExt();
        ext.setDp(dp);
        return ext;
    }

    private static View content(Activity activity) {
        // Reads the view that the activity set as its content, the first child under
        // android.R.id.content.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void clickFiresTheClickUrlsAndOpensTheLandingPageOfItsType() throws Exception {
        // Index 0 is left empty, so an ldp_type can index the array directly: 1 opens the image
        // page, 2 the video page and 3 the web page.
        String[] pages = {"", DisplayImageActivity.class.getName(), DisplayVideoActivity.class.getName(), WebViewAdActivity.class.getName()};
        for (int type = 1; type <= 3; type++) {
            AdSlot slot = slot("click-" + type);
            // The slot flag is set for every type, but only the video page receives it as an
            // extra, as the assertion below shows.
            slot.setUseVideoServerResource(true);
            INormAd ad = play(slot, "{\"cm\":[\"SRV/cm/" + type + "\"],\"dp\":{\"ldp_type\":" + type + ",\"ldp\":\"SRV/ldp/" + type + "\"}}");
            assertTrue(ad.hasClick());

            ad.clickView();
            // Copies the loop variable because the lambda passed to await needs an effectively
            // final value.
            int clicked = type;
            await(() -> server.hits.contains("/cm/" + clicked));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(pages[type], intent.getComponent().getClassName());
            if (type == 3) {
                assertEquals(server.url() + "/ldp/3", intent.getStringExtra("url"));
            } else {
                assertEquals("click-" + type, intent.getStringExtra("adid"));
                assertEquals(server.url() + "/ldp/" + type, ((AdExt) intent.getSerializableExtra("adext")).getDp().getLdp());
                // Only type 2 passes useVideoServerResource, and it is true. For type 1 the extra
                // is absent, so the default false is read.
                assertEquals(type == 2, intent.getBooleanExtra("useVideoServerResource", false));
            }
        }

        // with the ad switch off, a click does nothing
        SdkConfig.getInstance().setAdEnabled(false);
        // play cleared loaded for each type, so this is the type 3 ad from the last iteration.
        loaded.get(0).clickView();
        settle();
        // The count stays at the one hit from the earlier click, so the disabled switch stops the
        // cm request as well as the page.
        assertEquals(1, server.count("/cm/3"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void displayImageActivityShowsTheLandingImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", png);
        // putFile returns the full URL of the registered file, which becomes the landing ldp.
        String url = server.putFile("/ldp/landing.png", png.toByteArray());
        Intent intent = new Intent(app, DisplayImageActivity.class).putExtra("adid", "slot-1").putExtra("adext", ext(1, url));

        Activity page = Robolectric.buildActivity(DisplayImageActivity.class, intent).setup().get();
        ImageView image = (ImageView) content(page);
        // The landing image loads asynchronously, so the test waits until the ImageView holds a
        // drawable.
        await(() -> image.getDrawable() != null);
    }

    @Test
    public void displayVideoActivityPlaysTheLandingVideoFromTheServerOrItsCache() throws Exception {
        String url = server.url() + "/video/ad.mp4";
        // The cached landing video is named by the hash of its URL, in the cache directory for the
        // adid.
        String cached = new File(CacheFileUtil.getVideoCacheDir(app, "slot-1"), HashUtil.md5(url)).getPath();
        for (String source : new String[]{url, cached}) {
            // Registers media info for both the streamed URL and the cached path, so whichever
            // source the activity picks can start.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer created, in creation order. players.get(1) is
        // therefore the second activity's player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        Robolectric.buildActivity(DisplayVideoActivity.class, new Intent(app, DisplayVideoActivity.class).putExtra("adid", "slot-1")
                .putExtra("adext", ext(2, url)).putExtra("useVideoServerResource", true)).setup();
        await(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(url), players.get(0).getDataSource());
        // With useVideoServerResource true, the player streams the URL itself, so the server sees
        // no download of the file.
        assertEquals(0, server.count("/video/ad.mp4"));

        Robolectric.buildActivity(DisplayVideoActivity.class, new Intent(app, DisplayVideoActivity.class).putExtra("adid", "slot-1")
                .putExtra("adext", ext(2, url))).setup();
        await(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(cached), players.get(1).getDataSource());
        // Without the flag, the activity downloads the video once into the cache and plays the
        // local file.
        assertEquals(1, server.count("/video/ad.mp4"));
    }

    @Test
    public void webViewAdActivityLoadsTheLandingPage() {
        Intent intent = new Intent(app, WebViewAdActivity.class).putExtra("url", "https://landing.example/page");

        Activity page = Robolectric.buildActivity(WebViewAdActivity.class, intent).setup().get();
        WebView webView = (WebView) content(page);
        assertNotNull(webView);
        // The WebView is the activity's content view, and it loads exactly the URL given in the
        // "url" extra.
        assertEquals("https://landing.example/page", shadowOf(webView).getLastLoadedUrl());
    }
}
