package com.jalrevio.runtime.helper.home_window;

import android.os.CountDownTimer;
import android.os.Handler;

public class CountDownUtil {

    /**
     * 倒数2次, 每interval毫秒回调
     *
     * @param interval 回调间隔毫秒数
     */
    public static CountDownTimer start(long interval, CountDownCallback callback) {
        // Two intervals of interval ms each, so the whole run lasts 2 × interval ms and begins at once.
        return start(0, interval, 2, true, callback);
    }

    /**
     * 倒数seconds s, 每秒回调
     */
    public static CountDownTimer start(int seconds, CountDownCallback callback) {
        // seconds in 1000 ms steps, e.g. seconds=5 runs for 5000 ms.
        return start(0, 1000, seconds, false, callback);
    }


    /**
     * 倒数seconds s, 每interval毫秒回调
     *
     * @param seconds    倒数秒数
     * @param interval   回调间隔毫秒数
     * @param needCancel 结束时是否取消
     */
    public static AdTimer start(long interval,int seconds,boolean needCancel,CountDownCallback callback) {
        // Here seconds are counted, not ticks: seconds=10 with interval=500 makes a 10000 ms timer.
        // 1000L keeps the product in long arithmetic.
        AdTimer at = new AdTimer(1000L*seconds,interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (callback != null)
                    callback.onNext(millisUntilFinished / interval);
            }

            @Override
            public void onFinish() {
                if (callback != null)
                    callback.onCompleted();

                if(needCancel) {
                    cancel();
                }
            }
        };

        at.start();

        return at;
    }

    public static CountTimer startCountTimer(long tick ,int seconds,CountDownCallback countDownCallback){
        // Total is 1000L × seconds ms, with a callback every tick ms; tick must not be zero.
        CountTimer timer = new CountTimer((1000L * seconds), tick, new CountTimer.TimerTickListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                if(countDownCallback != null){
                    countDownCallback.onNext(millisUntilFinished/tick);
                }

            }

            @Override
            public void onFinish() {
                if(countDownCallback != null){
                    countDownCallback.onCompleted();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        timer.start();
        return timer;
    }

    /**
     * 倒数ticks次, 每interval毫秒回调
     *
     * @param interval 回调间隔毫秒数
     * @param ticks    倒数次数
     */
    public static CountDownTimer start(long interval, int ticks, CountDownCallback callback) {
        return start(0, interval, ticks, false, callback);
    }

    /**
     * 倒数ticks次, 每interval毫秒回调
     *
     * @param delay
     *            延迟启动毫秒数
     * @param interval
     *            回调间隔毫秒数
     * @param ticks
     *            倒数次数
     */
    public static CountDownTimer start(long delay, long interval, int ticks, boolean loop, CountDownCallback callback) {
        // int times long gives long math, e.g. ticks=3, interval=1000 gives 3000 ms in total.
        final long count = ticks * interval;
        final CountDownTimer cd = new CountDownTimer(count, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (callback != null) {
                    // Unlike the overloads above, this passes intervals elapsed: count 3000, interval
                    // 1000, 2000 ms left gives 1.
                    callback.onNext((count - millisUntilFinished) / interval);
                }
            }

            @Override
            public void onFinish() {
                if (callback != null)
                    callback.onCompleted();

                cancel();

            }
        };
        // A positive delay posts the start to a Handler on the calling thread's Looper, so that
        // thread must have one, and the returned timer is idle until the delay ends.
        if (delay > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cd.start();
                }
            }, delay);
        } else {
            cd.start();
        }

        return cd;
    }

    public interface CountDownCallback {
        /**
         * 计时回调
         */
        void onNext(long countdown);

        /**
         * 倒数结束回调
         */
        void onCompleted();

        /**
         * 倒数错误回调
         */
        void onError();
    }

}
