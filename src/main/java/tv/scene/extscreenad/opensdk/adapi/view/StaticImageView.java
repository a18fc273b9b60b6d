/*
 * Adds no behaviour to ImageView; the carousel creates one for still items and sets its bitmap.
 */
package tv.scene.extscreenad.opensdk.adapi.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows a still ad image.
 */
public class StaticImageView extends ImageView {

    public StaticImageView(Context context) {
        super(context);
    }
}
