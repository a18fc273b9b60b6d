/*
 * Lifecycle observer that, on ON_DESTROY, removes the stored runnable from the stored handler and
 * then unregisters itself; other events are ignored, and both fields must be set before it is
 * added.
 */
package com.jalrevio.support.viewpager2.adapter;

import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

class FragmentStateAdapter$5 implements LifecycleEventObserver {
    Handler handler;
    Runnable runnable;

    @Override
    public void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            this.handler.removeCallbacks(this.runnable);
            lifecycleOwner.getLifecycle().removeObserver(this);
        }
    }
}
