/*
 * Stand-in for the eskit host's DeviceInfo: the device id (Settings.Secure.ANDROID_ID) and the
 * Wi-Fi (wlan0) and Ethernet (eth0) MAC addresses, read from the device; "" where the device has
 * none.
 */
package eskit.sdk.support.module.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;

public class DeviceInfo {

    private final String deviceId;
    private final String wifiMac;
    private final String ethMac;

    @SuppressLint("HardwareIds")
    DeviceInfo(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = id == null ? "" : id;
        wifiMac = readMac("wlan0");
        ethMac = readMac("eth0");
    }

    private static String readMac(String name) {
        try {
            NetworkInterface ni = NetworkInterface.getByName(name);
            byte[] address = ni == null ? null : ni.getHardwareAddress();
            if (address != null && address.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    if (sb.length() > 0) sb.append(':');
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/" + name + "/address"))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public String getEthMac() {
        return ethMac;
    }
}
