/*
 * Receives the Application's activity lifecycle callbacks and writes a debug line naming the
 * activity's class when an activity resumes or pauses; the other five callbacks are empty. It logs
 * nothing until it is registered through Application.registerActivityLifecycleCallbacks.
 */
package tv.scene.extscreenad.opensdk.image;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Logs the host's activities coming to the front and leaving it while the SDK is in use.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the class name is logged, never the intent or the saved state.
        AdLog.d("activity resumed: " + activity.getClass().getName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AdLog.d("activity paused: " + activity.getClass().getName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
