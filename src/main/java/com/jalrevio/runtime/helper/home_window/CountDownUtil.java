package com.jalrevio.runtime.helper.home_window;

import android.os.CountDownTimer;
import android.os.Handler;

public class CountDownUtil {

    /**
     * 倒数2次, 每stop毫秒回调
     *
     * @param stop 回调间隔毫秒数
     */
    public static CountDownTimer start(long stop, CountDownCallback callback) {
        // Two intervals of stop ms each, so the whole run lasts 2 × stop ms and begins at once.
        return start(0, stop, 2, true, callback);
    }

    /**
     * 倒数start s, 每秒回调
     */
    public static CountDownTimer start(int start, CountDownCallback callback) {
        // start seconds in 1000 ms steps, e.g. start=5 runs for 5000 ms.
        return start(0, 1000, start, false, callback);
    }


    /**
     * 倒数start s, 每stop毫秒回调
     *
     * @param start      倒数秒数
     * @param stop       回调间隔毫秒数
     * @param needCancel 结束时是否取消
     */
    public static AdTimer start(long stop,int start,boolean needCancel,CountDownCallback callback) {
        // Here start counts seconds, not ticks: start=10 with stop=500 makes a 10000 ms timer.
        // 1000L keeps the product in long arithmetic.
        AdTimer at = new AdTimer(1000L*start,stop) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (callback != null)
                    callback.onNext(millisUntilFinished / stop);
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

    public static CountTimer startCountTimer(long tick ,int start,CountDownCallback countDownCallback){
        // Total is 1000L × start ms, with a callback every tick ms; tick must not be zero.
        CountTimer timer = new CountTimer((1000L * start), tick, new CountTimer.TimerTickListener() {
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
     * 倒数start次, 每stop毫秒回调
     *
     * @param stop  回调间隔毫秒数
     * @param start 倒数次数
     */
    public static CountDownTimer start(long stop, int start, CountDownCallback callback) {
        return start(0, stop, start, false, callback);
    }

    /**
     * 倒数start次, 每stop毫秒回调
     *
     * @param time
     *            延迟启动毫秒数
     * @param stop
     *            回调间隔毫秒数
     * @param start
     *            倒数次数
     */
    public static CountDownTimer start(long time, long stop, int start, boolean loop, CountDownCallback callback) {
        // int times long gives long math, e.g. start=3, stop=1000 gives 3000 ms in total.
        final long count = start * stop;
        final CountDownTimer cd = new CountDownTimer(count, stop) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (callback != null) {
                    // Unlike the overloads above, this passes intervals elapsed: count 3000, stop
                    // 1000, 2000 ms left gives 1.
                    callback.onNext((count - millisUntilFinished) / stop);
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
        if (time > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cd.start();
                }
            }, time);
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
