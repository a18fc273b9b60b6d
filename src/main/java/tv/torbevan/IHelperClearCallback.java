/*
 * Carries the result channel onCacheCleared(long) over Binder from the cache service back to the
 * client. Stub is the receiving side and dispatches TRANS_ON_CACHE_CLEARED to the client's
 * implementation. Proxy is the sending side, used when asInterface gets a binder from another
 * process. Both sides must agree on DESCRIPTOR and on the single long argument.
 */
package tv.torbevan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHelperClearCallback extends IInterface {
    public static abstract class Stub extends Binder implements IHelperClearCallback {
        private static class Proxy implements IHelperClearCallback {
            private IBinder remote;
            /**
             * The fallback Proxy uses when transact reports the code as unhandled; it stays null
             * unless assigned.
             */
            public static IHelperClearCallback sDefaultImpl;
            Proxy (IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onCacheCleared(long cacheSize) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(cacheSize);
                    // Flags 0 make this a blocking call, so the sender waits until the client's
                    // onCacheCleared has run.
                    boolean _status = this.remote.transact(TRANS_ON_CACHE_CLEARED, _data, _reply, 0);
                    // A false status means the remote side did not handle the code; with a default
                    // set, the call is served locally instead of reading a reply.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onCacheCleared(cacheSize);
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels come from a pool and are returned in finally, even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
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
                case TRANS_ON_CACHE_CLEARED:
                    data.enforceInterface(DESCRIPTOR);
                    this.onCacheCleared(data.readLong());
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static IHelperClearCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process the local object is returned and calls are direct; otherwise the
            // binder is wrapped in a Proxy.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IHelperClearCallback)) {
                return (IHelperClearCallback) iin;
            }
            return new Stub.Proxy(binder);
        }

        private static final String DESCRIPTOR = "tv.torbevan.IHelperClearCallback";

        /**
         * Codes only need to be unique within one interface, so this can share its value with the
         * cache service's call code.
         */
        private static final int TRANS_ON_CACHE_CLEARED = Binder.FIRST_CALL_TRANSACTION;

        public static IHelperClearCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

    }

    void onCacheCleared(long cacheSize) throws RemoteException;
}
