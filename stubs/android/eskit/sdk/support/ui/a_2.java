/*
 * Stand-in for the eskit host's size helper: a(context, size) turns a size laid out for a screen
 * 1920 px wide into px on this screen.
 */
package eskit.sdk.support.ui;

import android.content.Context;

public class a_2 {

    private static final float DESIGN_WIDTH = 1920f;

    public static int a(Context context, float size) {
        return Math.round(size * context.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH);
    }
}
