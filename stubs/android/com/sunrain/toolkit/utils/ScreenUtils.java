/* Stand-in for the host toolkit's ScreenUtils: the app's screen height in px. */
package com.sunrain.toolkit.utils;

public final class ScreenUtils {

    public static int getAppScreenHeight() {
        return Utils.getApp().getResources().getDisplayMetrics().heightPixels;
    }
}
