package com.jalrevio.support.viewpager2.adapter;

import android.os.Handler;

import androidx.lifecycle.h;
import androidx.lifecycle.j;
import androidx.lifecycle.l;

class FragmentStateAdapter$5 implements j {
    Handler handler;
    Runnable runnable;

    @Override
    public void a(l lifecycleOwner, h.b_2 event) {
        // Only ON_DESTROY is handled. The pending runnable is dropped so it cannot run after the
        // owner is destroyed.
        if (event == h.b_2.ON_DESTROY) {
            this.handler.removeCallbacks(this.runnable);
            lifecycleOwner.getLifecycle().c(this);
        }
    }
}
