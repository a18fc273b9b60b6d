/*
 * Stand-in for the BlackBox engine's VPN service that guest apps' VPN configs are pointed at (the
 * engine is not rebuilt); declared in the manifest.
 */
package top.drararen.blackbox.proxy;

import android.net.VpnService;

public class ProxyVpnService extends VpnService {
}
