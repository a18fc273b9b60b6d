/*
 * Stand-in for the analytics SDK's client (com.data.extanalysis, which no registry serves): the
 * app and the app key it was started with, which app.storage.DeviceReport reads.
 */
package com.data.extanalysis;

import android.content.Context;

public class MobAnalysisClient {

    private static Context context;
    private static String appkey;

    public static void init(Context appContext, String key) {
        context = appContext.getApplicationContext();
        appkey = key;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppkey() {
        return appkey;
    }
}
