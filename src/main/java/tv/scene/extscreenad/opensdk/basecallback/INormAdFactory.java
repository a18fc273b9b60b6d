package tv.scene.extscreenad.opensdk.basecallback;

import android.view.ViewGroup;

import tv.scene.extscreenad.opensdk.AdSlot;

/**
 * The SDK's entry: loads an ad for a slot, or point ads over the caller's own player.
 */
public interface INormAdFactory {
    void loadAd(AdSlot slot, IAdListener listener);

    void loadPoint(ViewGroup adContainer, AdSlot slot, TVPlayCallback callback, IAdListener listener);

    void releasePoint();
}
