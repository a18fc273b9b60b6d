/* Stand-in for the eskit host's DeviceModel: the device's model name (Build.MODEL). */
package eskit.sdk.support.runtime.device;

import android.os.Build;

public class DeviceModel {

    private static final DeviceModel INSTANCE = new DeviceModel();

    public static DeviceModel getInstance() {
        return INSTANCE;
    }

    public String getModel() {
        return Build.MODEL;
    }
}
