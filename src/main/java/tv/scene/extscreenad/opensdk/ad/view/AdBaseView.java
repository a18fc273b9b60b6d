package tv.scene.extscreenad.opensdk.ad.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.scene.extscreenad.net.bean.AdExt;
import tv.scene.extscreenad.opensdk.ad.AdFlagView;
import tv.scene.extscreenad.opensdk.adapi.click.AdJumpClickHandler;
import tv.scene.extscreenad.opensdk.exposure.tracking.UrlExposureReporter;

/**
 * The base of the three ad views (ImageAdView, ImageCarouselAdView, VideoAdView). It shows the ad in its
 * container with the flag badge and a countdown, and runs a one-second timer that drives the play
 * position (and so the views' item changes and completion), the countdown and the exposure at
 * the ad's timed points.
 */
public abstract class AdBaseView extends AbsAdView {
    /**
     * The id of the ad's content view, to which the flag badge is anchored (AdFlagView.anchorId).
     */
    protected int viewId = 1;
    protected ViewGroup parentContainer;
    protected Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };
    private final UrlExposureReporter monitorReporter = new UrlExposureReporter();
    private boolean prepared;
    private boolean timerStarted;
    private int playSeconds;
    private TextView countDownView;

    public AdBaseView(Context context) {
        super(context);
        this.appContext = context.getApplicationContext();
    }

    /**
     * Builds the player or the content once, when the ad is bound.
     */
    @Override
    protected void prepare() {
        if (prepared) {
            return;
        }
        prepared = true;
        initPlayer();
        setupContent();
    }

    protected void initPlayer() {
    }

    protected void setupContent() {
    }

    @Override
    protected void onPrepared() {
    }

    /**
     * The length of item index, in seconds.
     */
    protected abstract int getAdDuration(int index);

    /**
     * Keeps the container; a flag with an image gets its badge over the content.
     */
    @Override
    public void show(ViewGroup parent) {
        parentContainer = parent;
        if (adFlag != null && !TextUtils.isEmpty(adFlag.getImage())) {
            flagView = new AdFlagView(context, this, adFlag, true, getDefaultTextSize());
        }
    }

    /**
     * Starts the timer from second 0; its first tick comes after delayMillis, the next ones each
     * second.
     */
    protected void startTimer(int delayMillis) {
        handler.removeCallbacks(tick);
        timerStarted = true;
        playSeconds = 0;
        handler.postDelayed(tick, delayMillis);
    }

    private void onTick() {
        if (released) {
            return;
        }
        playSeconds++;
        playSeconds = getPlayPositionWithTotal();
        if (released) {
            return;
        }
        showCountDown();
        int index = getCurrentPosition();
        int itemSeconds = playSeconds;
        for (int i = 0; i < index; i++) {
            itemSeconds -= getAdDuration(i);
        }
        trackVisibleExposure(index, itemSeconds, parentContainer);
        if (timerStarted) {
            handler.postDelayed(tick, 1000);
        }
    }

    /**
     * Seconds played of the whole ad, as the timer counts them; the views check their items'
     * ends here.
     */
    protected int getPlayPositionWithTotal() {
        return playSeconds;
    }

    private void showCountDown() {
        int total = 0;
        for (int i = 0; i < adInfos.size(); i++) {
            total += getAdDuration(i);
        }
        if (total == 0) {
            try {
                total = getDuration();
            } catch (Exception e) {
                return;
            }
        }
        if (total <= 0) {
            return;
        }
        if (countDownView == null) {
            countDownView = createCountDownText(context, adSlot);
        }
        if (countDownView.getParent() == null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buildLayoutParams(adSlot, context);
            int rules = adSlot.getRules();
            params.addRule(rules == 1 || rules == 3 ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
            params.addRule(rules >= 2 ? ALIGN_PARENT_BOTTOM : ALIGN_PARENT_TOP);
            params.setMargins(adSlot.getLeftOrRightMargin(), adSlot.getTopOrBottomMargin(),
                    adSlot.getLeftOrRightMargin(), adSlot.getTopOrBottomMargin());
            addView(countDownView, params);
        }
        countDownView.bringToFront();
        countDownView.setText("广告 | " + Math.max(total - playSeconds, 0) + "秒");
    }

    /**
     * Pauses the ad (NormalAdImpl.pauseAdPlay): the timer stops.
     */
    @Override
    public void pause() {
        handler.removeCallbacks(tick);
    }

    /**
     * Resumes the ad (NormalAdImpl.resumeAdPlay): the timer goes on.
     */
    @Override
    public void resume() {
        handler.removeCallbacks(tick);
        if (timerStarted && !released) {
            handler.postDelayed(tick, 1000);
        }
    }

    /**
     * Stops the ad's timer, also from within its tick, until it is started again; the views hide
     * what they show.
     */
    protected void hide() {
        timerStarted = false;
        handler.removeCallbacks(tick);
    }

    @Override
    public void release() {
        handler.removeCallbacks(tick);
        super.release();
    }

    protected void setAdVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected void onImageLoaded() {
        setAdVisible(true);
    }

    /**
     * Shows or hides the flag's text among the prompts (hidden where the flag shows its image).
     */
    protected void showTextFlag(boolean show) {
        if (adFlag != null && !TextUtils.isEmpty(adFlag.getText())) {
            showText(this, adFlag.getText(), show);
        }
    }

    private static void showText(ViewGroup group, String text, boolean show) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextPromptView && text.contentEquals(((TextView) child).getText())) {
                child.setVisibility(show ? View.VISIBLE : View.GONE);
            } else if (child instanceof ViewGroup) {
                showText((ViewGroup) child, text, show);
            }
        }
    }

    /**
     * Applies the ext of the ad on screen: an ad with a landing page takes the focus, so that the
     * OK key reaches it, and a click fires the ext's click URLs and opens its landing page.
     */
    protected void applyExt(AdExt ext) {
        setFocusable(hasLandingPage(ext));
        setOnClickListener(new AdJumpClickHandler(context, ext, adSlot));
    }

    protected void reportMonitor(AdExt ext) {
        monitorReporter.reportMonitors(ext);
    }

    /**
     * A click on the ad (INormAd.clickView) goes to its click listener.
     */
    @Override
    public void clickAd() {
        performClick();
    }

    /**
     * Back leaves the ad once it has played its exit time; OK clicks it.
     */
    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        if (!isInteractive() || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (playSeconds >= getExitTime()) {
                    hide();
                    if (adListener != null) {
                        adListener.onComplete(this);
                    }
                    release();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                clickAd();
                return true;
            default:
                return false;
        }
    }

    /**
     * The container's size changed (INormAd.onSizeChanged), as a scale of the design size.
     */
    @Override
    public void onScaleChanged(float widthScale, float heightScale) {
        onResize(widthScale, heightScale);
    }

    protected void onResize(float widthScale, float heightScale) {
        if (flagView != null) {
            applySize(widthScale, heightScale);
        }
    }
}
