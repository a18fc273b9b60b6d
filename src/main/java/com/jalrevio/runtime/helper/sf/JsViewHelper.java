/*
 * Holds one JsView shared by the whole process, loaded ahead of time so a later screen can show it
 * at once. preLoadSlot asks JsViewManager to load the app package. Its callback creates the view
 * for the slot and records the state. isLoading and isLoadSuccess let callers poll that state, and
 * reset clears both so the next preload starts over. Events and key presses reach the view only
 * once it exists.
 */
package com.jalrevio.runtime.helper.sf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.sunrain.toolkit.utils.log.L;

import eskit.sdk.core.EsData;
import eskit.sdk.core.jsview.JsView;
import eskit.sdk.core.jsview.JsViewManager;

public class JsViewHelper {

    private JsView jsView;
    /**
     * Starts at -1, meaning still loading. The load callback stores its state here: 0 is success,
     * any other non-negative value is failure, and any negative value still reads as loading.
     */
    private int loadState = -1;

    /**
     * Lazy holder: INSTANCE is built when get() first touches this class, so class initialization
     * yields one shared instance.
     */
    private static final class JsViewHelperHolder {
        private static final JsViewHelper INSTANCE = new JsViewHelper();

        static JsViewHelper getInstance() {
            return INSTANCE;
        }
    }

    private JsViewHelper() {
    }

    public static JsViewHelper get() {
        return JsViewHelperHolder.getInstance();
    }

    public JsView getJsView() {
        return jsView;
    }

    public boolean isLoadSuccess() {
        return loadState == 0;
    }

    public boolean isLoading() {
        return loadState < 0;
    }

    public void dispatchKeyEvent(KeyEvent event) {
        if (jsView != null) {
            JsViewManager.get().dispatchKeyEvent(jsView, event);
        }
    }

    public void preLoadSlot(Context context, String appPackage, String slotId) {
        EsData extData = new EsData();
        extData.setAppPackage(appPackage);
        // The view is created and stored before loadState is written, so a caller that sees
        // success through isLoadSuccess also finds getJsView set. On failure, jsView is left as it
        // was.
        JsViewManager.get().load(context, extData, (state, msg) -> {
            if (state == 0) {
                jsView = JsViewManager.get().createJsView(context, slotId);
                jsView.setNeedFocus(true);
            }
            loadState = state;
        });
    }

    public void sendPauseEvent() {
        if (jsView != null) {
            JsViewManager.get().sendEvent(jsView, "onPause", null);
        }
    }

    public void sendResumeEvent() {
        if (jsView != null) {
            L.logEF("------------------ sendResumeEvent");
            JsViewManager.get().sendEvent(jsView, "onResume", null);
        }
    }

    public void sendStopEvent() {
        if (jsView != null) {
            JsViewManager.get().sendEvent(jsView, "onStop", null);
        }
    }

    public void onRemoveJsView() {
        if (jsView != null) {
            ViewParent viewParent = jsView.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(jsView);
            }
        }
    }

    public void reset() {
        loadState = -1;
        jsView = null;
    }

}
