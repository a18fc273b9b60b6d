/*
 * Stand-in for the host toolkit's ThreadUtils: executeByIo runs a task's doInBackground on a
 * worker thread, then its onSuccess or onFail on the main thread.
 */
package com.sunrain.toolkit.utils;

import android.os.Handler;
import android.os.Looper;

import com.sunrain.toolkit.utils.thread.Executors;

public final class ThreadUtils {

    public static <T> void executeByIo(Task<T> task) {
        Executors.get().execute(task::run);
    }

    public abstract static class Task<T> {

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onCancel();

        public abstract void onFail(Throwable t);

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
}
