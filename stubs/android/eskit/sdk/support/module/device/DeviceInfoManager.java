/*
 * Stand-in for the eskit host's DeviceInfoManager: holds the DeviceInfo read at init; null before
 * init.
 */
package eskit.sdk.support.module.device;

import android.content.Context;

public class DeviceInfoManager {

    private static final DeviceInfoManager INSTANCE = new DeviceInfoManager();

    private volatile DeviceInfo deviceInfo;

    public static DeviceInfoManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        deviceInfo = new DeviceInfo(context.getApplicationContext());
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
