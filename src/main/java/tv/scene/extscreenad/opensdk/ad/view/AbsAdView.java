/*
 * Abstract base for an ad view. bind() copies the slot, source description, play-control data, ad
 * list, flag, style and listener into fields, builds an exposure manager over the ad list, and
 * calls prepare() then onPrepared() only when that list is non-empty. Subclasses supply showing,
 * key handling, pause/resume, position and scaling, and key presses reaching onKeyDown go to
 * handleKeyEvent. Exposure is recorded per position through the shared manager, with a view-level
 * report sent at once or from a timed callback. getTextPrompt and wrapWithPrompts turn flag and
 * prompt settings into overlay views around the content view, and release() flushes exposure and
 * marks the view released.
 */
package tv.scene.extscreenad.opensdk.ad.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tv.scene.extscreenad.net.bean.AdControlBean;
import tv.scene.extscreenad.net.bean.AdExt;
import tv.scene.extscreenad.net.bean.AdFlag;
import tv.scene.extscreenad.net.bean.AdInfo;
import tv.scene.extscreenad.net.bean.AdSourceDescription;
import tv.scene.extscreenad.net.bean.AdTextPrompt;
import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.ad.PromptFrameLayout;
import tv.scene.extscreenad.opensdk.ad.PromptLinearLayout;
import tv.scene.extscreenad.opensdk.adapi.check.BaseView;
import tv.scene.extscreenad.opensdk.exposure.ListExposureManager;
import tv.scene.extscreenad.opensdk.exposure.tracking.ExposureTracker;
import tv.scene.extscreenad.opensdk.basecallback.IAdListener;
import tv.scene.extscreenad.opensdk.image.AdLog;

public abstract class AbsAdView extends BaseView {
    /**
     * Set by release(). onDetachedFromWindow reads it so a view already released is not released
     * again, and subclass load callbacks read it to drop late results.
     */
    protected boolean released = false;
    protected Context context;
    protected AdControlBean controlBean;
    protected List<AdInfo> adInfos;
    /**
     * Created in bind(), set to null by release(), and rebuilt on demand by the two tracking
     * methods if they run after release.
     */
    private ListExposureManager exposureTracker;
    protected IAdListener adListener;
    protected AdSlot adSlot;
    /**
     * A plain number passed to bind(); subclasses compare it against specific style values to
     * choose layout and end-of-play behaviour.
     */
    private int adStyle;
    protected AdSourceDescription sourceDescription;
    protected AdFlag adFlag;

    public AbsAdView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Reads the adInfos field, so it must run after bind() has assigned it.
     */
    private void initExposureTracker() {
        this.exposureTracker = new ListExposureManager(adInfos, false);
    }

    protected abstract void prepare();

    public abstract void show(ViewGroup adsp);

    public abstract boolean handleKeyEvent(KeyEvent event);

    protected abstract void onPrepared();

    protected abstract boolean isInteractive();

    protected int getAdStyle() {
        return adStyle;
    }

    /**
     * The duration comes from the first of three sources that is non-zero: the control
     * total_duration, then the sum of every image duration, then the largest tm time of the first
     * ad plus one. Example: no control, images of 5 and 10 give 15; all zero with tm times 3 and 7
     * give 8. The last fallback reads the first ad's ext and image without null checks, so it
     * needs a non-empty list whose first ad has both.
     */
    protected int getDuration() {
        int duration = controlBean == null ? 0 : controlBean.getTotal_duration();
        if (duration == 0) {
            // 如果播控信息为空，则获取每一份广告文件的时长，完成时长
            for (int i = 0; i < adInfos.size(); i++) {
                if (adInfos.get(i).getImage() != null) {
                    duration += adInfos.get(i).getImage().getDuration();
                }
            }
            // 如果播控和每个点位时长都为空，此点位的时长取所有点位时间的最大值加一
            if (duration == 0) {
                int time = 0;
                AdExt ext = adInfos.get(0).getExt();
                if (ext.getTm() != null) {
                    for (int i = 0; i < ext.getTm().size(); i++) {
                        int t = ext.getTm().get(i).getT();
                        if (t > time) {
                            time = t;
                        }
                    }
                }
                // One is added only when a time was found, so a null or empty tm list leaves the
                // result at 0 rather than 1.
                if (time != 0) {
                    time += 1;
                }
                duration = time;
                // The derived value is written back into the first image, so later reads of that
                // image's duration see it instead of 0.
                adInfos.get(0).getImage().setDuration(duration);
            }
        }
        return duration;
    }

