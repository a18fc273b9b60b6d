/*
 * Inflates sf_layout with no parent and holds its RelativeLayout root, plus the inner container,
 * the loading view and the tip text, each found once by id.
 */
package com.jalrevio.runtime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalrevio.runtime.views.loading.LoadingView;

import net.yc.zhushou.R;

/** View binding of res/layout/sf_layout.xml, written as view binding would generate it. */
public final class SfLayoutBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout container;

    @NonNull
    public final LoadingView loadingView;

    @NonNull
    public final TextView tipText;

    private SfLayoutBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout container,
            @NonNull LoadingView loadingView, @NonNull TextView tipText) {
        this.rootView = rootView;
        this.container = container;
        this.loadingView = loadingView;
        this.tipText = tipText;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SfLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.sf_layout, null, false);
        // The lookups search the whole tree under root. The root cast and the three ids must match
        // the layout, or the cast throws or a field is null.
        return new SfLayoutBinding((RelativeLayout) root, root.findViewById(R.id.container),
                root.findViewById(R.id.loading_view), root.findViewById(R.id.tip_text));
    }
}
