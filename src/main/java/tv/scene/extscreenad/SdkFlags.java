package tv.scene.extscreenad;

/**
 * Build-wide switches of the SDK.
 */
public class SdkFlags {
    /**
     * Request and response bodies go through AdEncryptor on the wire.
     */
    public static boolean ENCRYPT_ENABLED = true;
}
