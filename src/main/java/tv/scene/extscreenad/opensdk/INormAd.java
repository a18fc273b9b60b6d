package tv.scene.extscreenad.opensdk;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A loaded ad, as the SDK hands it to its caller to play.
 */
public interface INormAd {
    void clickView();

    void dispatchKeyEvent(KeyEvent event);

    View getAdView();

    int getInteractionType();

    int getCanExitTime();

    int getDuration();

    int getMediaHeight();

    int getMediaWidth();

    boolean hasClick();

    void onSizeChanged(float wScale, float hScale);

    void pauseAdPlay();

    void resumeAdPlay();

    void release();

    void startPlay(ViewGroup container);
}
