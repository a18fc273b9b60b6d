/*
 * Connects the script runtime to a preloaded slot view and to injected key events. preLoadSlot
 * resets the shared JsViewHelper before loading into the current Activity, and getPreLoadStatus
 * reports whether that load succeeded. showSlot opens a new SFContainer on the current Activity
 * each time it is called.
 */
package com.jalrevio.runtime.helper;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;

import com.jalrevio.runtime.helper.sf.JsViewHelper;
import com.jalrevio.runtime.helper.sf.SFContainer;
import com.sunrain.toolkit.utils.log.L;
import com.sunrain.toolkit.utils.thread.Executors;

import eskit.sdk.support.EsPromise;
import eskit.sdk.support.core.EsProxy;
import eskit.sdk.support.module.IEsModule;

import java.lang.ref.SoftReference;

public class SecondFloorModule implements IEsModule {
    /**
     * Cached Instrumentation that the garbage collector may clear under memory pressure; volatile
     * so executor threads see the latest reference.
     */
    private volatile SoftReference<Instrumentation> mInstrumentationRef;

    @Override
    public void init(Context context) {

    }

    @Override
    public void destroy() {

    }

    public void preLoadSlot(String type, String param) {
        JsViewHelper.get().reset();
        JsViewHelper.get().preLoadSlot(EsProxy.get().getCurrentActivity(this), type, param);
    }

    public void getPreLoadStatus(EsPromise promise) {
        if (promise != null) {
            promise.resolve(JsViewHelper.get().isLoadSuccess());
        }
    }

    public void showSlot() {
        Activity activity = EsProxy.get().getCurrentActivity(this);
        if (activity != null) {
            final SFContainer container = new SFContainer(activity);
            container.show();
        }
    }

    public void sendKeyEvent(int keyCode) {
        if (keyCode < 0) {
            L.logDF("keycode = " + keyCode + " 无效");
            return;
        }
        // Injection runs on a background executor because sendKeyDownUpSync waits for the key to
        // be handled and cannot be called on the main thread. A missing permission is logged, not
        // thrown.
        Executors.get().execute(() -> {
            try {
                Instrumentation instrumentation;
                if (mInstrumentationRef == null || (instrumentation = mInstrumentationRef.get()) == null) {
                    instrumentation = new Instrumentation();
                    mInstrumentationRef = new SoftReference<>(instrumentation);
                }
                instrumentation.sendKeyDownUpSync(keyCode);
            } catch (SecurityException e) {
                L.logW("send key permission", e);
            } catch (Exception e) {
                L.logW("send key", e);
            }
        });
    }
}
