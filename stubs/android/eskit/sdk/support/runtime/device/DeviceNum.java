/*
 * Stand-in for the eskit host's DeviceNum: the number the host knows the device by, here its
 * device id.
 */
package eskit.sdk.support.runtime.device;

import eskit.sdk.core.internal.EsRuntime;
import eskit.sdk.support.module.device.DeviceInfoManager;

public class DeviceNum {

    private static final DeviceNum INSTANCE = new DeviceNum();

    public static DeviceNum getInstance() {
        return INSTANCE;
    }

    public String getDeviceNum() {
        DeviceInfoManager manager = DeviceInfoManager.getInstance();
        if (manager.getDeviceInfo() == null) {
            manager.init(EsRuntime.get().getContext());
        }
        return manager.getDeviceInfo().getDeviceId();
    }
}
