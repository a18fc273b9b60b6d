/*
 * Inflates the item_app layout with no parent and wraps its LinearLayout root, the only view it
 * binds.
 */
package com.jalrevio.runtime.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import net.yc.zhushou.R;

/** View binding of res/layout/item_app.xml, written as view binding would generate it. */
public final class ItemAppBinding {

    @NonNull
    private final LinearLayout rootView;

    private ItemAppBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAppBinding inflate(@NonNull LayoutInflater inflater) {
        // The cast assumes a LinearLayout root, and the root's XML layout params are dropped
        // because no parent is given.
        return new ItemAppBinding((LinearLayout) inflater.inflate(R.layout.item_app, null, false));
    }
}
