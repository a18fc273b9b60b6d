package tv.scene.extscreenad.opensdk.image;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import tv.scene.extscreenad.opensdk.check.DeviceEnvChecker;

/**
 * Screen, network and identity facts of the device. Ad sizes are given for a 1920x1080 design
 * screen and scaled by the real one.
 */
public class DeviceInfo {
    public static int designWidth = 1920;
    public static int designHeight = 1080;

    public static float getWidthScale(Context context) {
        return getScreenWidth(context) / (float) designWidth;
    }

    public static float getHeightScale(Context context) {
        return getScreenHeight(context) / (float) designHeight;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The first address of an interface that is up and not loopback, of the family asked for;
     * "" when there is none.
     */
    public static String getIpAddress(boolean ipv4) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (ipv4 ? address instanceof Inet4Address : address instanceof Inet6Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            AdLog.d("getIpAddress e:" + e);
        }
        return "";
    }

    /**
     * The connection type of the request: 1 ethernet, 2 wifi, 3 mobile, 0 unknown or offline.
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return 0;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                    return 1;
                case ConnectivityManager.TYPE_WIFI:
                    return 2;
                case ConnectivityManager.TYPE_MOBILE:
                    return 3;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isEmulator(Context context) {
        return DeviceEnvChecker.isEmulator(new JSONObject());
    }

    /**
     * The device's Android id, "" when it has none.
     */
    public static String getDistinctId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAppVersion(Context context) {
        return AppInfo.getVersionName(context);
    }
}
