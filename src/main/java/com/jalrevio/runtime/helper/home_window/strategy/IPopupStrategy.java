package com.jalrevio.runtime.helper.home_window.strategy;

import android.view.View;

/** How HomePopManager shows a popup view, and takes it down again. */
public interface IPopupStrategy {

    void addContainer(View view, int duration);

    void dismiss();
}
