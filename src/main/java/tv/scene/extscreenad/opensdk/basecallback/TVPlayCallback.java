package tv.scene.extscreenad.opensdk.basecallback;

/**
 * The caller's player, asked where it is for point ads.
 */
public interface TVPlayCallback {
    /**
     * The play position, in milliseconds.
     */
    int getPlayTime();
}
