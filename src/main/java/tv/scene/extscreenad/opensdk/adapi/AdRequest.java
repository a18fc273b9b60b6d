/*
 * Each load call answers through its own callback, either onError with a code and message or
 * onSuccess with the result; reportAdEvent takes no callback.
 */
package tv.scene.extscreenad.opensdk.adapi;

import org.json.JSONObject;

import java.util.ArrayList;

import tv.scene.extscreenad.net.bean.AdSourceDescription;
import tv.scene.extscreenad.net.bean.PointInfo;
import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.check.ValidExceptionInfo;

/**
 * The SDK's ad request engine: ads, the points of point ads, and the upload of safety events.
 */
public interface AdRequest {

    /**
     * BaseView calls this once for each failed safety check, passing that check's non-null JSON
     * remark as jsonObject.
     */
    void reportAdEvent(ValidExceptionInfo validExceptionInfo, JSONObject jsonObject, AdSourceDescription adSourceDescription, String creativeId);

    void loadPoints(AdSlot adSlot, PointLoadCallback callback);

    void loadAd(AdSlot adSlot, int adType, AdLoadCallback callback);

    interface PointLoadCallback {
        void onError(int code, String msg);

        void onSuccess(ArrayList<PointInfo> pointInfos);
    }

    interface AdLoadCallback {
        void onError(int code, String msg);

        void onSuccess(AdSourceDescription adSourceDescription);
    }
}
