/*
 * Defines a Binder protocol for reading a device's MAC addresses, plus the server-side stub that
 * unpacks getMacAddress calls. The stub checks the interface token, reads the access key, calls
 * the abstract method and writes the result into the reply.
 */
package tv.torbevan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IMacOwner extends IInterface{
    public static abstract class MacOwnerStub extends Binder implements IMacOwner {
        private static final String DESCRIPTOR = "tv.torbevan.MacOwner";

        private static final int TRANS_GET_MAC_ADDRESS = Binder.FIRST_CALL_TRANSACTION;

        public MacOwnerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                               int flags) throws RemoteException {
            //noinspection SwitchIntDef
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANS_GET_MAC_ADDRESS:
                    data.enforceInterface(DESCRIPTOR);
                    String accessKey = data.readString();
                    final MacAddressInfo result = this.getMacAddress(accessKey);
                    reply.writeNoException();
                    // After the exception header the reply holds int 1 followed by the wifiMac and
                    // ethMac strings, or int 0 alone for a null result. A client reads the int
                    // before deciding whether to unparcel a MacAddressInfo.
                    if (result != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks this as a return value;
                        // MacAddressInfo.writeToParcel ignores the flags.
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    MacAddressInfo getMacAddress(String accessKey) throws RemoteException;
}
