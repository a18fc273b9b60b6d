/*
 * Base click listener that gates each click. handleClick runs only when AdSwitch is enabled and
 * the clicked view is VISIBLE; otherwise the click is ignored apart from a log line. The nested
 * ClickCallback lets subclasses notify outside code.
 */
package tv.scene.extscreenad.opensdk.adapi.click;

import android.view.View;

import tv.scene.extscreenad.opensdk.adapi.toggle.AdSwitch;
import tv.scene.extscreenad.opensdk.image.AdLog;

public abstract class AdClickHandler implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        AdLog.debug( "view on click ");
        boolean enabled = AdSwitch.isEnabled();
        // Views that are INVISIBLE or GONE are ignored even when the switch is on.
        boolean openClick = enabled && view.getVisibility() == View.VISIBLE;
        if (openClick) {
            AdLog.debug("the view is valid will onclick");
            handleClick(view);
        }
    }
    /**
     * Subclasses put the click action here. It is reached only after the gate in onClick passes.
     */
    public abstract void handleClick(View view);

    public interface ClickCallback {
        void onClick(View view);
    }
}
