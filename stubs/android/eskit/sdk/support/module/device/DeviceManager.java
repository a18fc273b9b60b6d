/* Stand-in for the eskit host's DeviceManager: the same device information as DeviceInfoManager. */
package eskit.sdk.support.module.device;

public class DeviceManager {

    public static DeviceInfoManager getInstance() {
        return DeviceInfoManager.getInstance();
    }
}
