/*
 * Inflates the home keyboard view layout and holds its RelativeLayout root, the tip view, the TV
 * recycler view and the close-time text, each found once by id. The caller decides whether the
 * root joins the given parent.
 */
package com.jalrevio.runtime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.owen.tvrecyclerview.widget.TvRecyclerView;

import net.yc.zhushou.R;

/** View binding of res/layout/home_keyboard_view.xml, written as view binding would generate it. */
public final class HomeKeyboardViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final View tipView;

    @NonNull
    public final TvRecyclerView recyclerView;

    @NonNull
    public final TextView tvCloseTime;

    private HomeKeyboardViewBinding(@NonNull RelativeLayout rootView, @NonNull View tipView,
                                    @NonNull TvRecyclerView recyclerView, @NonNull TextView tvCloseTime) {
        this.rootView = rootView;
        this.tipView = tipView;
        this.recyclerView = recyclerView;
        this.tvCloseTime = tvCloseTime;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HomeKeyboardViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // Inflating against parent gives the root layout params for it, but attaching is left to
        // the check below.
        View root = inflater.inflate(R.layout.home_keyboard_view, parent, false);
        // Passing true needs a non-null parent, or addView throws a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return new HomeKeyboardViewBinding((RelativeLayout) root, root.findViewById(R.id.tip_view),
                root.findViewById(R.id.recycler_view), root.findViewById(R.id.tv_close_time));
    }
}
