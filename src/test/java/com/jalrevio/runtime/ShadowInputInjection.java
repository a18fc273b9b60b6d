package com.jalrevio.runtime;

import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowUiAutomation;

import java.util.concurrent.FutureTask;

/**
 * The system's input injection for Robolectric, which plays the device here: an event that the
 * app injects (Instrumentation.sendKeySync, from a background thread) goes to the focused window
 * on the main thread, handed on as Robolectric's UiAutomation does, and the caller waits for it;
 * Robolectric's own InputManagerGlobal drops it. Set in robolectric.properties.
 */
@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
public class ShadowInputInjection extends ShadowInputManagerGlobal {

    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode) throws Exception {
        FutureTask<Boolean> delivery = new FutureTask<>(() -> ShadowUiAutomation.injectInputEvent(event));
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            new Handler(Looper.getMainLooper()).post(delivery);
        }
        return delivery.get();
    }
}
