/*
 * An image cover that b removes from its parent after a 1300 ms delay, unless c has set the hidden
 * flag by then; e clears the flag and schedules removal again.
 */
package com.jalrevio.runtime.views.cover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import eskit.sdk.support.EsException;
import eskit.sdk.support.cover.a_2;

import java.io.Serializable;

public class MyCustomCoverView extends ImageView implements a_2 {

    /**
     * Checked when the delayed removal fires, not when b is called.
     */
    private boolean hidden = false;

    public MyCustomCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void a(Serializable data) {

    }

    @Override
    public void b() {
        postDelayed(this::removeSelf, 1300);
    }

    @Override
    public void c(String data) {
        hidden = true;
    }

    @Override
    public void d(EsException data) {

    }

    @Override
    public void e() {
        hidden = false;
        b();
    }

    private void removeSelf() {
        if (hidden) return;
        // Each step is caught separately, so a failure while clearing images still lets removal
        // run; a null parent is caught as well.
        try {
            setBackground(null);
            setImageBitmap(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((ViewGroup) getParent()).removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
