/* Stand-in for the eskit host's DisplayUtils: the same dp to px as DensityUtil. */
package eskit.sdk.support.chart.chart.utils;

import android.content.Context;

public class DisplayUtils {

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }
}
