/*
 * Feeds exposure tracking from a list of ads, with one tracked position per list index, and looks
 * up each position's AdExt from the ad at that index.
 */
package tv.scene.extscreenad.opensdk.exposure;

import java.util.List;

import tv.scene.extscreenad.net.bean.AdExt;
import tv.scene.extscreenad.net.bean.AdInfo;
import tv.scene.extscreenad.opensdk.exposure.tracking.ExposureTracker;

/**
 * 基于广告列表的 曝光监测管理类
 */
public class ListExposureManager extends ExposureTracker {

    private List<AdInfo> ads;

    public ListExposureManager(List<AdInfo> ads, boolean allowMultipleTrack) {
        // The tracked range is fixed at the list's size when the manager is built, and a null list
        // throws here.
        super(ads.size(), allowMultipleTrack);
        this.ads = ads;
    }

    @Override
    protected AdExt getAdExt(int position) {
        AdExt adExt = null;
        // A position past the end, or a null entry, gives null, which makes the tracker log and
        // skip that exposure.
        if (ads != null && ads.size() > position && ads.get(position) != null) {
            adExt = ads.get(position).getExt();
        }
        return adExt;
    }

    public void notifyExposed() {
    }

}
