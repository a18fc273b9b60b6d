/*
 * Stand-in for the eskit host's JsView: the View that the host creates for one slot of a loaded
 * ES app, to be placed in the embedding app's own layout. The host hands it keys (see
 * JsViewManager.dispatchKeyEvent) once it is set to need focus; it takes no window focus of its
 * own, so a key reaches it through the host only.
 */
package eskit.sdk.core.jsview;

import android.content.Context;
import android.view.View;

public class JsView extends View {

    private final String appPackage;
    private final String slotId;
    private boolean needFocus;

    JsView(Context context, String appPackage, String slotId) {
        super(context);
        this.appPackage = appPackage;
        this.slotId = slotId;
    }

    public void setNeedFocus(boolean needFocus) {
        this.needFocus = needFocus;
    }

    boolean isNeedFocus() {
        return needFocus;
    }

    @Override
    public String toString() {
        return "JsView[" + appPackage + "/" + slotId + "]";
    }
}
