/*
 * Carries the outcome of an APK install as a Parcelable value: a success flag, an update flag, a
 * numeric code, an error text and a package name. Each create overload starts from a fresh
 * instance and fills more fields than the one before it. Fields it does not set keep the Java
 * defaults of false, 0 and null. isUpdate is set only through setUpdate or by reading a Parcel.
 * writeToParcel and the Parcel constructor share one field order, and CREATOR uses that order to
 * rebuild the object on the receiving side.
 */
package tv.huan.plugin.loader.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class InstallApkResult implements Parcelable {

    public boolean isSuccess;

    public boolean isUpdate;

    public int code;

    public String error;

    public String packageName;

    public InstallApkResult() {
        super();
    }

    /**
     * Only isSuccess is set here, so code stays 0 and both strings stay null.
     */
    public static InstallApkResult create(
            final boolean success
    ) {
        InstallApkResult ret = new InstallApkResult();
        ret.isSuccess = success;
        return ret;
    }

    public static InstallApkResult create(
            final boolean success
            , final int code
    ) {
        InstallApkResult ret = new InstallApkResult();
        ret.isSuccess = success;
        ret.code = code;
        return ret;
    }

    public static InstallApkResult create(
            final boolean success
            , final int code
            , final String error
    ) {
        InstallApkResult ret = new InstallApkResult();
        ret.isSuccess = success;
        ret.code = code;
        ret.error = error;
        return ret;
    }

    /**
     * In this overload packageName comes before error, while the three-argument overload takes its
     * single string as the error.
     */
    public static InstallApkResult create(
            final boolean success
            , final int code
            , final String packageName
            , final String error
    ) {
        InstallApkResult ret = new InstallApkResult();
        ret.isSuccess = success;
        ret.code = code;
        ret.packageName = packageName;
        ret.error = error;
        return ret;
    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setCode(final int code) {
        this.code = code;
    }

    public void setError(final String error) {
        this.error = error;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public void setSuccess(final boolean success) {
        isSuccess = success;
    }

    public void setUpdate(final boolean update) {
        isUpdate = update;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(
            final Parcel parcel
            , final int flags
    ) {
        // Each boolean goes into the parcel as one byte, 1 for true and 0 for false. The order is
        // isSuccess, isUpdate, packageName, error, code. The Parcel constructor reads in exactly
        // this order, so reordering either side shifts every later field.
        parcel.writeByte((byte) (isSuccess ? 1 : 0));
        parcel.writeByte((byte) (isUpdate ? 1 : 0));
        parcel.writeString(packageName);
        parcel.writeString(error);
        parcel.writeInt(code);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them, and any non-zero byte counts as
     * true. For example, a result written with isSuccess true and code 5 reads byte 1 as true and
     * ends with readInt giving 5.
     */
    protected InstallApkResult(final Parcel par) {
        isSuccess = par.readByte() != 0;
        isUpdate = par.readByte() != 0;
        packageName = par.readString();
        error = par.readString();
        code = par.readInt();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel and to
     * allocate typed arrays of them.
     */
    public static final Creator<InstallApkResult> CREATOR = new Creator<InstallApkResult>() {
        @Override
        public InstallApkResult createFromParcel(final Parcel par) {
            return new InstallApkResult(par);
        }

        @Override
        public InstallApkResult[] newArray(final int size) {
            return new InstallApkResult[size];
        }
    };
}
