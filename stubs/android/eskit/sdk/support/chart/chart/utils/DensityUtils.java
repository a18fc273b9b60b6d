/* Stand-in for the eskit host's DensityUtils: the same dp to px as DensityUtil. */
package eskit.sdk.support.chart.chart.utils;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }
}
