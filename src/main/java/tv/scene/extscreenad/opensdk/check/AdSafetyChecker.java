/*
 * Runs the ad safety checks, each gated by a ConfigManager switch that defaults to on. Each method
 * returns null when its check is switched off or passes. It returns a JSONObject when the check
 * finds a problem. The emulator, view-size and cover checks hand that object to DeviceEnvChecker
 * or ViewVisibilityChecker, which fill it with remark fields.
 */
package tv.scene.extscreenad.opensdk.check;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import tv.scene.extscreenad.opensdk.image.ConfigManager;

/**
 * 广告安全检测
 *
 */
public class AdSafetyChecker {

    public static final JSONObject checkSimulator(Context context) {
        boolean enabled = ConfigManager.getInstance(context).getBoolean("simulatorCheckSwitch", true);
        JSONObject remarkObj = new JSONObject();
        // The && short-circuits, so the emulator probe runs only when the switch is on; isEmulator
        // writes its remark into remarkObj before returning true.
        if (enabled && DeviceEnvChecker.isEmulator(remarkObj)) {
            return remarkObj;
        }
        return null;
    }

    public static final JSONObject checkXposed(Context context) {
        boolean enabled = ConfigManager.getInstance(context).getBoolean("xposedCheckSwitch", true);
        JSONObject remarkObj = new JSONObject();
        // No remark is written for the Xposed case, so a positive result is an empty JSONObject
        // rather than null.
        if (enabled && DeviceEnvChecker.isXposedActive()) {
            return remarkObj;
        }
        return null;
    }

    public static final JSONObject checkAdParentSize(Context context, View view, int width, int height) {
        ConfigManager config = ConfigManager.getInstance(context);
        boolean enabled = config.getBoolean("adParentViewSizeCheckSwitch", true);
        JSONObject remarkObj = new JSONObject();
        if (enabled) {
            // The ratio is stored as a string and parsed here, so a non-numeric config value
            // throws NumberFormatException out of this method instead of skipping the check.
            float over_size_adview_ratio = Float.parseFloat(config.getString("allowAdViewOverSizeRatio", "0.2"));
            if (!ViewVisibilityChecker.checkViewSize(view, width, height, over_size_adview_ratio, remarkObj)) {
                return remarkObj;
            }
        }
        return null;
    }

    public static final JSONObject checkAdParentCover(Context context, View view, boolean allowPartExposure) {
        ConfigManager config = ConfigManager.getInstance(context);
        boolean enabled = config.getBoolean("adParentCoverCheckSwitch", true);
        JSONObject remarkObj = new JSONObject();
        if (enabled) {
            // Parsed the same way as the size ratio; the value is passed on and becomes the share
            // of the ad's visible area that an opaque sibling may cover before the check fails.
            float allow_cover_adview_ratio = Float.parseFloat(config.getString("allowAdViewCoverRatio", "0.5"));
            if (!ViewVisibilityChecker.checkViewVisible(view, allowPartExposure, allow_cover_adview_ratio, remarkObj)) {
                return remarkObj;
            }
        }
        return null;
    }
}
