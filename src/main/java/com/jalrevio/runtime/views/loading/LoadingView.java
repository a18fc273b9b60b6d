/*
 * An ImageView whose drawable is set to a new a_2 built with this view when it finishes inflating
 * from XML; a view constructed in code gets no drawable here.
 */
package com.jalrevio.runtime.views.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import eskit.sdk.support.component.loading.a_2;

public class LoadingView extends ImageView {

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setImageDrawable(new a_2(this));
    }
}
