package tv.scene.extscreenad.opensdk.adapi;

public class SdkDefaults {
    /**
     * Connect, read and write timeout of the SDK's requests, in seconds.
     */
    public static int defaultTimeout = 10;
}
