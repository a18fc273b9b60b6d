/*
 * Describes one app package: its names, version, icon data, type, usage figures and an MD5 string,
 * and it can travel through an Android Parcel. Two instances are equal when their package names
 * are equal, including when both are null. hashCode also uses only the package name, so sets and
 * maps treat records for the same package as one entry. writeToParcel and the Parcel constructor
 * must keep the same field order. The icon Drawable is never written, so a copy rebuilt from a
 * Parcel has a null icon, and only iconByte carries the icon.
 */
package tv.huan.cloud.entity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

/**
 * package info
 *
 */
public class HPackageInfo implements Parcelable {

    /**
     * The Parcelable framework reads this static field to rebuild instances, and it delegates to
     * the protected Parcel constructor.
     */
    public static final Creator<HPackageInfo> CREATOR = new Creator<HPackageInfo>() {
        @Override
        public HPackageInfo createFromParcel(Parcel in) {
            return new HPackageInfo(in);
        }

        @Override
        public HPackageInfo[] newArray(int size) {
            return new HPackageInfo[size];
        }
    };

    /**
     * 包名
     */
    String packageName;

    String appName;

    Drawable icon;

    byte[] iconByte;

    /**
     * version name
     */
    String versionName;

    /**
     * version code
     */
    int versionCode;

    String apkIcon;
    String bannerIcon;
    /**
     * 应用类型
     */
    int type;

    /**
     * app使用时长
     */
    long useTime;

    /**
     * app使用次数
     */
    int usageCount;

    /**
     * app md5
     */
    String md5;

    public HPackageInfo() {

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }
        if (!(obj instanceof HPackageInfo)){
            return false;
        }
        HPackageInfo otherInfo = (HPackageInfo)obj;
        // Only packageName is compared, so two records of the same package with different versions
        // or usage counts are equal.
        return Objects.equals(this.getPackageName(), otherInfo.getPackageName());
    }


    public String getApkIcon() {
        return apkIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getBannerIcon() {
        return bannerIcon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public byte[] getIconByte() {
        return iconByte;
    }

    public String getMd5() {
        return md5;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getType() {
        return type;
    }

    public int getUsageCount() {
        return usageCount;
    }

    public long getUseTime() {
        return useTime;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    @Override
    public int hashCode() {
        // Hashing a one-element array gives 31 plus the name's hash, or 31 when the name is null,
        // which stays consistent with equals.
        return Arrays.hashCode(new Object[]{getPackageName()});
    }

    public void setApkIcon(String apkIcon) {
        this.apkIcon = apkIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBannerIcon(String bannerIcon) {
        this.bannerIcon = bannerIcon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setIconByte(byte[] iconByte) {
        this.iconByte = iconByte;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUsageCount(int usageCount) {
        this.usageCount = usageCount;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        // Arguments fill the placeholders in order, and the numbers after % are minimum widths, so
        // %6d pads type to six characters: a type of 2 prints as five spaces followed by 2.
        return String.format("HPackageInfo{\n packageName= %s \n appName = %2s \n versionName = %3s \n apkIcon = %4s \n bannerIcon = %5s \n type = %6d \n useTime = %7d \n usageCount = %8d \n usageCount = %9s \n versionCode = %d \n}", packageName, appName, versionName, apkIcon, bannerIcon, type, useTime, usageCount, md5, versionCode);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appName);
        // writeByteArray accepts a null iconByte, and createByteArray on the reading side then
        // returns null.
        dest.writeByteArray(iconByte);
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        dest.writeString(apkIcon);
        dest.writeString(bannerIcon);
        dest.writeInt(type);
        dest.writeLong(useTime);
        dest.writeInt(usageCount);
        dest.writeString(md5);

    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go at the same
     * position in both methods, or every later value is read from the wrong slot.
     */
    protected HPackageInfo(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
        iconByte = in.createByteArray();
        versionName = in.readString();
        versionCode = in.readInt();
        apkIcon = in.readString();
        bannerIcon = in.readString();
        type = in.readInt();
        useTime = in.readLong();
        usageCount = in.readInt();
        md5 = in.readString();
    }
}
