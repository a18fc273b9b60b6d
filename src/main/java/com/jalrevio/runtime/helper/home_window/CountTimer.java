/*
 * Wraps an AdTimer and forwards its ticks and its finish to one listener. start returns the same
 * object, so a caller can build and start it in one expression.
 */
package com.jalrevio.runtime.helper.home_window;

/**
 * A countdown that reports to its listener: each tick with the time left, the end, and a cancel.
 */
public class CountTimer {

    private final TimerTickListener listener;
    private final AdTimer timer;

    public CountTimer(long millisInFuture, long interval, TimerTickListener listener) {
        this.listener = listener;
        // The timer is built here, but it counts only after start.
        timer = new AdTimer(millisInFuture, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                listener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        };
    }

    public CountTimer start() {
        timer.start();
        return this;
    }

    public void cancel() {
        timer.cancel();
        // onCancel runs on every call, even when the timer already finished or never started.
        listener.onCancel();
    }

    public interface TimerTickListener {
        void onTick(long millisUntilFinished);

        void onFinish();

        void onCancel();
    }
}
