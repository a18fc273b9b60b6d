package tv.scene.extscreenad.opensdk.loader;

import android.content.Context;

import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.ad.AdLoaderManager;
import tv.scene.extscreenad.opensdk.basecallback.IAdListener;

/**
 * Loads an ad for a slot and hands it to the listener, not placed in any view.
 */
public class AdLoader {

    public static void load(Context context, AdSlot adSlot, IAdListener listener) {
        AdLoaderManager.getInstance(context).loadAd(adSlot, listener);
    }
}
