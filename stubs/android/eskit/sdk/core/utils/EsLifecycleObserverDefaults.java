/*
 * Stand-in for the default bodies of the eskit host's EsLifecycleObserver (the Kotlin interface's
 * DefaultImpls): an observer that does nothing more on an event calls these, which do nothing.
 */
package eskit.sdk.core.utils;

import androidx.lifecycle.LifecycleOwner;

public final class EsLifecycleObserverDefaults {

    public static void onCreate(EsLifecycleObserver observer, LifecycleOwner owner) {
    }

    public static void onStart(EsLifecycleObserver observer, LifecycleOwner owner) {
    }

    public static void onResume(EsLifecycleObserver observer, LifecycleOwner owner) {
    }

    public static void onPause(EsLifecycleObserver observer, LifecycleOwner owner) {
    }

    public static void onStop(EsLifecycleObserver observer, LifecycleOwner owner) {
    }

    public static void onDestroy(EsLifecycleObserver observer, LifecycleOwner owner) {
    }
}
