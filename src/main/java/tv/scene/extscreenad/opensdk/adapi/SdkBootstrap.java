/*
 * Holds the process-wide application context and one lazily created, shared AdRequest. init must
 * run before getAdRequest, because the request keeps whatever context exists when it is first
 * built.
 */
package tv.scene.extscreenad.opensdk.adapi;

import android.content.Context;

/**
 * 初始化资源存储
 */

public class SdkBootstrap {
    // 全局的 application context
    private static volatile Context appContext;

    // 广告请求引擎， 可以复用
    private static volatile AdRequest adRequest;

    public static synchronized void init(Context context) {
        // Only the first non-null context is kept and later calls have no effect. Storing the
        // application context avoids keeping an Activity alive.
        if (appContext == null && null != context) {
            appContext = context.getApplicationContext();
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static AdRequest getAdRequest() {
        if (adRequest == null) {
            synchronized (SdkBootstrap.class) {
                // The volatile field with double-checked locking means only one instance is
                // created. If this runs before init, that instance keeps a null context for good.
                if (adRequest == null) {
                    adRequest = new AdRequestImpl(getAppContext());
                }
            }
        }
        return adRequest;
    }
}
