package com.jalrevio.runtime.helper.home_window;

import android.os.CountDownTimer;

/**
 * A countdown of millisInFuture ms: onTick every countDownInterval ms with the time left, then
 * onFinish, on the Looper of the thread that creates it; cancel stops it.
 */
public abstract class AdTimer extends CountDownTimer {

    public AdTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
