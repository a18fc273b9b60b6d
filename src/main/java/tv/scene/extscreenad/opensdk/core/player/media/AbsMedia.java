package tv.scene.extscreenad.opensdk.core.player.media;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A player view for video ads. The SDK's is MediaPlayerView; a caller may hand in its own
 * through AdSlot.setMedia.
 */
public abstract class AbsMedia extends FrameLayout {
    protected IApplyMedia applyMedia;
    /**
     * Seconds that a video may take to start before onTimeOut; 0 waits for ever.
     */
    protected int timeOutSeconds;

    public AbsMedia(Context context) {
        super(context);
    }

    public void apply(IApplyMedia applyMedia) {
        this.applyMedia = applyMedia;
    }

    public void setTimeOut(int seconds) {
        this.timeOutSeconds = seconds;
    }

    public abstract void setVolume(float left, float right);

    /**
     * The play position, in milliseconds.
     */
    public abstract int getCurrentPosition();

    public abstract void playStart(String url);

    public abstract void pausePlay();

    public abstract void resumePlay();

    public abstract void release();
}
