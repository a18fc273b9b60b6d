/*
 * Stand-in for the eskit host runtime (EsRuntime of the host SDK, not served by any registry).
 * It holds the application context that the host is started with and the Activity that is in
 * front, which the host hands to its modules, and the cover that the host shows while an ES app
 * loads (see JsViewManager).
 */
package eskit.sdk.core.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class EsRuntime implements Application.ActivityLifecycleCallbacks {

    private static final EsRuntime INSTANCE = new EsRuntime();

    private Context context;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private int coverLayout;

    public static EsRuntime get() {
        return INSTANCE;
    }

    /** Starts the host with the app: the app calls this first, from Application.onCreate. */
    public void init(Application app) {
        context = app;
        currentActivity = new WeakReference<>(null);
        app.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Configures the cover: a layout whose root view implements eskit.sdk.support.cover.a_2;
     * 0 (the default) shows none.
     */
    public void setCoverLayout(int layout) {
        coverLayout = layout;
    }

    public int getCoverLayout() {
        return coverLayout;
    }

    public Context getContext() {
        return context;
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
