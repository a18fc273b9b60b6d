package com.jalrevio.support.viewpager2.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * What FakeDragHelper asks of the served ViewPager2's ScrollEventAdapter, which the library keeps
 * package-private: follows the scroll state of the pager's RecyclerView and whether a fake drag
 * is under way.
 */
final class ScrollEventAdapter extends RecyclerView.OnScrollListener {
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private boolean fakeDragging;

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        this.scrollState = newState;
    }

    boolean isIdle() {
        return !this.fakeDragging && this.scrollState == RecyclerView.SCROLL_STATE_IDLE;
    }

    boolean isDragging() {
        return !this.fakeDragging && this.scrollState == RecyclerView.SCROLL_STATE_DRAGGING;
    }

    boolean isFakeDragging() {
        return this.fakeDragging;
    }

    void notifyBeginFakeDrag() {
        this.fakeDragging = true;
    }

    void notifyEndFakeDrag() {
        this.fakeDragging = false;
    }
}
