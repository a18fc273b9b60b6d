package com.jalrevio.runtime.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import net.yc.zhushou.R;

/**
 * View binding of res/layout/virtual_app_item.xml (an alias of item_app.xml), written as view
 * binding would generate it.
 */
public final class VirtualAppItemBinding {

    @NonNull
    private final LinearLayout rootView;

    private VirtualAppItemBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VirtualAppItemBinding inflate(@NonNull LayoutInflater inflater) {
        return new VirtualAppItemBinding((LinearLayout) inflater.inflate(R.layout.virtual_app_item, null, false));
    }
}
