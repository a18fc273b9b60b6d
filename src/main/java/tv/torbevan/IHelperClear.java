/*
 * Defines a Binder protocol with one call, clearNoWhiteApps, and the server-side stub that unpacks
 * it. The stub registers itself under DESCRIPTOR and checks the interface token on each call. It
 * then reads the arguments in a fixed order and invokes the abstract method, so a client must
 * write the same token and fields in the same order.
 */
package tv.torbevan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IHelperClear extends IInterface {
    public static abstract class HelperClearStub extends Binder implements IHelperClear {

        private static final String DESCRIPTOR = "tv.torbevan.HelperClear";

        private static final int TRANS_CLEAR_APPS = Binder.FIRST_CALL_TRANSACTION;

        public HelperClearStub() {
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
                case TRANS_CLEAR_APPS:
                    // Throws SecurityException when the caller wrote a different token, so a
                    // mismatched client fails before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String accessKey = data.readString();
                    // Arguments are read in the order key string, string list, callback binder; a
                    // null binder gives a null callback through asInterface.
                    List<String> apps = data.createStringArrayList();
                    IHelperClearCallback callback = IHelperClearCallback.Stub.asInterface(data.readStrongBinder());
                    this.clearNoWhiteApps(accessKey, apps, callback);
                    // Written once clearNoWhiteApps returns, which can be before any clearing
                    // finishes when the implementation works asynchronously.
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    void clearNoWhiteApps(String accessKey, List<String> apps, IHelperClearCallback callback) throws RemoteException;
}
