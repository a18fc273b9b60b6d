/*
 * Inflates the apk_extractor layout with no parent and holds its FrameLayout root and the TV
 * recycler view found by id, so callers skip findViewById.
 */
package com.jalrevio.runtime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.owen.tvrecyclerview.widget.TvRecyclerView;

import net.yc.zhushou.R;

/** View binding of res/layout/apk_extractor.xml, written as view binding would generate it. */
public final class ApkExtractorBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TvRecyclerView recyclerView;

    private ApkExtractorBinding(@NonNull FrameLayout rootView, @NonNull TvRecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ApkExtractorBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.apk_extractor, null, false);
        // The cast needs a FrameLayout root, and recycler_view must be in the layout, or the field
        // is null.
        return new ApkExtractorBinding((FrameLayout) root, root.findViewById(R.id.recycler_view));
    }
}
