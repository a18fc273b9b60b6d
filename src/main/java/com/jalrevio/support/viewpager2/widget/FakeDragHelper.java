/*
 * Simulates a finger drag on a ViewPager2's RecyclerView: beginFakeDrag starts it, fakeDragBy
 * scrolls by each step, and endFakeDrag flings or snaps to a page. The synthetic MotionEvents are
 * never dispatched to views; they only feed a VelocityTracker so the release velocity can be
 * measured. fakeDragBy and endFakeDrag return false unless the scroll event adapter reports a fake
 * drag.
 */
package com.jalrevio.support.viewpager2.widget;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

final class FakeDragHelper {
    private int maximumFlingVelocity;
    /**
     * Float running total of the drag with the scroll's sign; scrolledPixels holds the whole
     * pixels already applied to the RecyclerView.
     */
    private float dragOffset;
    private int scrolledPixels;
    private long downTime;
    private final RecyclerView recyclerView;
    private final ScrollEventAdapter scrollEventAdapter;
    private final ViewPager2 viewPager;
    private VelocityTracker velocityTracker;

    FakeDragHelper(ViewPager2 viewPager, ScrollEventAdapter scrollEventAdapter, RecyclerView recyclerView) {
        this.viewPager = viewPager;
        this.scrollEventAdapter = scrollEventAdapter;
        this.recyclerView = recyclerView;
    }

    /**
     * Obtains the tracker and reads the maximum fling velocity only once; later drags clear the
     * old samples so a previous drag cannot skew the new velocity.
     */
    private void ensureVelocityTracker() {
        VelocityTracker tracker = this.velocityTracker;
        if (tracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
            this.maximumFlingVelocity = ViewConfiguration.get(this.viewPager.getContext()).getScaledMaximumFlingVelocity();
            return;
        }
        tracker.clear();
    }

    private void sendFakeMotionEvent(long eventTime, int action, float x, float y) {
        // Every event shares the down time set in beginFakeDrag; addMovement reads it at once, so
        // it can be recycled right after.
        MotionEvent motionEvent = MotionEvent.obtain(this.downTime, eventTime, action, x, y, 0);
        this.velocityTracker.addMovement(motionEvent);
        motionEvent.recycle();
    }

    boolean beginFakeDrag() {
        if (this.scrollEventAdapter.isDragging())
            return false;
        this.scrolledPixels = 0;
        this.dragOffset = 0.0F;
        this.downTime = SystemClock.uptimeMillis();
        ensureVelocityTracker();
        this.scrollEventAdapter.notifyBeginFakeDrag();
        // Stops any settling scroll so it does not fight the drag; the ACTION_DOWN at 0, 0 anchors
        // the velocity samples.
        if (!this.scrollEventAdapter.isIdle())
            this.recyclerView.stopScroll();
        sendFakeMotionEvent(this.downTime, MotionEvent.ACTION_DOWN, 0.0F, 0.0F);
        return true;
    }

    boolean endFakeDrag() {
        if (!this.scrollEventAdapter.isFakeDragging())
            return false;
        this.scrollEventAdapter.notifyEndFakeDrag();
        VelocityTracker velocityTracker = this.velocityTracker;
        // Velocity is in pixels per second, capped at the scaled maximum; when fling does not
        // start, for example below the minimum fling velocity, the pager snaps instead.
        velocityTracker.computeCurrentVelocity(1000, this.maximumFlingVelocity);
        int xVelocity = (int) velocityTracker.getXVelocity();
        int yVelocity = (int) velocityTracker.getYVelocity();
        if (!this.recyclerView.fling(xVelocity, yVelocity))
            snapToPage();
        return true;
    }

    /**
     * What the served ViewPager2 keeps package-private as snapToPage(): scrolls the pager's
     * RecyclerView to the page nearest to where the drag left it.
     */
    private void snapToPage() {
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        // The helper is never attached, only used for its calculations; null means there is no
        // child to snap to, and a zero distance means the page is already aligned.
        View view = snapHelper.findSnapView(layoutManager);
        if (view == null)
            return;
        int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, view);
        if (distance[0] != 0 || distance[1] != 0)
            this.recyclerView.smoothScrollBy(distance[0], distance[1]);
    }

    boolean fakeDragBy(float offsetPixels) {
        if (!this.scrollEventAdapter.isFakeDragging())
            return false;
        // Finger movement and content scroll run in opposite directions, hence the subtraction.
        // Rounding the running total, not each step, keeps error from piling up: two calls of 10.4
        // give offsets -10.4 and -20.8, deltas -10 and -11, so 21 pixels in all rather than 20.
        float offset = this.dragOffset - offsetPixels;
        this.dragOffset = offset;
        int delta = Math.round(offset - this.scrolledPixels);
        this.scrolledPixels += delta;
        long time = SystemClock.uptimeMillis();
        boolean isHorizontal = this.viewPager.getOrientation() == ViewPager2.ORIENTATION_HORIZONTAL;
        int dx = isHorizontal ? delta : 0;
        int dy = isHorizontal ? 0 : delta;
        // The event follows dragOffset, which already has the scroll's sign, so endFakeDrag passes
        // the measured velocity to fling unnegated.
        float x = isHorizontal ? this.dragOffset : 0.0F;
        float y = isHorizontal ? 0.0F : this.dragOffset;
        this.recyclerView.scrollBy(dx, dy);
        sendFakeMotionEvent(time, MotionEvent.ACTION_MOVE, x, y);
        return true;
    }

    boolean isFakeDragging() {
        return this.scrollEventAdapter.isFakeDragging();
    }
}
