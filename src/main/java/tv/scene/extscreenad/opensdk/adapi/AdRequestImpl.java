/*
 * Builds and sends the SDK's ad and point requests. Each load method first checks that an app key
 * is set in SdkConfig and that the slot has a code id, then hands the call to the AdRequester
 * singleton with this instance's context. It validates the string response as JSON and parses it
 * with fastjson into a bean. Only a body code of 200 reaches the caller's onSuccess. Every other
 * outcome goes to the caller's onError with a numeric code, and most failures are also sent to
 * AdEventReporter.
 */
package tv.scene.extscreenad.opensdk.adapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

import tv.scene.extscreenad.net.bean.AdSourceDescription;
import tv.scene.extscreenad.net.bean.PointsBean;
import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.check.ValidExceptionInfo;
import tv.scene.extscreenad.opensdk.image.AdEventReporter;
import tv.scene.extscreenad.opensdk.image.AdLog;
import tv.scene.extscreenad.opensdk.image.JsonValidator;
import tv.scene.extscreenad.request.config.AdRequester;
import tv.scene.extscreenad.request.config.AdResponseCallback;

/**
 * 广告请求引擎 api层实现
 */
public class AdRequestImpl implements AdRequest {
    /**
     * Passed into every AdRequester call. When built through SdkBootstrap this is the stored
     * application context, or null if SdkBootstrap.init had not run yet.
     */
    private Context context;

    public AdRequestImpl(Context context) {
        this.context = context;
    }

    @Override
    public void reportAdEvent(ValidExceptionInfo validExceptionInfo, JSONObject jsonObject, AdSourceDescription adSourceDescription, String creativeId) {
        // Forwards the arguments unchanged, with no checks or parsing at this layer.
        AdRequester.getInstance().uploadData(context, validExceptionInfo, jsonObject, adSourceDescription, creativeId);
    }


    @Override
    public void loadPoints(final AdSlot adSlot, final PointLoadCallback callback) {
        try {
            // SdkConfig.setAppKey ignores empty values, so an empty key here means no non-empty
            // key was ever set.
            String appKey = SdkConfig.getInstance().getAppKey();
            if (TextUtils.isEmpty(appKey)) {
                callback.onError(16, "load points appKey is empty");
                AdEventReporter.report("011", "load points appKey is empty", adSlot);
                return;
            }
            // A null adSlot throws here; the catch below turns that into error -9.
            if (TextUtils.isEmpty(adSlot.getCodeId())) {
                callback.onError(999, "adid 为空，请检查！");
                return;
            }

            AdRequester.getInstance().requestPoints(context, adSlot, new AdResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    // The body is checked before fastjson parses it, so a non-JSON body ends in
                    // code 15 rather than reaching JSON.parseObject.
                    JsonValidator validator = new JsonValidator();
                    boolean valid = validator.isValid(response);
                    if (valid) {
                        PointsBean pointsBean = JSON.parseObject(response, PointsBean.class);
                        int code = pointsBean.code;
                        // A successful network call can still fail. For example, a body with code
                        // 500 leads to onError(500, message) plus a "20" report, and "" + message
                        // turns a null message into "null".
                        if (code == 200) {
                            callback.onSuccess(pointsBean.data);
                        } else {
                            callback.onError(code, ""+pointsBean.message);
                            AdEventReporter.report("20", "requestSuccess but code is :" + pointsBean.code + ",message:" + pointsBean.message, adSlot);
                        }
                    } else {
                        callback.onError(15, "the result is not json");
                        AdEventReporter.report("002", "the result is not json : " + response, adSlot);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    // This is a transport-level failure. The "" + msg concatenation passes a null
                    // message on as the text "null".
                    AdLog.debug("the error==" + code);
                    callback.onError(code, "" + msg);
                    AdEventReporter.report("003", "AdRequestImpl loadPoints onError adNetError code:" + code + ":" + msg, adSlot);
                }
            });
        } catch (Exception e) {
            // Any exception thrown while setting up the request maps to -9 without an event
            // report. loadAd differs here: it reports the exception.
            callback.onError(-9, "请求参数为空，请检查！");
        }
    }

    /**
     * Runs the same precondition checks as loadPoints, but parses the result into
     * AdSourceDescription.
     */
    @Override
    public void loadAd(final AdSlot adSlot, final int adType, final AdLoadCallback callback) {
        try {
            String appKey = SdkConfig.getInstance().getAppKey();
            if (TextUtils.isEmpty(appKey)) {
                callback.onError(16, "loadAd appKey is empty");
                AdEventReporter.report("011", "loadAd appKey is empty", adSlot);
                return;
            }
            if (TextUtils.isEmpty(adSlot.getCodeId())) {
                callback.onError(999, "adid 为空，请检查！");
                return;
            }

            AdRequester.getInstance().requestAd(context, adSlot, new AdResponseCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    JsonValidator validator = new JsonValidator();
                    boolean valid = validator.isValid(result);
                    if (valid) {
                        AdSourceDescription adSourceDescription = JSON.parseObject(result, AdSourceDescription.class);
                        // Tags the parsed description with the requesting slot's id before it is
                        // handed to the caller.
                        adSourceDescription.setAdId(adSlot.getCodeId()); //拼上adId
                        if (adSourceDescription.getCode() == 200) {
                            callback.onSuccess(adSourceDescription);
                        } else {
                            callback.onError(adSourceDescription.getCode(), "" + adSourceDescription.getMessage());
                            AdEventReporter.report("20", "requestSuccess but code is :" + adSourceDescription.getCode() + ",message:" + adSourceDescription.getMessage(), adSlot);
                        }
                    } else {
                        callback.onError(15, "the result is not json");
                        AdEventReporter.report("002", "the result is not json : " + result, adSlot);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    // Unlike loadPoints, msg is forwarded as is, so a null message stays null.
                    callback.onError(code, msg);
                    AdEventReporter.report("001", "AdRequestImpl loadAd onError adNetError code:" + code + " msg:" + msg, adSlot);
                }
            });
        } catch (Exception e){
            // Setup exceptions, such as a null adSlot, are both returned as code 30 and reported.
            callback.onError(30, "e:" + e);
            AdEventReporter.report("30", "load ad request exception:30 msg:" + e, adSlot);
        }
    }
}
