/* Stand-in for the eskit host's screen size helper: c() the width, b() the height, in px. */
package eskit.sdk.support.chart.chart.utils;

import android.content.Context;

public class a_2 {

    public static int c(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int b(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
