/*
 * Decides when a position's exposure URLs are sent, with subclasses mapping positions to AdExt
 * data. trackExposure sends the immediate monitor URLs. trackExposureAtTime sends a timed URL
 * whose time equals the current play time. With allowMultipleTrack set, a per-position exposed
 * flag stops further sending once a position is done. lastTime and lastPosition are shared across
 * all positions and stop the same play second from sending twice.
 */
package tv.scene.extscreenad.opensdk.exposure.tracking;

import android.text.TextUtils;

import tv.scene.extscreenad.net.bean.AdExt;
import tv.scene.extscreenad.net.bean.AdTm;
import tv.scene.extscreenad.opensdk.image.AdLog;

/**
 * 曝光回调 处理框架
 * <p>
 * 该类是 多条数据，是否允许多次曝光，的统一处理框架
 *
 *
 */
public abstract class ExposureTracker extends UrlExposureReporter {

    private boolean allowMultipleTrack;
    /**
     * Allocated only when allowMultipleTrack is true; otherwise it stays null and no position is
     * ever marked done.
     */
    private boolean[] exposed;

    /**
     * The play time of the last timed URL sent, or -1 once play time has moved past it; it works
     * with lastPosition to drop repeat calls within the same second.
     */
    private int lastTime = -1;
    private int lastPosition = -1;

    public ExposureTracker(int maxPosition, boolean allowMultipleTrack) {
        this.allowMultipleTrack = allowMultipleTrack;
        if (allowMultipleTrack) {
            exposed = new boolean[maxPosition];
        }
    }

    public interface Callback {
        void onExposed();
    }

    /**
     * 曝光
     *
     */
    public void trackExposure(int position) {
        // The range guard applies only when the exposed array exists; without it, the subclass's
        // getAdExt decides what an out-of-range position yields.
        if (exposed != null && position >= exposed.length) {
            AdLog.d("MultipleExposure exposure position out of range");
            return;
        }
        AdExt adExt = getAdExt(position);
        if (adExt == null) {
            AdLog.d("exposure adExt is null");
            return;
        }

        if (allowMultipleTrack) {
            if (!exposed[position]) {
                reportMonitors(adExt);

                // The position is marked done here only when its first timed entry has no usable
                // URL; otherwise it stays open, and each call reports the monitor URLs again until
                // trackExposureAtTime marks it.
                if (adExt.getTm() == null
                        || adExt.getTm().size() == 0
                        || adExt.getTm().get(0) == null
                        || TextUtils.isEmpty(adExt.getTm().get(0).getUrl())) {
                    exposed[position] = true;
                }
            }
        } else {
            // Without allowMultipleTrack, every call reports the monitor URLs again.
            reportMonitors(adExt);
        }
    }


    /**
     * 根据时间段曝光
     *
     */
    public void trackExposureAtTime(int position, int playTime, Callback callback) {
        if (exposed != null && position >= exposed.length) {
            AdLog.d("MultipleExposure exposure position out of range");
            return;
        }
        AdExt adExt = getAdExt(position);
        if (adExt == null) {
            AdLog.d("exposure adExt is null");
            return;
        }

        if (allowMultipleTrack) {
            if (!exposed[position]) {
                // This call also updates lastTime and lastPosition whenever it returns a match.
                int index = findTimedTrackIndex(position, adExt, playTime);
                if (index != -1) {
                    AdLog.d("exposure time arrive : " + adExt.getTm().get(index).getT());
                    sendUrl(adExt.getTm().get(index).getUrl());
                    if (callback != null) {
                        callback.onExposed();
                    }
                } else {
                    // Clearing lastTime once play time moves on re-arms the duplicate check.
                    // Example: an entry at t=5 and calls at 5, 5 and 6 send the URL once, skip the
                    // second call, and reset lastTime at 6.
                    if (playTime != lastTime) {
                        lastTime = -1;
                    }
                }

                // The position is marked done only when the URL just sent is the last list entry.
                // An index of -1 (nothing sent, or no list) never marks it.
                if (index != -1 && index == adExt.getTm().size() - 1) {
                    exposed[position] = true;
                }
            }
        } else {
            // The same timed lookup runs here, but no position is ever marked done, so each timed
            // entry can fire again whenever play returns to its time.
            int index = findTimedTrackIndex(position, adExt, playTime);
            if (index != -1) {
                sendUrl(adExt.getTm().get(index).getUrl());
                if (callback != null) {
                    callback.onExposed();
                }
            } else {
                if (playTime != lastTime) {
                    lastTime = -1;
                }
            }
        }
    }


    /**
     * Returns the index of the first entry whose time equals playTime and whose URL is non-empty,
     * or -1 when there is no match.
     */
    private int findTimedTrackIndex(int position, AdExt adExt, int playTime) {
        if (adExt == null || adExt.getTm() == null) {
            return -1;
        }
        for (int i = 0; i < adExt.getTm().size(); i++) {
            if (adExt.getTm().get(i) != null && playTime == adExt.getTm().get(i).getT()) {
                // A repeat call for the same position and second skips every match, so one play
                // second sends at most one URL.
                if (playTime == lastTime && lastPosition == position) {
                    continue;
                }
                if (!TextUtils.isEmpty(adExt.getTm().get(i).getUrl())) {
                    lastTime = playTime;
                    lastPosition = position;
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Subclasses return the data for a position, or null to make the tracker log and skip it.
     */
    protected abstract AdExt getAdExt(int position);
}
