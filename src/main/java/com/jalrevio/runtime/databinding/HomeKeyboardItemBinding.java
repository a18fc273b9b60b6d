/*
 * Inflates the home keyboard item layout with no parent and keeps its LinearLayout root, the only
 * view this binding holds.
 */
package com.jalrevio.runtime.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import net.yc.zhushou.R;

/** View binding of res/layout/home_keyboard_item.xml, written as view binding would generate it. */
public final class HomeKeyboardItemBinding {

    @NonNull
    private final LinearLayout rootView;

    private HomeKeyboardItemBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HomeKeyboardItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent given, the root's XML layout params are not applied until a container
        // adds it.
        return new HomeKeyboardItemBinding((LinearLayout) inflater.inflate(R.layout.home_keyboard_item, null, false));
    }
}
