/*
 * Stand-in for the ad-distribution plugin (tv.huan.appdist_sdk.service.PluginService; an ad
 * service, not rebuilt): it has no ads to give, so getFeeds answers the callback with an empty
 * feed list for the space, and the other calls are logged.
 */
package tv.huan.appdist_sdk.service;

import android.app.Activity;
import android.util.Log;

import tv.huan.appdist_sdk.listener.Callback;

public class PluginService {

    private static final String TAG = "PluginService";

    public void getFeeds(int spaceId, String esPackageName, String apiKey, String secretKey, Callback callback) {
        if (callback != null) {
            callback.onSuccess("{\"spaceId\":" + spaceId + ",\"esPackageName\":\"" + esPackageName + "\",\"feeds\":[]}");
        }
    }

    public void openFeeds(int spaceId) {
        Log.i(TAG, "openFeeds " + spaceId);
    }

    public void showFeeds(int spaceId) {
        Log.i(TAG, "showFeeds " + spaceId);
    }

    public void showInterstitial(Activity activity, String esPackageName, String apiKey, String secretKey) {
        Log.i(TAG, "showInterstitial " + esPackageName + " on " + activity);
    }
}
