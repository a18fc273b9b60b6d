package tv.scene.extscreenad.opensdk.core.player.media;

/**
 * What a video ad hears of its player.
 */
public interface IApplyMedia {
    void onPlayComplete();

    void onPlayError(int what, int extra);

    void onStartPlay();

    void onTimeOut();
}
