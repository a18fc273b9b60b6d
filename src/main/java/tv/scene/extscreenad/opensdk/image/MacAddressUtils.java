/*
 * Reads a hardware address by interface name: getMac uses eth0 and getWifiMac wlan0, and neither
 * uses its context. The bytes are joined as colon-separated lower-case hex pairs, so six bytes
 * give a 17-character text; a missing interface, a missing address or any exception gives "".
 */
package tv.scene.extscreenad.opensdk.image;

import android.content.Context;

import java.net.NetworkInterface;

/**
 * The device's MAC addresses, read from its network interfaces; "" when the interface is absent.
 */
public class MacAddressUtils {

    public static String getMac(Context context) {
        return read("eth0");
    }

    public static String getWifiMac(Context context) {
        return read("wlan0");
    }

    private static String read(String name) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(name);
            byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                // A colon goes before every byte but the first, because sb is empty only then.
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
