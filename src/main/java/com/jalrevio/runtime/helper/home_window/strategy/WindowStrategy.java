package com.jalrevio.runtime.helper.home_window.strategy;

import android.view.View;

import com.jalrevio.runtime.helper.home_window.WindowUtils;

/** Adds the view to the window manager as an overlay window at the bottom of the screen. */
public class WindowStrategy implements IPopupStrategy {

    @Override
    public void addContainer(View view, int duration) {
        WindowUtils.showPopupWindow(view, duration);
    }

    @Override
    public void dismiss() {
        WindowUtils.hidePopupWindow();
    }
}
