/*
 * Runs BaseTask work on one of two shared pools, an unbounded cached pool or a fixed-size pool.
 * The result, or whatever doInBackground threw, is posted back to the main looper. Subclasses
 * supply the background work and the callbacks; BaseSimpleBaseTask fills in an empty onCancel and
 * an onFail that only logs.
 */
package tv.huan.cloud.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池：任务在后台执行 doInBackground，结果回调 onSuccess / onFail 在主线程
 */
public final class ThreadPoolUtils {

    private static final ExecutorService CACHED_POOL = Executors.newCachedThreadPool();
    /**
     * Fixed at twice the core count plus one, so 4 cores give 9 threads. Further tasks wait in the
     * pool's queue.
     */
    private static final ExecutorService IO_POOL =
            Executors.newFixedThreadPool(2 * Runtime.getRuntime().availableProcessors() + 1);

    public static ExecutorService getCachedPool() {
        return CACHED_POOL;
    }

    public static <T> void executeByCached(BaseTask<T> task) {
        CACHED_POOL.execute(task::run);
    }

    public static <T> void executeByIo(BaseTask<T> task) {
        IO_POOL.execute(task::run);
    }

    public abstract static class BaseTask<T> {

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onCancel();

        public abstract void onFail(Throwable t);

        /**
         * Catching Throwable sends errors as well as exceptions to onFail on the main thread,
         * instead of letting them end the pool thread.
         */
        private void run() {
            Handler main = new Handler(Looper.getMainLooper());
            try {
                T result = doInBackground();
                main.post(() -> onSuccess(result));
            } catch (Throwable t) {
                main.post(() -> onFail(t));
            }
        }
    }

    /**
     * 只需实现 doInBackground 与 onSuccess 的任务
     */
    public abstract static class BaseSimpleBaseTask<T> extends BaseTask<T> {

        @Override
        public void onCancel() {
        }

        @Override
        public void onFail(Throwable t) {
            LogUtils.e("task onFail : " + t.getLocalizedMessage());
        }
    }

    private ThreadPoolUtils() {
    }
}
