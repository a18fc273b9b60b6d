/*
 * Static entry points that hand ad display and teardown to the PointOverlayController instance
 * obtained for the given context.
 */
package tv.scene.extscreenad.opensdk.ad2;

import android.content.Context;
import android.view.ViewGroup;

import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.ad.PointOverlayController;
import tv.scene.extscreenad.opensdk.basecallback.IAdListener;
import tv.scene.extscreenad.opensdk.basecallback.TVPlayCallback;

public class AdHelper {

    public static void show( Context context,ViewGroup adContainer, AdSlot adSlot, final TVPlayCallback playCallback, final IAdListener listener) {
        // The container, slot, playback callback and listener pass through unchanged, so all
        // display work and callback timing are decided inside the controller's start.
        PointOverlayController.getInstance(context).start(adContainer, adSlot,playCallback, listener);
    }

    /**
     * 释放资源
     */
    public static void destroy(Context context) {
        PointOverlayController.getInstance(context).release();
    }
}
