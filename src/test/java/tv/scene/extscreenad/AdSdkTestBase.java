package tv.scene.extscreenad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServerStandIn;
import tv.scene.extscreenad.opensdk.INormAd;
import tv.scene.extscreenad.opensdk.adapi.SdkBootstrap;
import tv.scene.extscreenad.opensdk.adapi.SdkConfig;
import tv.scene.extscreenad.opensdk.basecallback.IAdListener;

/**
 * Starts the ad services' stand-in for each test, points the SDK at it and initialises the SDK
 * as its caller does.
 */
public abstract class AdSdkTestBase {
    protected static final String APP_KEY = "app-key-1";
    protected Application app;
    protected AdServerStandIn server;
    /** What the listener heard ("error <code>", "start", "complete", "timeout") and the ads it was handed. */
    protected final List<String> heard = new ArrayList<>();
    protected final List<INormAd> loaded = new ArrayList<>();
    protected final IAdListener listener = new IAdListener() {
        @Override
        public void onError(int code, String msg) {
            heard.add("error " + code);
        }

        @Override
        public void onLoadAd(INormAd ad) {
            loaded.add(ad);
        }

        @Override
        public void onStart(View view) {
            heard.add("start");
        }

        @Override
        public void onComplete(View view) {
            heard.add("complete");
        }

        @Override
        public void onTimeout() {
            heard.add("timeout");
        }
    };

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new AdServerStandIn();
        System.setProperty("extscreenad.server.url", server.url());
        SdkBootstrap.init(app);
        SdkConfig.getInstance().setAppKey(APP_KEY);
        SdkConfig.getInstance().setAdEnabled(true);
    }

    @After
    public void stopServer() {
        System.clearProperty("extscreenad.server.url");
        server.close();
    }

    /** Runs the main looper until the condition holds (answers arrive on it). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for a while, for things that must not happen. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
