package tv.scene.extscreenad.opensdk.image;

import tv.scene.extscreenad.opensdk.AdSlot;

/**
 * Reports the SDK's own error events (a code such as "001" for a failed ad request) with the slot
 * they concern.
 */
public class AdEventReporter {

    public static void report(String code, String msg, AdSlot adSlot) {
        AdLog.log("event " + code + " slot " + (adSlot == null ? null : adSlot.getCodeId()) + ": " + msg);
    }
}