    /**
     * Without control info the exit time equals the full play duration from getDuration().
     */
    protected int getExitTime() {
        return controlBean == null ? getDuration() : controlBean.getExit_time();
    }

    /**
     * Builds a new list each call: first a prompt made from the ad flag when its text is
     * non-empty, then a copy of each description prompt. Margin and padding get new arrays, so
     * changes to the result do not reach the description's arrays.
     */
    public List<AdTextPrompt> getTextPrompt() {
        List<AdTextPrompt> textPrompts = new ArrayList<>();
        AdFlag adFlag = sourceDescription.getAdFlag();
        if (adFlag != null) {
            String text = adFlag.getText();
            if (!TextUtils.isEmpty(text)) {
                AdTextPrompt adTextPrompt = new AdTextPrompt();
                adTextPrompt.setText(text);
                adTextPrompt.setText_color(adFlag.getText_color());
                adTextPrompt.setBackground_color(adFlag.getBackground_color());
                // The flag size is divided by scaledDensity because TextPromptView passes it to
                // setTextSize, which takes sp. Example: 24 at scaledDensity 1.5 becomes 16.
                adTextPrompt.setText_size((int) (adFlag.getText_size() / getResources().getDisplayMetrics().scaledDensity));
                // View location 2 sends this prompt to the frame overlay in wrapWithPrompts.
                adTextPrompt.setView_location(2);
                // Flag corners 1 to 4 map to prompt locations 1, 3, 4 and 6. Margins are left,
                // top, right, bottom, with each offset on the sides touching that corner. Example:
                // flag 4 gives location 6 with right offset_x and bottom offset_y. Any other flag
                // location leaves location and margin unset.
                switch (adFlag.getLocation()) {
                    case 1:
                        adTextPrompt.setLocation(1);
                        adTextPrompt.setMargin(new int[]{adFlag.getOffset_x(), adFlag.getOffset_y(), 0, 0});
                        break;
                    case 2:
                        adTextPrompt.setLocation(3);
                        adTextPrompt.setMargin(new int[]{0, adFlag.getOffset_y(), adFlag.getOffset_x(), 0});
                        break;
                    case 3:
                        adTextPrompt.setLocation(4);
                        adTextPrompt.setMargin(new int[]{adFlag.getOffset_x(), 0, 0, adFlag.getOffset_y()});
                        break;
                    case 4:
                        adTextPrompt.setLocation(6);
                        adTextPrompt.setMargin(new int[]{0, 0, adFlag.getOffset_x(), adFlag.getOffset_y()});
                        break;
                }
                adTextPrompt.setPadding(new int[]{8, 8, 8, 8});
                textPrompts.add(adTextPrompt);
            }
        }

        List<AdTextPrompt> prompts = sourceDescription.getAd_text_prompt();
        if (prompts != null) {
            for (int i = 0; i < prompts.size(); i++) {
                AdTextPrompt orgin = prompts.get(i);
                AdTextPrompt adTextPrompt = new AdTextPrompt();
                adTextPrompt.setText(orgin.getText());
                adTextPrompt.setText_color(orgin.getText_color());
                adTextPrompt.setLocation(orgin.getLocation());
                adTextPrompt.setView_location(orgin.getView_location());
                adTextPrompt.setBackground_color(orgin.getBackground_color());
                adTextPrompt.setText_size(orgin.getText_size());

                int[] margin = orgin.getMargin();
                int[] padding = orgin.getPadding();
                adTextPrompt.setWidth(orgin.getWidth());
                adTextPrompt.setHeight(orgin.getHeight());
                if (margin != null) {
                    // Only the first four entries are copied, so a non-null margin or padding
                    // array must hold at least four values.
                    adTextPrompt.setMargin(new int[]{margin[0], margin[1], margin[2], margin[3]});
                }
                if (padding != null) {
                    adTextPrompt.setPadding(new int[]{padding[0], padding[1], padding[2], padding[3]});
                }
                textPrompts.add(adTextPrompt);
            }
        }

        return textPrompts;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releasing on detach frees resources when the view leaves the window even if nobody
        // called release().
        super.onDetachedFromWindow();
        if (!released) {
            AdLog.log("detachedFromWindow");
            release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AdLog.log("onKeyDown : " + keyCode + "  event: " + event.getAction());
        return handleKeyEvent(event);
    }

    /**
     * Pending exposure is flushed by notifyExposed before the manager is dropped. Subclasses that
     * override this call super so this still happens.
     */
    public void release() {
        AdLog.log("AbsAdView release");
        if (exposureTracker != null) {
            exposureTracker.notifyExposed();
            this.exposureTracker = null;
        }
        released = true;
    }

    public abstract void clickAd();

    /**
     * Fields must be set before initExposureTracker() reads adInfos. A null or empty list skips
     * prepare() and onPrepared(), so no content is built.
     */
    public void bind(AdSlot adSlot, AdSourceDescription description, int adStyle, IAdListener listener) {
        this.adSlot = adSlot;
        this.sourceDescription = description;
        this.controlBean = description.getAdControlBean();
        this.adInfos = description.getAdInfos();
        this.adFlag = description.getAdFlag();
        this.adStyle = adStyle;
        this.adListener = listener;
        // The tracker exists before prepare() and onPrepared() run, so exposure can be tracked
        // during setup.
        initExposureTracker();
        if (adInfos != null && adInfos.size() > 0) {
            prepare();
            onPrepared();
        }
    }

    /**
     * Records the position at once, then reports view exposure with the container size and the
     * creative id at getCurrentPosition(), which may differ from the position argument. Any
     * exception from the report is swallowed, such as a null container or an index past the list.
     */
    protected void trackExposure(int position, ViewGroup adsp) {
        if (exposureTracker == null) {
            initExposureTracker();
        }
        exposureTracker.trackExposure(position);
        AdLog.log("Cml exposure");
        try {
            reportViewExposure(context, this, adsp.getWidth(), adsp.getHeight(), sourceDescription,
                    sourceDescription.getAdInfos().get(getCurrentPosition()).getCreative_id());
        } catch (Exception ignored) {
        }
    }

    /**
     * The position and playTime go to the manager. The view report is sent only from onExposed,
     * and it reads the container size and current position at that later moment.
     */
    protected void trackVisibleExposure(int position, int playTime, ViewGroup adsp) {
        if (exposureTracker == null) {
            initExposureTracker();
        }
        exposureTracker.trackExposureAtTime(position, playTime,
                new ExposureTracker.Callback() {
                    @Override
                    public void onExposed() {
                        try {
                            reportViewExposure(context, AbsAdView.this, adsp.getWidth(), adsp.getHeight(), sourceDescription,
                                    sourceDescription.getAdInfos().get(getCurrentPosition()).getCreative_id());
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    protected View wrapWithPrompts(View view) {
        return wrapWithPrompts(view, null);
    }

    /**
     * A null list falls back to the description's prompts. Prompts with empty text are dropped;
     * view location 2 goes to a frame overlay around the view, 1 to a linear layout around that
     * result, and other values are ignored. Example: one of each gives
     * PromptLinearLayout(PromptFrameLayout(view)); none qualifying returns the view itself.
     */
    protected View wrapWithPrompts(View view, List<AdTextPrompt> textPrompt) {
        if (textPrompt == null) {
            textPrompt = sourceDescription.getAd_text_prompt();
        }
        if (textPrompt != null && textPrompt.size() > 0) {
            List<AdTextPrompt> framePrompts = new ArrayList<>();
            List<AdTextPrompt> linearPrompts = new ArrayList<>();
            for (int i = 0; i < textPrompt.size(); i++) {
                AdTextPrompt prompt = textPrompt.get(i);
                if (prompt != null && !TextUtils.isEmpty(prompt.getText())) {
                    if (prompt.getView_location() == 2) {
                        framePrompts.add(prompt);
                    } else if (prompt.getView_location() == 1) {
                        linearPrompts.add(prompt);
                    }
                }
            }
            View vv = null;
            if (framePrompts.size() > 0) {
                vv = new PromptFrameLayout(context, view, framePrompts);
            }
            if (linearPrompts.size() > 0) {
                vv = new PromptLinearLayout(context, vv != null ? vv : view, linearPrompts);
            }
            return vv != null ? vv : view;
        }
        return view;
    }

    public abstract void resume();

    public abstract void pause();

    public abstract int getCurrentPosition();

    public abstract void onScaleChanged(float widthScale, float heightScale);
}
