/*
 * Entry point for loading ads. Each method validates its arguments, reports the first failure to
 * the listener with a numeric code, and then continues only while AdSwitch is enabled. Plain ads
 * are handed to AdLoader, and point ads are shown in a container through AdHelper. releasePoint
 * passes the same context to AdHelper.destroy. A null listener means nothing can be reported, so
 * the call only logs.
 */
package tv.scene.extscreenad.opensdk.adapi;

import android.content.Context;
import android.view.ViewGroup;

import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.adapi.toggle.AdSwitch;
import tv.scene.extscreenad.opensdk.basecallback.IAdListener;
import tv.scene.extscreenad.opensdk.basecallback.INormAdFactory;
import tv.scene.extscreenad.opensdk.basecallback.TVPlayCallback;
import tv.scene.extscreenad.opensdk.image.AdLog;
import tv.scene.extscreenad.opensdk.ad2.AdHelper;
import tv.scene.extscreenad.opensdk.loader.AdLoader;

public class NormAdFactoryImpl implements INormAdFactory {
    private Context context;
    public NormAdFactoryImpl(Context context) {
        this.context = context;
    }
    /**
     * Returns true when the switch is on. Otherwise it sends error 1000 to a non-null listener and
     * returns false, so callers continue only on true.
     */
    private boolean checkAdSwitch(IAdListener adListener) {
        if (AdSwitch.isEnabled()) {
            return true;
        }
        if (adListener != null) {
            adListener.onError(1000, "广告请求开关已关闭,请联系远航科技管理员");
        }
        return false;
    }
    @Override
    public void loadAd(AdSlot slot, IAdListener listener) {

        // With no listener there is nowhere to report, so the request is dropped after a debug
        // log.
        if (listener == null) {
            AdLog.debug( "listener is null");
            return;
        }
        if (slot == null) {
            listener.onError(13, "slot is null");
            return;
        }
        if (checkAdSwitch(listener)) {
            recordSlot(slot);
            AdLoader.load(context, slot, listener);
        }
    }
    @Override
    public void loadPoint(ViewGroup adContainer, AdSlot slot, TVPlayCallback callback, IAdListener listener) {
        // Checks run in this order: listener, slot (13), container (14), callback (12). The first
        // failure is reported and stops the call.
        if (listener == null) {
            AdLog.debug( "listener is null");
            return;
        }
        if (slot == null) {
            listener.onError(13, "slot is null");
            return;
        }
        if (adContainer == null) {
            listener.onError(14, "adContainer is null");
            return;
        }
        if (callback == null) {
            listener.onError(12, "mangoTVPlayCallback is null");
            return;
        }
        if (checkAdSwitch(listener)) {
            recordSlot(slot);
            AdHelper.show(context, adContainer, slot, callback, listener);
        }
    }

    @Override
    public void releasePoint() {
        // Runs with no argument checks and no switch check, so it works even after the switch is
        // turned off.
        AdHelper.destroy(context);
    }
    private void recordSlot(AdSlot slot) {

    }
}
