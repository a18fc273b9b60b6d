/* Stand-in for the eskit host's DensityUtil: dp to px by the display's density. */
package eskit.sdk.support.chart.chart.utils;

import android.content.Context;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
