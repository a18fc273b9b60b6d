/*
 * Stand-in for the eskit host's EsLifecycleObserver: an androidx lifecycle observer that gets the
 * owner's events as onCreate ... onDestroy calls. Their default bodies are in
 * EsLifecycleObserverDefaults, as the Kotlin original keeps them.
 */
package eskit.sdk.core.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public interface EsLifecycleObserver extends LifecycleEventObserver {

    void onCreate(LifecycleOwner owner);

    void onStart(LifecycleOwner owner);

    void onResume(LifecycleOwner owner);

    void onPause(LifecycleOwner owner);

    void onStop(LifecycleOwner owner);

    void onDestroy(LifecycleOwner owner);

    @Override
    default void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE: onCreate(source); break;
            case ON_START: onStart(source); break;
            case ON_RESUME: onResume(source); break;
            case ON_PAUSE: onPause(source); break;
            case ON_STOP: onStop(source); break;
            case ON_DESTROY: onDestroy(source); break;
            default: break;
        }
    }
}
