package com.jalrevio.runtime.helper.home_window.strategy;

import android.view.View;

import com.jalrevio.runtime.helper.home_window.HomePopDialog;
import com.jalrevio.runtime.helper.home_window.HomeUtils;

/** Shows the view at the bottom of a full-screen HomePopDialog over whatever is showing. */
public class AlertStrategy implements IPopupStrategy {

    private HomePopDialog dialog;

    @Override
    public void addContainer(View view, int duration) {
        dialog = new HomePopDialog(view.getContext(), HomeUtils.NONE, duration);
        // the dialog makes its container in onCreate, which show runs: a view added before is dropped
        dialog.show();
        dialog.addView(view);
    }

    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
