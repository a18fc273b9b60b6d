/*
 * Shows ads at set moments of a playing video. start stores the container, slot, player callback
 * and listener, then loads a list of time points; a successful load starts a 500 ms poll on the
 * main thread. Each poll reads the playback second from the callback. When that second falls
 * inside a point's two-second window and the container is empty, it loads an ad into the container
 * through AdLoaderManager. One shared instance lives in a static field; release clears the points,
 * stops polling and drops that instance, so the next getInstance builds a fresh one.
 */
package tv.scene.extscreenad.opensdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.scene.extscreenad.net.bean.PointInfo;
import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.adapi.AdRequest;
import tv.scene.extscreenad.opensdk.adapi.SdkBootstrap;
import tv.scene.extscreenad.opensdk.basecallback.IAdListener;
import tv.scene.extscreenad.opensdk.basecallback.TVPlayCallback;
import tv.scene.extscreenad.opensdk.image.AdEventReporter;
import tv.scene.extscreenad.opensdk.image.AdLog;

public class PointOverlayController {
    private Handler handler = new Handler(Looper.getMainLooper());
    // Polls the playback position every 500 ms while points are loaded
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            try {
                tick();
                // The repost runs only after tick returns normally, so an exception ends the
                // polling once it has been logged and reported.
                handler.postDelayed(tickTask, 500);
            } catch (Exception e) {
                String parameters = "runTimer exception:" + e;
                AdLog.debug(parameters);
                AdEventReporter.report("010", parameters, adSlot);
            }
        }
    };
    /**
     * The last whole second that was handled. It starts at 0, so a position of 0 s is skipped
     * until the time moves on.
     */
    private int lastSecond;
    private WeakReference<Context> contextRef;
    private ArrayList<PointInfo> points;
    private AdRequest pointLoader;
    private AdSlot adSlot;
    private ViewGroup container;
    private long lastShowTime;
    private IAdListener adListener;
    private TVPlayCallback playCallback;

    public PointOverlayController(Context context) {
        this.contextRef = new WeakReference<>(context);
        pointLoader = SdkBootstrap.getAdRequest();
    }

    public void stopTimer() {
        if (handler != null) {
            handler.removeCallbacks(tickTask);
        }
    }

    public void tick() {
        if (points == null || points.isEmpty()) {
            stopTimer();
            return;
        }
        if (playCallback == null) {
            stopTimer();
            return;
        }
        // Milliseconds are cut to whole seconds, e.g. 30999 ms gives 30. With two ticks a second,
        // most seconds are seen twice, and the check below skips the repeat.
        int time = playCallback.getPlayTime() / 1000;
        AdLog.debug("video play time:" + time + "s");

        if (lastSecond == time) {
            return;
        }
        lastSecond = time;
        // Only show an ad when the container is present and empty
        if (container == null || container.getChildCount() > 0) {
            return;
        }
        for (int j = 0; j < points.size(); j++) {
            PointInfo tempPointInfo = points.get(j);
            // A point at 30 s matches while the time is 30 or 31. The first matching point in list
            // order is written into the slot before loading.
            if (time >= tempPointInfo.getPoint_time() && time <= (tempPointInfo.getPoint_time() + 1)) {
                adSlot.setPointInfo(tempPointInfo);

                // At most one request every 2 seconds
                if (lastShowTime == 0 || (System.currentTimeMillis() / 1000) - lastShowTime >= 2) {
                    lastShowTime = System.currentTimeMillis() / 1000;
                    AdLoaderManager.getInstance(contextRef.get()).loadAdInto(container, adSlot, adListener);
                } else {
                    return;
                }
                break;
            }
        }
    }

    private static volatile PointOverlayController instance;

    /**
     * Later calls with a non-null context replace the stored context, but keep the rest of the
     * existing instance's state.
     */
    public static PointOverlayController getInstance(Context context) {
        if (instance == null) {
            synchronized (PointOverlayController.class) {
                if (instance == null) {
                    instance = new PointOverlayController(context);
                }
            }
        } else {
            if (context != null) {
                instance.setContext(context);
            }
        }
        return instance;
    }

    public void release() {
        if (points != null) {
            points.clear();
        }
        lastShowTime = 0;
        stopTimer();
        AdLog.debug("release points");
        if (adListener != null) {
            adListener = null;
        }
        if (instance != null) {
            instance = null;
        }
        if (playCallback != null) {
            playCallback = null;
        }
    }

    private void setContext(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public void start(ViewGroup container, AdSlot adSlot, TVPlayCallback playCallback, IAdListener adListener) {
        // Any running poll is stopped first, so calling start again leaves no old poll running. A
        // null callback returns before anything is stored.
        stopTimer();
        if (playCallback == null) {
            return;
        }
        this.playCallback = playCallback;
        this.container = container;
        this.adSlot = adSlot;
        this.adListener = adListener;
        loadPoints(adSlot);
    }

    public void loadPoints(AdSlot adSlot) {
        AdLog.debug("will load points");
        pointLoader.loadPoints(adSlot, new AdRequest.PointLoadCallback() {
            @Override
            public void onError(int code, String error) {
                if (adListener != null) {
                    adListener.onError(code, error);
                }
                stopTimer();
                AdLog.debug("load Error :" + code + " errormsg:" + error);
            }

            @Override
            public void onSuccess(ArrayList<PointInfo> pointInfos) {
                AdLog.debug("load success");
                if (pointInfos != null && pointInfos.size() > 0) {
                    points = pointInfos;
                    // Polling starts only when at least one point arrives; an empty or null list
                    // leaves the timer stopped and raises no error.
                    handler.post(tickTask);
                }
            }
        });
    }
}
