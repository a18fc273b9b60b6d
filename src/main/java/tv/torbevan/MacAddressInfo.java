/*
 * A Parcelable pair of MAC strings, Wi-Fi and Ethernet, returned by getMacAddress. The fields are
 * written and read in the same order, wifiMac then ethMac, and CREATOR rebuilds the object on the
 * receiving side.
 */
package tv.torbevan;

import android.os.Parcel;
import android.os.Parcelable;

public class MacAddressInfo implements Parcelable {

    private String wifiMac;
    private String ethMac;

    /**
     * Must read in the order writeToParcel writes; swapping the two reads would swap the
     * addresses.
     */
    protected MacAddressInfo(Parcel in) {
        wifiMac = in.readString();
        ethMac = in.readString();
    }

    @Override
    public String toString() {
        return "MacAddressInfo{" +
                "wifiMac='" + wifiMac + '\'' +
                ", ethMac='" + ethMac + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wifiMac);
        dest.writeString(ethMac);
    }

    /**
     * Leaves both fields null; writeString stores null and readString gives null back.
     */
    public MacAddressInfo() {
    }

    public static final Creator<MacAddressInfo> CREATOR = new Creator<MacAddressInfo>() {
        @Override
        public MacAddressInfo createFromParcel(Parcel in) {
            return new MacAddressInfo(in);
        }

        @Override
        public MacAddressInfo[] newArray(int size) {
            return new MacAddressInfo[size];
        }
    };

    public MacAddressInfo(String wifiMac, String ethMac) {
        this.wifiMac = wifiMac;
        this.ethMac = ethMac;
    }

}
