/*
 * Stand-in for the eskit host's JsViewManager: loads an ES app so that views of its slots can be
 * embedded (createJsView), hands them keys and events, and releases what was loaded for a context.
 * The host's ES apps are installed as folders named by package under files/es_apps of the app
 * that runs the host; loading one that is not there fails. The result reaches the callback from
 * the main thread, after the call returns, as a real load's would: state 0 when loaded, 1 when
 * the app is not installed. While an app loads into an Activity, the host shows the cover that
 * the app configured (EsRuntime.setCoverLayout) over that Activity's content and tells it how
 * the load goes: b() when loaded, d(EsException) when it failed.
 */
package eskit.sdk.core.jsview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

import eskit.sdk.core.EsData;
import eskit.sdk.core.internal.EsRuntime;
import eskit.sdk.support.EsException;
import eskit.sdk.support.cover.a_2;

public class JsViewManager {

    public static final int STATE_LOADED = 0;
    public static final int STATE_NOT_INSTALLED = 1;

    public interface LoadCallback {
        void onLoad(int state, String message);
    }

    private static final JsViewManager INSTANCE = new JsViewManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The app loaded last for each context, whose slots createJsView makes views of. */
    private final Map<Context, String> loaded = new WeakHashMap<>();

    public static JsViewManager get() {
        return INSTANCE;
    }

    public void load(Context context, EsData data, LoadCallback callback) {
        String appPackage = data.getAppPackage();
        a_2 cover = showCover(context, appPackage);
        boolean installed = appPackage != null && !appPackage.isEmpty()
                && new File(EsRuntime.get().getContext().getFilesDir(), "es_apps/" + appPackage).isDirectory();
        mainHandler.post(() -> {
            if (installed) {
                synchronized (loaded) {
                    loaded.put(context, appPackage);
                }
                if (cover != null) cover.b();
                callback.onLoad(STATE_LOADED, null);
            } else {
                String message = "ES app not installed: " + appPackage;
                if (cover != null) cover.d(new EsException(message));
                callback.onLoad(STATE_NOT_INSTALLED, message);
            }
        });
    }

    private a_2 showCover(Context context, String appPackage) {
        int layout = EsRuntime.get().getCoverLayout();
        if (layout == 0 || !(context instanceof Activity)) {
            return null;
        }
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        View cover = LayoutInflater.from(context).inflate(layout, content, false);
        content.addView(cover);
        ((a_2) cover).a(appPackage);
        return (a_2) cover;
    }

    public JsView createJsView(Context context, String slotId) {
        synchronized (loaded) {
            return new JsView(context, loaded.get(context), slotId);
        }
    }

    public void dispatchKeyEvent(JsView view, KeyEvent event) {
        if (view.isNeedFocus()) {
            view.dispatchKeyEvent(event);
        }
    }

    /** Hands the slot's script a lifecycle event; here no script runs, so the host logs it. */
    public void sendEvent(JsView view, String event, Object data) {
        Log.d("EsHost", view + " event " + event + " " + data);
    }

    public void release(Context context) {
        synchronized (loaded) {
            loaded.remove(context);
        }
    }
}
