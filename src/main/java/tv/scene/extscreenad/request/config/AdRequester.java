/*
 * Builds JSON requests for ads, ad config and points and posts them through one shared HttpClient;
 * it also downloads files, sends exposure pings and uploads event data. A single instance is
 * created lazily, and its timeout is fixed when it is created. Each request method picks a URL,
 * runs it through serverUrl and hands the response to the caller's AdResponseCallback. The URL
 * comes from ConfigManager where a key is stored, otherwise from one of two built-in hosts chosen
 * by SdkConfig.isSplashEnabled(). When a request body cannot be built, the callback gets code -9
 * and nothing is sent.
 */
package tv.scene.extscreenad.request.config;

import android.content.Context;

import java.io.File;
import java.util.regex.Matcher;

import org.json.JSONObject;

import tv.scene.extscreenad.net.bean.AdSourceDescription;
import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.adapi.SdkConfig;
import tv.scene.extscreenad.opensdk.adapi.SdkDefaults;
import tv.scene.extscreenad.opensdk.check.ValidExceptionInfo;
import tv.scene.extscreenad.opensdk.image.AdLog;
import tv.scene.extscreenad.opensdk.image.ConfigManager;

public class AdRequester {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile AdRequester instance;
    private HttpClient httpClient;

    /**
     * A timeout of 0 is replaced by SdkDefaults.defaultTimeout, so the HttpClient never receives a
     * zero timeout.
     */
    private AdRequester(int connectAndReadTimeout) {
        if (connectAndReadTimeout == 0) {
            connectAndReadTimeout = SdkDefaults.defaultTimeout;
        }
        this.httpClient = new HttpClient(connectAndReadTimeout);
    }

    /**
     * Only the first call creates the instance; on later calls the timeout argument is ignored and
     * the existing instance is returned.
     */
    private static AdRequester getInstance(int connectAndReadTimeout) {
        if (instance == null) {
            synchronized (AdRequester.class) {
                if (instance == null) {
                    instance = new AdRequester(connectAndReadTimeout);
                }
            }
        }
        return instance;
    }

    public static AdRequester getInstance() {
        return getInstance(SdkDefaults.defaultTimeout);
    }

    /**
     * The ad services' hosts given above stay the defaults. The system property
     * extscreenad.server.url (scheme://host:port), when set, takes the place of a URL's scheme and
     * host, so that runs and tests reach a stand-in.
     */
    static String serverUrl(String url) {
        String server = System.getProperty("extscreenad.server.url");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^[a-z]+://[^/]+", Matcher.quoteReplacement(server));
    }

    public void requestAd(final Context context, final AdSlot adsParams, final AdResponseCallback callback) {
        // A stored "adConfigUrl" value in ConfigManager wins; the built-in URL is used only when
        // no value is stored.
        String AD_REQUEST_URL = ConfigManager.getInstance(context).getString("adConfigUrl", SdkConfig.getInstance().isSplashEnabled()
                ? "https://api-test.adserver.example/api/v2/getAd" : "https://api.adserver.example/api/v2/getAd");
        final JSONObject bidRequest = RequestBuilder.buildBidRequest(context, adsParams);
        // A null body ends the call with code -9 and no network request, so the callback is still
        // invoked exactly once.
        if (bidRequest == null) {
            callback.onError(-9, "请求参数为空，请检查！");
            return;
        }
        httpClient.post(serverUrl(AD_REQUEST_URL), bidRequest.toString(), callback);
    }

    public void requestAdConfig(final Context context, final String appKey, final AdResponseCallback callback) {

        final JSONObject bidRequest = RequestBuilder.buildAdConfigRequest(context, appKey);
        if (bidRequest == null) {
            callback.onError(-9, "请求参数为空，请检查！");
            return;
        }
        // Unlike requestAd and requestPoints there is no ConfigManager override here; the host
        // depends only on isSplashEnabled().
        String url = SdkConfig.getInstance().isSplashEnabled() ? "https://dl-test.adserver.example/api/v2/ad-config"
                : "https://dl.adserver.example/api/v2/ad-config";
        httpClient.post(serverUrl(url), bidRequest.toString(), callback);
    }

    public void requestPoints(final Context context, final AdSlot adsParams, final AdResponseCallback callback) {
        String POINT_REQUEST_URL = ConfigManager.getInstance(context).getString("pointConfigUrl", SdkConfig.getInstance().isSplashEnabled()
                ? "https://api-test.adserver.example/api/v2/getPoint" : "https://api.adserver.example/api/v2/getPoint");
        final JSONObject bidRequest = RequestBuilder.buildDeviceInfo(context, adsParams);
        if (bidRequest == null) {
            callback.onError(-9, "请求参数为空，请检查！");
            return;
        }
        httpClient.post(serverUrl(POINT_REQUEST_URL), bidRequest.toString(), callback);
    }

    public void downloadFile(String url, String destFileDir, String destFileName,
                             final AdResponseCallback listener) {

        // The parent directories are created before the target file is built so the download has
        // somewhere to write; an existing directory is left as it is.
        File file = new File(destFileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(destFileDir, destFileName);

        httpClient.download(file, url, listener);
    }

    public void reportExposure(String url) {
        AdLog.d("exposureRequest");
        // The result is ignored because both callbacks are empty, so a failed ping is neither
        // retried nor reported.
        httpClient.get(url, new AdResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                //浏览上报
            }

            @Override
            public void onError(int code, String reason) {
                //浏览上报失败
            }
        });
    }

    public void uploadData(final Context context, final ValidExceptionInfo exceptionInfo, final JSONObject jsonObject, final AdSourceDescription adSourceDescription, final String creativeId) {
        // No caller callback exists here: a null event body returns silently, and the response is
        // discarded.
        String data_collection_url = SdkConfig.getInstance().isSplashEnabled() ? "http://203.0.113.10:8080/api/v1/data" : "https://collection.datacollect.example/api/v1/data";
        JSONObject deviceInfo = RequestBuilder.buildValidExceptionEvent(context, exceptionInfo, jsonObject, adSourceDescription, creativeId);
        if (deviceInfo == null) {
            return;
        }
        //校验接口不需要返回值
        httpClient.post(serverUrl(data_collection_url), deviceInfo.toString(), false, new AdResponseCallback<String>() {

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(int code, String reason) {

            }
        });
    }

}
