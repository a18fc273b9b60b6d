package com.jalrevio.runtime.helper.install;

/**
 * An installed package and its size in bytes, filled by {@link AppUtil#getPackageSize}.
 */
public class InstalledAppInfo {

    private String packageName;
    private long packageSize;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(long packageSize) {
        this.packageSize = packageSize;
    }
}
