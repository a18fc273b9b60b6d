package tv.scene.extscreenad.opensdk.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import tv.scene.extscreenad.net.bean.AdSourceDescription;
import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.adapi.AdRequest;
import tv.scene.extscreenad.opensdk.basecallback.IAdListener;

/**
 * Hands a requested ad to the caller. A slot with a power-on path gets its boot video downloaded
 * there (PowerOnAd). Any other ad has its videos preloaded, then goes to onLoadAd as a
 * NormalAdImpl; with a container (an ad over the caller's playing video) it is also started in
 * it. Errors go to onError.
 */
class LoadCallback implements AdRequest.AdLoadCallback {
    private final AdLoaderManager manager;
    private final IAdListener listener;
    private final AdSlot adSlot;
    private final ViewGroup container;

    LoadCallback(AdLoaderManager manager, IAdListener listener, AdSlot adSlot, ViewGroup container) {
        this.manager = manager;
        this.listener = listener;
        this.adSlot = adSlot;
        this.container = container;
    }

    @Override
    public void onError(int code, String msg) {
        listener.onError(code, msg);
    }

    @Override
    public void onSuccess(final AdSourceDescription description) {
        final Context context = manager.contextRef.get();
        if (!TextUtils.isEmpty(adSlot.getPowerOnAdPath())) {
            new PowerOnAd(context, description, adSlot, listener);
            return;
        }
        new VideoPreloader(context, adSlot, description).loadAds(new VideoPreloader.FinishCallback() {
            @Override
            public void onFinish() {
                NormalAdImpl ad = new NormalAdImpl(context, description, adSlot, container != null, listener);
                listener.onLoadAd(ad);
                if (container != null) {
                    ad.startPlay(container);
                }
            }
        });
    }
}
