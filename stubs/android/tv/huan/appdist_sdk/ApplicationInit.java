/*
 * Stand-in for the ad-distribution plugin SDK's start (tv.huan.appdist_sdk.ApplicationInit; an ad
 * service, not rebuilt): init keeps the app's configuration in CONFIG and loads the plugin, the
 * PluginService stand-in, into ApiManager.apiMap, where TvAdManager looks for it.
 */
package tv.huan.appdist_sdk;

import android.content.Context;

import tv.huan.appdist_sdk.service.ApiManager;
import tv.huan.appdist_sdk.service.PluginService;

public class ApplicationInit {

    public static volatile Context CONFIG;

    public static void init(Context context) {
        CONFIG = context.getApplicationContext();
        ApiManager.apiMap.put(PluginService.class, new PluginService());
    }
}
