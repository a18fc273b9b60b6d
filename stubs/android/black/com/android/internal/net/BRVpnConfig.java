/*
 * Stand-in for the BlackBox engine's generated reflection wrapper of the hidden
 * com.android.internal.net.VpnConfig (the engine and its generator are not rebuilt).
 */
package black.com.android.internal.net;

public final class BRVpnConfig {

    public static VpnConfigContext get(Object vpnConfig) {
        return new VpnConfigContext(vpnConfig);
    }
}
