/*
 * Plain bean for one storage volume: a display name, a mount path and a file-system type.
 * FileStorageUtil may leave the path or type null when a lookup fails.
 */
package com.jalrevio.runtime.helper.usb;

public class StorageDevice {
    /**
     * 设备名称
     */
    private  String deviceName;
    /**
     * 设备路径
     */
    private  String path;
    /**
     * 文件系统类型
     */
    private  String fsType;

    public String getDeviceName() {
        return deviceName;
    }

    public String getFsType() {
        return fsType;
    }

    public String getPath() {
        return path;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setFsType(String fsType) {
        this.fsType = fsType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "StorageDevice{" +
                "deviceName='" + deviceName + '\'' +
                ", path='" + path + '\'' +
                ", fsType='" + fsType + '\'' +
                '}';
    }
}
