/*
 * Stand-in for owen's TvRecyclerView (com.owen:tv-recyclerview, which no registry serves): a
 * RecyclerView for a TV remote. Its items take focus; the item that takes it is the selected one
 * (onItemPreSelected for the item that had it, then onItemSelected), and a click on an item (OK on
 * the remote, or a touch) calls onItemClick.
 */
package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class TvRecyclerView extends RecyclerView {

    public interface OnItemListener {
        void onItemPreSelected(TvRecyclerView parent, View itemView, int position);

        void onItemSelected(TvRecyclerView parent, View itemView, int position);

        void onItemClick(TvRecyclerView parent, View itemView, int position);
    }

    private OnItemListener onItemListener;
    private View selectedView;
    private int selectedPosition = NO_POSITION;

    public TvRecyclerView(Context context) {
        super(context);
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemListener(OnItemListener listener) {
        onItemListener = listener;
    }

    /** The adapter position of the selected item, NO_POSITION before any. */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Scrolls smoothly to an item and selects it. */
    public void setSelectionWithSmooth(final int position) {
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.itemView.requestFocus();
            return;
        }
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    removeOnScrollListener(this);
                    ViewHolder target = findViewHolderForAdapterPosition(position);
                    if (target != null) target.itemView.requestFocus();
                }
            }
        });
        smoothScrollToPosition(position);
    }

    @Override
    public void onChildAttachedToWindow(@NonNull View child) {
        super.onChildAttachedToWindow(child);
        child.setFocusable(true);
        child.setOnClickListener(view -> {
            int position = getChildAdapterPosition(view);
            if (onItemListener != null && position != NO_POSITION) {
                onItemListener.onItemClick(this, view, position);
            }
        });
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (child == selectedView) {
            return;
        }
        View previous = selectedView;
        selectedView = child;
        selectedPosition = getChildAdapterPosition(child);
        if (onItemListener != null) {
            if (previous != null) {
                onItemListener.onItemPreSelected(this, previous, getChildAdapterPosition(previous));
            }
            onItemListener.onItemSelected(this, child, selectedPosition);
        }
    }
}
