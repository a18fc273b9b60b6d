/*
 * Mutable holder for an installed app's display data: its name, package and version, and its icon
 * both as a Drawable and as raw bytes.
 */
package tv.huan.plugin.loader.entity;

import android.graphics.drawable.Drawable;

/**
 * 虚拟环境中已安装应用的信息
 */
public class VPackageInfo {

    private String appName;

    private String packageName;

    private Drawable icon;

    /**
     * The icon as raw image bytes, next to the Drawable. The two are set separately, and nothing
     * keeps them in step.
     */
    private byte[] iconByte;

    private String versionName;

    /**
     * Stays 0 until setVersionCode is called; the setter accepts any int.
     */
    private int versionCode;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public byte[] getIconByte() {
        return iconByte;
    }

    public void setIconByte(byte[] iconByte) {
        this.iconByte = iconByte;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
