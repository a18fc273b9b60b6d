/*
 * Process-wide singleton, held in Holder, that shows one popup through a chosen IPopupStrategy.
 * pop creates AlertStrategy for type 1 or WindowStrategy for type 2 and hands it the view and
 * duration. dismiss tears the strategy down and clears both markers so the next pop can run.
 */
package com.jalrevio.runtime.helper.home_window;

import android.view.View;

import com.jalrevio.runtime.helper.home_window.strategy.AlertStrategy;
import com.jalrevio.runtime.helper.home_window.strategy.IPopupStrategy;
import com.jalrevio.runtime.helper.home_window.strategy.WindowStrategy;

public class HomePopManager {

    private IPopupStrategy iStrategy;
    private volatile boolean isShown = false;

    public static class Holder {
        public static final HomePopManager manager = new HomePopManager();
    }

    private HomePopManager() {
        //do nothing
    }


    public void dismiss() {
        if (null != iStrategy) {
            iStrategy.dismiss();
            iStrategy = null;
        }
        isShown = false;
    }

    public boolean isShown() {
        // Counts as shown if either a strategy exists or the flag is set.
        return (null != iStrategy || isShown);
    }

    //创建策略，创建popupwindow
    public synchronized void pop(View view, int type, int duration) {
        // A pop while a popup is still showing is ignored.
        if (null == iStrategy && !isShown) {
            switch (type) {
                case 1:
                    iStrategy = new AlertStrategy();
                    break;
                case 2:
                    iStrategy = new WindowStrategy();
                    break;
                default:
                    break;
            }
            iStrategy.addContainer(view, duration);
            isShown = true;
        }
    }


}
