/*
 * Wraps one ad source as an INormAd: the constructor picks and binds a single AbsAdView from the
 * first AdInfo, and later calls forward to that view. Every view call checks adView first, so when
 * a source yields no view those calls do nothing and the size getters report 0. Exit time and
 * total duration come straight from the source's control bean, and hasClick reads the first
 * AdInfo's landing-page type.
 */
package tv.scene.extscreenad.opensdk.ad;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tv.scene.extscreenad.net.bean.AdExt;
import tv.scene.extscreenad.net.bean.AdInfo;
import tv.scene.extscreenad.net.bean.AdSourceDescription;
import tv.scene.extscreenad.net.bean.NormalImageInfo;
import tv.scene.extscreenad.net.bean.NormalVideoInfo;
import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.INormAd;
import tv.scene.extscreenad.opensdk.basecallback.IAdListener;
import tv.scene.extscreenad.opensdk.ad.view.AbsAdView;
import tv.scene.extscreenad.opensdk.ad.view.ImageAdView;
import tv.scene.extscreenad.opensdk.ad.view.ImageCarouselAdView;
import tv.scene.extscreenad.opensdk.ad.view.VideoAdView;

public class NormalAdImpl implements INormAd {

    private Context context;
    private AdSlot adSlot;
    private boolean isVideoAd;

    private AdSourceDescription adSource;
    private AbsAdView adView;
    private IAdListener adListener;
    /**
     * Every field is assigned before createAdView runs, because it reads context, adSlot,
     * isVideoAd, adSource and adListener.
     */
    public NormalAdImpl(Context context, AdSourceDescription adSource, AdSlot adSlot,boolean isVideoAd,IAdListener adListener) {
        this.context = context;
        this.adSlot = adSlot;
        this.isVideoAd = isVideoAd;
        this.adSource = adSource;
        this.adListener = adListener;
        createAdView();
    }

    @Override
    public void clickView() {
       if (adView != null){
           adView.clickAd();
       }
    }

    @Override
    public void dispatchKeyEvent(KeyEvent event) {
        if (adView != null){
            adView.handleKeyEvent(event);
        }
    }

    protected void createAdView() {
        // With a null source, no ad infos, or a first info with neither image nor video (and no
        // isVideoAd flag), adView stays null. getAdView then returns null and the size getters
        // return 0.
        if (adSource!=null&&adSource.getAdInfos() != null && adSource.getAdInfos().size() > 0) {
            // Only the first AdInfo decides the view type and the show style; any later infos
            // reach the view only through the whole adSource passed to bind.
            int show_style = adSource.getAdInfos().get(0).getShow_style();
            NormalImageInfo image = adSource.getAdInfos().get(0).getImage();
            NormalVideoInfo video = adSource.getAdInfos().get(0).getVideo();

            // The checks run in order, so the isVideoAd flag takes precedence over the image and
            // video fields, and image takes precedence over video when both are set.
            if (isVideoAd)
                adView = new ImageAdView(context);
            else if (image != null)
                adView = new ImageCarouselAdView(context);
            else if (video != null)
                adView = new VideoAdView(context);
            if (adView != null) {
                // bind gives the view the slot, source, style and listener; display happens later,
                // through show in startPlay.
                adView.bind(adSlot, adSource, show_style,adListener);
            }
        }
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public int getInteractionType() {
        // Always 0, whatever the source holds.
        return 0;
    }

    @Override
    public int getCanExitTime() {
        return adSource != null && adSource.getAdControlBean() != null ? adSource.getAdControlBean().getExit_time() : 0;
    }

    @Override
    public int getDuration() {
        // Returns 0 when the source or its control bean is missing, as getCanExitTime does.
        return adSource != null && adSource.getAdControlBean() != null ? adSource.getAdControlBean().getTotal_duration() : 0;
    }

    @Override
    public int getMediaHeight() {
        // Reads the view's laid-out size, so this is 0 until the view has gone through layout.
        return adView == null ? 0 : adView.getHeight();
    }

    @Override
    public int getMediaWidth() {
        return adView == null ? 0 : adView.getWidth();
    }

    @Override
    public boolean hasClick() {

        // Applies the same test as BaseAdLayout.hasLandingPage to the first AdInfo: true only when
        // its ext has a dp with ldp_type above 0.
        List<AdInfo> adInfos = adSource.getAdInfos();
        if (adInfos != null && adInfos.size() > 0) {
            AdInfo adInfo = adInfos.get(0);
            if (adInfo != null) {
                AdExt adExt = adInfo.getExt();
                if (adExt != null && adExt.getDp() != null && adExt.getDp().getLdp_type() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onSizeChanged(float wScale, float hScale) {
        if (adView != null){
            // Passes the width and height scale factors to the view unchanged.
            adView.onScaleChanged(wScale,hScale);
        }
    }

    @Override
    public void pauseAdPlay() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void release() {
        if (adView != null) {
          adView.release();
        }
    }

    @Override
    public void resumeAdPlay() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void startPlay(ViewGroup adLayout) {
        if (adView != null) {
            // Display is handed to the view's show, together with the caller's layout.
            adView.show(adLayout);
        }
    }
}
