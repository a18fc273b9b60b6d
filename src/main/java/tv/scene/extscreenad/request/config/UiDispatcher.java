/*
 * Holds one process-wide Handler on the main Looper; post queues the Runnable there, even when it
 * is called from the main thread itself.
 */
package tv.scene.extscreenad.request.config;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands request results to the main thread.
 */
public class UiDispatcher {
    private static final UiDispatcher instance = new UiDispatcher();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static UiDispatcher getInstance() {
        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
