/*
 * Shared entry point that hands ad requests to the AdRequest obtained from SdkBootstrap. Each
 * caller's listener, slot and optional container go into a new LoadCallback. The instance is
 * created lazily under a class lock, and later getInstance calls with a non-null context swap that
 * context in.
 */
package tv.scene.extscreenad.opensdk.ad;

import android.content.Context;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.basecallback.IAdListener;
import tv.scene.extscreenad.opensdk.adapi.AdRequest;
import tv.scene.extscreenad.opensdk.adapi.SdkBootstrap;
import tv.scene.extscreenad.opensdk.image.AdLog;

public class AdLoaderManager {
    private static AdLoaderManager instance;

    /**
     * Held weakly, so this long-lived singleton does not by itself keep the Context reachable.
     */
    WeakReference<Context> contextRef;
    private AdRequest loader;

    public AdLoaderManager(Context context) {
        contextRef = new WeakReference<Context>(context);
        this.loader = SdkBootstrap.getAdRequest();
    }

    public static AdLoaderManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdLoaderManager.class) {
                if (instance == null) {
                    instance = new AdLoaderManager(context);
                }
            }
        } else {
            if (context != null) {
                instance.updateContext(context);
            }
        }
        return instance;
    }

    protected void updateContext(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    public void loadAdInto(ViewGroup adContainer, AdSlot adSlot, IAdListener loadListener) {
        requestAd(adContainer, adSlot, loadListener);
    }

    /**
     * 预加载
     */
    public void loadAd(AdSlot adSlot, IAdListener listener) {
        AdLog.d("will load ad");
        // Preloading passes a null container to LoadCallback, unlike loadAdInto.
        requestAd(null, adSlot, listener);
    }

    private void requestAd(ViewGroup container, AdSlot adSlot, IAdListener loadListener) {
        // Each request gets its own LoadCallback holding this manager, the listener, the slot and
        // the container.
        loader.loadAd(adSlot, 1, new LoadCallback(this, loadListener, adSlot, container));
    }

}
