/*
 * Serves as the RelativeLayout base for ad layouts, holding the context, a preparing flag, a flag
 * view and a style value for subclasses. Its helpers build a countdown TextView styled from the
 * AdSlot, write default margins into the slot, and report whether an ad extension carries a
 * landing page.
 */
package tv.scene.extscreenad.opensdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.scene.extscreenad.net.bean.AdExt;
import tv.scene.extscreenad.opensdk.AdSlot;

public class BaseAdLayout extends RelativeLayout{

    protected Context context;
    protected boolean showPreparing;
    public AdFlagView flagView;

    /**
     * Defaults to 1 for every layout created.
     */
    protected int style = 1;
    public BaseAdLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * flagView must be set before this is called.
     */
    public void applySize(float wScale, float hScale) {
        flagView.setScale(wScale, hScale);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    protected TextView createCountDownText(Context context, AdSlot adSlot) {
        TextView textView = new TextView(context);
        // A slot value of 0 counts as unset and falls back to a default: 20sp text size, white
        // text and a fixed background color. The padding is in raw pixels, not dp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, adSlot.getCountDownTextSize() == 0 ? 20 : adSlot.getCountDownTextSize());
        textView.setTextColor(adSlot.getCountDownTextColor() != 0 ? adSlot.getCountDownTextColor() : Color.WHITE);
        textView.setBackgroundColor(adSlot.getCountDownTextBackGroundColor() != 0 ? adSlot.getCountDownTextBackGroundColor() : 0x80413633);
        textView.setPadding(15, 5, 15, 5);
        // The text is set only when showPreparing is true; otherwise the view starts empty.
        if (showPreparing){
            textView.setText("广告 | 视频准备中...");
        }
        return textView;
    }

    protected int getDefaultTextSize(){
        // This is separate from the 20sp fallback in createCountDownText.
        return 30;
    }


    protected ViewGroup.LayoutParams buildLayoutParams(AdSlot aSlot, Context context) {

        // Ten dp in pixels, e.g. 20 px at density 2.0. It is written back into the slot for any
        // margin still at 0, so the slot itself is changed.
        int defaultMargins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        if (aSlot.getTopOrBottomMargin() == 0)
            aSlot.setTopOrBottomMargin(defaultMargins);

        if (aSlot.getLeftOrRightMargin() == 0)
            aSlot.setLeftOrRightMargin(defaultMargins);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (aSlot.getRules()<0||aSlot.getRules()>3){
            aSlot.setRules(0);
        }

        return params;
    }
    protected boolean hasLandingPage(AdExt ext) {
        if (ext == null)
            return false;
        if (ext.getDp() == null) {
            return false;
        }
        // Any ldp_type above 0 counts as a landing page.
        int ldpType = ext.getDp().getLdp_type();
        return ldpType > 0;
    }

}
