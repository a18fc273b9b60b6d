/*
 * Produces MAC strings for eth0 and wlan0 as uppercase hex without separators, and persists them
 * in PrefsStore. Each getter tries a live source first (NetworkInterface, or WifiManager below API
 * 23 for Wi-Fi), then the sysfs address file, then a value cached by an earlier successful read,
 * then a cached random address, and finally generates and caches a new random one. Ethernet uses
 * the keys macKey and randomMacKey, while Wi-Fi uses wifiMacKey and randomWifiMacKey, so the two
 * never share a cached value. A stored random value keeps being returned until a real address is
 * read.
 */
package app.storage;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class MacAddressHelper {
    /**
     * 获取以太网 eth0 的 MAC 地址
     * 依次从网络接口、/sys/class/net/eth0/address、缓存中获取，
     * 都没有时生成随机地址并缓存
     */
    public static String getEthMacAddress(Context context) {
        PrefsStore prefsStore = PrefsStore.getInstance(context);
        String macAddress = "";

        try {
            // 获取所有网络接口
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            List<NetworkInterface> interfaceList = Collections.list(networkInterfaces);

            for (NetworkInterface networkInterface : interfaceList) {
                if (networkInterface.getName().equalsIgnoreCase("eth0")) {
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    // An eth0 with no hardware address ends the scan, leaving the result empty so
                    // the sysfs file is tried next.
                    if (hardwareAddress == null) {
                        break;
                    }
                    StringBuilder buf = new StringBuilder();
                    for (int i = 0; i < hardwareAddress.length; i++) {
                        // For a negative byte, Formatter adds 256 before printing, so (byte)0xAB
                        // gives "AB:"; six bytes give "00:1A:2B:3C:4D:5E:" before the trailing
                        // colon is removed.
                        buf.append(String.format("%02X:", hardwareAddress[i]));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    macAddress = buf.toString();
                }
            }
        } catch (Exception ex) {
            // 忽略异常
        }

        if (!TextUtils.isEmpty(macAddress)) {
            // Strips separators, so "00:1A:2B:3C:4D:5E" becomes "001A2B3C4D5E", the same form the
            // other sources produce.
            macAddress = macAddress.replace(":", "");
            macAddress = macAddress.toUpperCase();
            // Caching a real read lets later calls return it when neither the interface nor the
            // file is readable.
            prefsStore.putString("macKey", macAddress);
            return macAddress;
        }

        String filePath = "/sys/class/net/eth0/address";
        // readFileContent returns "" when the file is missing or unreadable, which falls through
        // to the caches.
        macAddress = readFileContent(filePath);
        if (!TextUtils.isEmpty(macAddress)) {
            macAddress = macAddress.replace(":", "");
            macAddress = macAddress.toUpperCase();
        }

        if (!TextUtils.isEmpty(macAddress)) {
            prefsStore.putString("macKey", macAddress);
            return macAddress;
        }



        // 6.1 判断缓存（macKey）
        String macKeyCache = prefsStore.getString("macKey", "");
        if (!TextUtils.isEmpty(macKeyCache)) {
            return macKeyCache;
        }

        // 6.2 如果没有缓存，判断 randomMacKey
        String randomCache = prefsStore.getString("randomMacKey", "");
        if (!TextUtils.isEmpty(randomCache)) {
            return randomCache;
        }

        // 6.3 生成新的随机 MAC
        String randomMac = generateRandomMac();
        // The generator always yields 17 characters, so this stores a 12-character value such as
        // "A1B2C3D4E5F6" under randomMacKey.
        if (!TextUtils.isEmpty(randomMac)) {
            randomMac = randomMac.replace(":", "");
            randomMac = randomMac.toUpperCase();
            // 缓存到 randomMacKey
            prefsStore.putString("randomMacKey", randomMac);
        }
        return randomMac;
    }

    /**
     * 获取 Wi-Fi wlan0 的 MAC 地址
     * 依次从网络接口（6.0 以下用 WifiManager）、/sys/class/net/wlan0/address、缓存中获取，
     * 都没有时生成随机地址并缓存
     */
    public static String getWifiMacAddress(Context context) {
        PrefsStore prefsStore = PrefsStore.getInstance(context);
        String macAddress = "";
        // 1) 读取 MacAddress (以冒号分隔，首先去掉冒号，在大写)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {

                // 遍历所有网络接口
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                List<NetworkInterface> interfaceList = Collections.list(networkInterfaces);
                for (NetworkInterface networkInterface : interfaceList) {
                    if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = networkInterface.getHardwareAddress();
                        if (macBytes != null) {
                            StringBuilder buf = new StringBuilder();
                            for (byte b : macBytes) {
                                // Lowercase hex here is uppercased at the common step below, so
                                // both sources end in the same form.
                                buf.append(String.format("%02x:", b));
                            }
                            if (buf.length() > 0) {
                                buf.deleteCharAt(buf.length() - 1);
                            }
                            macAddress = buf.toString();
                            // Stops at the first wlan0 that reports an address.
                            break;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }else{
            try {
                // Android 6.0 以下通过 WifiManager 获取
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    WifiInfo info = wm.getConnectionInfo();
                    if (null != info) {
                        // May be null or empty, and both cases fall through to the sysfs file.
                        macAddress = info.getMacAddress();
                    }
                }
            } catch (Throwable e) {

            }
        }

        if (!TextUtils.isEmpty(macAddress)) {
            macAddress = macAddress.replace(":", "");
            macAddress = macAddress.toUpperCase();
            // Stored under the Wi-Fi key, separate from the Ethernet cache.
            prefsStore.putString("wifiMacKey", macAddress);
            return macAddress;
        }

        // 2) 尝试读取文件系统 /sys/class/net/wlan0/address
        String filePath = "/sys/class/net/wlan0/address";
        String address = readFileContent(filePath);
        if (!TextUtils.isEmpty(address)){
            address = address.replace(":", "");
            address = address.toUpperCase();
        }
        if (!TextUtils.isEmpty(address)) {
            prefsStore.putString("wifiMacKey", address);
            return address;
        }

        // 3) 判断缓存 wifiMacKey
        String wifiMacCache = prefsStore.getString("wifiMacKey", "");
        if (!TextUtils.isEmpty(wifiMacCache)) {
            return wifiMacCache;
        }

        // 4) 如果 wifiMacKey 也为空，则判断 randomWifiMacKey
        String randomCache = prefsStore.getString("randomWifiMacKey", "");
        if (!TextUtils.isEmpty(randomCache)) {
            return randomCache;
        }

        // 5) 生成随机 Mac，去掉冒号并大写，缓存至 randomWifiMacKey
        String randomMac = generateRandomMac();
        if (!TextUtils.isEmpty(randomMac)) {
            randomMac = randomMac.replace(":", "");
            randomMac = randomMac.toUpperCase();
            prefsStore.putString("randomWifiMacKey", randomMac);
        }
        return randomMac;
    }



    /**
     * 生成随机的MAC地址
     * 格式：XX:XX:XX:XX:XX:XX，XX为随机的两位十六进制数
     */
    public static String generateRandomMac() {
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // 生成随机的两位十六进制数
            mac.append(String.format("%02X", (int) (Math.random() * 256)));
            // Colons go only between pairs, so the result has five and is 17 characters long.
            if (i < 5) {
                mac.append(":");
            }
        }
        return mac.toString().toUpperCase(Locale.getDefault());
    }

    // 读取文件内容
    public static String readFileContent(String str) {
        // Returns "" for a missing file or any read error.
        String line = "";
        try {
            File file = new File(str);
            if (file.exists()) {
                try (BufferedReader b = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
                    StringBuffer sb = new StringBuffer("");
                    while ((line = b.readLine()) != null) {
                        // Lines are joined without separators, so a file holding
                        // "aa:bb:cc:dd:ee:ff" followed by a newline yields the address with no
                        // newline.
                        sb.append(line);
                    }
                    return sb.toString();
                }
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }


}
