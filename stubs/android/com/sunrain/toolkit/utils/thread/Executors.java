/* Stand-in for the host toolkit's shared executor: get() runs work on background threads. */
package com.sunrain.toolkit.utils.thread;

import java.util.concurrent.ExecutorService;

public final class Executors {

    private static final ExecutorService EXECUTOR = java.util.concurrent.Executors.newCachedThreadPool();

    public static ExecutorService get() {
        return EXECUTOR;
    }
}
