/*
 * Fans each ViewPager2 page event out to a list of callbacks, calling them in the order they were
 * added. The list is walked with its fail-fast iterator, so a callback that adds or removes
 * callbacks mid-dispatch can make the iterator throw ConcurrentModificationException, which is
 * rethrown as an IllegalStateException carrying it as the cause.
 */
package com.jalrevio.support.viewpager2.widget;

import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

final class CompositeOnPageChangeCallback extends ViewPager2.OnPageChangeCallback {
    /**
     * A plain ArrayList: the same callback can be added twice and is then called twice, and remove
     * drops only its first occurrence.
     */
    private final List<ViewPager2.OnPageChangeCallback> callbacks;

    /**
     * The capacity only presizes the list; more callbacks can still be added past it.
     */
    CompositeOnPageChangeCallback(int initialCapacity) {
        this.callbacks = new ArrayList<>(initialCapacity);
    }

    /**
     * Always throws, so the return statements after its calls in the dispatch methods are never
     * reached.
     */
    private void throwConcurrentModification(ConcurrentModificationException cause) {
        throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", cause);
    }

    void addOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        this.callbacks.add(callback);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        try {
            Iterator<ViewPager2.OnPageChangeCallback> iterator = this.callbacks.iterator();
            while (iterator.hasNext())
                iterator.next().onPageScrollStateChanged(state);
        } catch (ConcurrentModificationException concurrentModificationException) {
            throwConcurrentModification(concurrentModificationException);
            return;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        try {
            Iterator<ViewPager2.OnPageChangeCallback> iterator = this.callbacks.iterator();
            while (iterator.hasNext())
                iterator.next().onPageScrolled(position, positionOffset, positionOffsetPixels);
        } catch (ConcurrentModificationException concurrentModificationException) {
            throwConcurrentModification(concurrentModificationException);
            return;
        }
    }

    @Override
    public void onPageSelected(int position) {
        try {
            Iterator<ViewPager2.OnPageChangeCallback> iterator = this.callbacks.iterator();
            while (iterator.hasNext())
                iterator.next().onPageSelected(position);
        } catch (ConcurrentModificationException concurrentModificationException) {
            throwConcurrentModification(concurrentModificationException);
            return;
        }
    }

    void removeOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        this.callbacks.remove(callback);
    }
}
