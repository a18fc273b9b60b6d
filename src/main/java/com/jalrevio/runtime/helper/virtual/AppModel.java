/*
 * A serializable description of one app: package name, version name and code, display name, a
 * numeric type, an icon string and a pin time. Only package name and type take part in equality
 * and hashing, so two models for the same package and type count as the same app even when their
 * versions differ. The constructors never set topTime, so it stays 0 until setTopTime is called.
 */
package com.jalrevio.runtime.helper.virtual;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class AppModel implements Serializable  {

    /**
     * 应用包名
     */
    private String packageName;
    /**
     * 应用版本名
     */
    private String versionName;
    /**
     * apk版本号
     */
    private int versionCode;
    /**
     * 应用名
     */
    private String appName;
    /**
     * 应用类型
     */
    private int type;
    /**
     * apk 图标
     */
    private String apkIcon;
    /**
     *  置顶时间
     */
    private long topTime;

    /**
     * Keeping this value fixed lets instances serialized earlier still deserialize after
     * compatible changes to the class.
     */
    private static final long serialVersionUID = -1952937298505437555L;

    /**
     * apkIcon stays null and topTime stays 0 with this constructor.
     */
    public AppModel(String packageName, String versionName, int versionCode, String appName, int type) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.appName = appName;
        this.type = type;
    }

    public AppModel(String packageName, String versionName, int versionCode, String appName, int type, String apkIcon) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.appName = appName;
        this.type = type;
        this.apkIcon = apkIcon;
    }

    /**
     * Version, names, icon and topTime are ignored, so "com.a" version 1 type 2 equals "com.a"
     * version 5 type 2, and Objects.equals lets two null package names match.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppModel)) {
            return false;
        }
        AppModel that = (AppModel) o;
        return this.getType() == that.getType() && Objects.equals(this.getPackageName(), that.getPackageName());
    }

    public String getApkIcon() {
        return this.apkIcon;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public long getTopTime() {
        return this.topTime;
    }

    public int getType() {
        return this.type;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public String getVersionName() {
        return this.versionName;
    }

    /**
     * Hashes exactly the two fields equals compares, which keeps equal models in the same hash
     * bucket.
     */
    public int hashCode() {
        return Arrays.hashCode(new Object[]{this.getPackageName(), this.getType()});
    }

    public void setApkIcon(String apkIcon) {
        this.apkIcon = apkIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Changing the package name or type of a model already held in a hash-based set or map changes
     * its hash, so it would no longer be found there.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String toString() {
        return "AppModel{packageName='" + this.packageName + '\'' + ", versionName='" + this.versionName + '\'' + ", versionCode=" + this.versionCode + ", appName='" + this.appName + '\'' + ", type=" + this.type + ", apkIcon='" + this.apkIcon + '\'' + ", topTime=" + this.topTime + '}';
    }
}
