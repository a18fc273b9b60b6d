package tv.scene.extscreenad.opensdk.adapi.check;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import tv.scene.extscreenad.net.bean.AdSourceDescription;
import tv.scene.extscreenad.opensdk.ad.BaseAdLayout;
import tv.scene.extscreenad.opensdk.adapi.SdkBootstrap;
import tv.scene.extscreenad.opensdk.check.AdSafetyChecker;
import tv.scene.extscreenad.opensdk.check.ValidExceptionInfo;

/**
 * The base of the ad views: a RelativeLayout (BaseAdLayout, with the flag badge and the
 * countdown) whose exposure runs the safety checks.
 */
public class BaseView extends BaseAdLayout {

    public BaseView(Context context) {
        super(context);
    }

    /**
     * Runs the safety checks for the exposed ad view, shown at width x height, and uploads an
     * event for each check that fails, with the ad and creative it concerns.
     */
    protected void reportViewExposure(Context context, View adView, int width, int height,
                                      AdSourceDescription adSourceDescription, String creativeId) {
        upload(ValidExceptionInfo.SIMULATOR, AdSafetyChecker.checkSimulator(context), adSourceDescription, creativeId);
        upload(ValidExceptionInfo.XPOSED, AdSafetyChecker.checkXposed(context), adSourceDescription, creativeId);
        upload(ValidExceptionInfo.AD_PARENT_SIZE, AdSafetyChecker.checkAdParentSize(context, adView, width, height),
                adSourceDescription, creativeId);
        upload(ValidExceptionInfo.AD_PARENT_COVER, AdSafetyChecker.checkAdParentCover(context, adView, false),
                adSourceDescription, creativeId);
    }

    private static void upload(int abnormalType, JSONObject remark, AdSourceDescription adSourceDescription, String creativeId) {
        if (remark != null) {
            SdkBootstrap.getAdRequest().reportAdEvent(new ValidExceptionInfo(abnormalType), remark, adSourceDescription, creativeId);
        }
    }
}
