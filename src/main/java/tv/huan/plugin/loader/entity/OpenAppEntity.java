/*
 * Describes how to open an app. It holds a package name, an open type taken from the string
 * constants, a target string whose meaning depends on that type, a JSON param list and an intent
 * extra string. It is Parcelable, and writeToParcel and the Parcel constructor share one field
 * order. OpenAppUtil.buildIntent switches on openType to decide how pkgname and open are used.
 */
package tv.huan.plugin.loader.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenAppEntity implements Parcelable {

    /**
     * These values equal OpenAppUtil's open types, which buildIntent matches in a string switch.
     * Any other value falls to the default launch-intent branch there.
     */
    public static final String URL_SCHEME = "URL";

    public static final String LAUNCHER_INTENT = "LaunchIntent";

    public static final String ACTION = "ACTION";

    public static final String BROADCAST = "Broadcast";

    public static final String ACTIVITY = "Normal_Activity";

    public static final String SERVICE = "Service";

    private String pkgname;

    private String openType;

    /**
     * Holds an activity class name, an action string or a URL, depending on openType.
     */
    private String open;

    /**
     * buildIntent parses this as a JSON array of typed key/value params. A null or malformed value
     * gives no extras.
     */
    private String param;

    private String intentExtra;

    /**
     * Defaults openType to LAUNCHER_INTENT, so the package name alone is enough to open the app.
     */
    public OpenAppEntity(String pkgname) {
        this.pkgname = pkgname;
        this.openType = LAUNCHER_INTENT;
    }

    public OpenAppEntity(String pkgname, String openType) {
        this.pkgname = pkgname;
        this.openType = openType;
    }

    public String getIntentExtra() {
        return intentExtra;
    }

    public String getOpen() {
        return open;
    }

    public String getOpenType() {
        return openType;
    }

    public String getParam() {
        return param;
    }

    public String getPkgname() {
        return pkgname;
    }

    public void setIntentExtra(String intentExtra) {
        this.intentExtra = intentExtra;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings are written in declaration order, and the Parcel constructor must read them
        // in that same order.
        dest.writeString(this.pkgname);
        dest.writeString(this.openType);
        dest.writeString(this.open);
        dest.writeString(this.param);
        dest.writeString(this.intentExtra);
    }

    protected OpenAppEntity(Parcel in) {
        this.pkgname = in.readString();
        this.openType = in.readString();
        this.open = in.readString();
        this.param = in.readString();
        this.intentExtra = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OpenAppEntity> CREATOR = new Creator<OpenAppEntity>() {
        @Override
        public OpenAppEntity createFromParcel(Parcel source) {
            return new OpenAppEntity(source);
        }

        @Override
        public OpenAppEntity[] newArray(int size) {
            return new OpenAppEntity[size];
        }
    };
}
