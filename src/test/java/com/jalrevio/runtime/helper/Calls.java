package com.jalrevio.runtime.helper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import eskit.sdk.support.EsPromise;

/** Calls a module method with a promise, as the host does, and waits for it to resolve. */
final class Calls {

    private static final Object NOT_YET = new Object();

    static Object await(Consumer<EsPromise> call) throws InterruptedException {
        Object[] result = {NOT_YET};
        call.accept(value -> {
            synchronized (result) {
                result[0] = value;
            }
        });
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (result) {
                if (result[0] != NOT_YET) {
                    return result[0];
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not resolved");
    }

    /** Waits, with the main looper running, until the condition holds (work left in the background). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
