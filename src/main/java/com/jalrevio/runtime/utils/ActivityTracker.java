/*
 * Keeps a list of the app's live activities in creation order: after register(app), each activity
 * is appended when created and removed when destroyed. getTopActivity reads the newest entry,
 * finishAll finishes those still running, and getInstance gives the one shared tracker.
 */
package com.jalrevio.runtime.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedList;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Built on the first getInstance call, when this holder class is initialized; class
     * initialization runs once, so there is one instance.
     */
    private static final class SingletonHolder {
        private static final ActivityTracker INSTANCE = new ActivityTracker();

        static ActivityTracker get() {
            return INSTANCE;
        }
    }

    public static ActivityTracker getInstance() {
        return SingletonHolder.get();
    }

    private final LinkedList<Activity> activities = new LinkedList<>();

    /**
     * Finishing does not remove entries; onActivityDestroyed does that later. Activities already
     * finishing or destroyed are skipped, with isDestroyed checked only from API 17, where it
     * exists, and passing 0, 0 turns off the exit animation.
     */
    public void finishAll() {
        for (Activity activity : activities) {
            if (activity == null) {
                continue;
            }
            if (activity.isFinishing()) {
                continue;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    continue;
                }
            }
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Newest created, not-yet-destroyed activity; resumes are not tracked, so it may not be the
     * one in front.
     */
    public Activity getTopActivity() {
        if (activities.isEmpty()) {
            return null;
        }
        return activities.getLast();
    }

    private ActivityTracker() {
    }

    /**
     * Call once: each registration adds another callback, so every created activity would then be
     * appended more than once.
     */
    public void register(Application app) {
        app.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
        Log.e("ActivityUtils", "onActivityCreated: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.e("ActivityUtils", "onActivityResumed: " + activity.getClass().getSimpleName());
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

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.e("ActivityUtils", "onActivityDestroyed: " + activity.getClass().getSimpleName());
        activities.remove(activity);
    }
}
