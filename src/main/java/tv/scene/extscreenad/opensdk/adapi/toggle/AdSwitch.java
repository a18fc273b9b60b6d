package tv.scene.extscreenad.opensdk.adapi.toggle;

import tv.scene.extscreenad.opensdk.adapi.SdkConfig;

/**
 * The global ad switch: no ad is requested or clicked through while the host has it off.
 */
public class AdSwitch {

    public static boolean isEnabled() {
        return SdkConfig.getInstance().isAdEnabled();
    }
}
