/*
 * Robolectric tests that drive HelperClearService and OutMacService through hand-built binder
 * transactions, and the clear provider through the ContentResolver, as a client app would. Before
 * each test, setUp installs two apps: the store holds both permissions and 1024 cache bytes, and
 * the other app holds none and 4096 cache bytes. The shadow package manager records each package
 * whose cache deletion is requested. The callback binder collects each byte count the service
 * reports, and the tests compare both lists against what each caller and key should produce.
 */
package tv.torbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ApplicationPackageManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import android.os.storage.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import eskit.sdk.support.module.device.DeviceInfo;
import eskit.sdk.support.module.device.DeviceInfoManager;

/** The three doors as a client app (an app store) uses them: binder transactions and a provider. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TorbevanServicesTest.CacheDeletingPackageManager.class)
public class TorbevanServicesTest {

    /** The platform's part in deleting a cache: the package service reports it removed. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class CacheDeletingPackageManager extends ShadowApplicationPackageManager {
        /**
         * Static because Robolectric makes the shadow instance, so tests reach the list by class;
         * it outlives a test, so setUp empties it.
         */
        static final List<String> cleared = new CopyOnWriteArrayList<>();

        @Implementation
        protected void deleteApplicationCacheFiles(String packageName, IPackageDataObserver observer) {
            cleared.add(packageName);
            try {
                // Answers the observer inside the call with success, so the service learns of each
                // completed deletion at once.
                observer.onRemoveCompleted(packageName, true);
            } catch (RemoteException e) {
                // Turns a RemoteException into a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * setPackagesForUid maps each uid to one package, so the service can resolve a caller's uid to
     * its package and permissions.
     */
    private static final int STORE_UID = 10123;
    private static final int OTHER_UID = 10124;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The service may report from another thread while the test thread polls, so this list
     * tolerates concurrent reads and writes.
     */
    private final List<Long> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Not final, so a test can swap in a generated Stub. The raw version decodes the callback's
     * wire format itself: the interface token, then one long.
     */
    private Binder callback = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("tv.torbevan.IHelperClearCallback");
            callbacks.add(data.readLong());
            reply.writeNoException();
            return true;
        }
    };

    @Before
    public void setUp() {
        CacheDeletingPackageManager.cleared.clear();
        installApp("com.example.store", STORE_UID,
                "tv.torbevan.aidlservice.CLEAR_CACHE", "tv.torbevan.aidlservice.ACCESS_MAC_ADDRESS");
        installApp("com.example.other", OTHER_UID);
        // The two caches total 1024 + 4096 = 5120, the size the provider test expects.
        cacheOf("com.example.store", 1024);
        cacheOf("com.example.other", 4096);
    }

    private void installApp(String pkg, int uid, String... granted) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = granted;
        // The flags line up with requestedPermissions index by index, so an app given no
        // permissions gets two empty arrays and requests nothing.
        info.requestedPermissionsFlags = new int[granted.length];
        Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setPackagesForUid(uid, pkg);
    }

    private void cacheOf(String pkg, long bytes) {
        StorageStats stats = new StorageStats();
        stats.cacheBytes = bytes;
        // Registers the stats under the default volume and this process's user, so a stats query
        // for that package there returns these cacheBytes.
        shadowOf(context.getSystemService(StorageStatsManager.class))
                .addStorageStats(StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle(), stats);
    }

    private boolean clearCaches(int callerUid, String accessKey, List<String> whiteList) throws Exception {
        IBinder service = Robolectric.buildService(HelperClearService.class).create().get().onBind(new Intent());
        // Set after binding, so Binder.getCallingUid inside the transaction returns the caller
        // under test.
        ShadowBinder.setCallingUid(callerUid);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The write order (token, key, whitelist, callback) has to match the order in which the
        // service reads its arguments.
        data.writeInterfaceToken("tv.torbevan.HelperClear");
        data.writeString(accessKey);
        data.writeStringList(whiteList);
        data.writeStrongBinder(callback);
        // transact returns what the service's onTransact returned; the refused-caller test expects
        // false here.
        boolean handled = service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        // Polls up to 300 × 10 ms, about 3 s, and runs the main looper on each pass so that posted
        // work happens. It stops at the first callback, so tests that expect none wait the full
        // time.
        for (int i = 0; i < 300 && callbacks.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return handled;
    }

    @Test
    public void clearsTheCachesOfAppsOffTheListAndReportsTheBytesFreed() throws Exception {
        // Whitelists the store and this app, so only com.example.other should be cleared, with its
        // 4096 bytes reported once.
        assertTrue(clearCaches(STORE_UID, "appstore-clear-cache", Arrays.asList("com.example.store", context.getPackageName())));
        assertEquals(Arrays.asList(4096L), callbacks);
        assertEquals(Arrays.asList("com.example.other"), CacheDeletingPackageManager.cleared);
    }

    @Test
    public void aClientsCallbackStubHearsTheBytesFreed() throws Exception {
        // The generated Stub must decode the same parcel as the raw Binder, which confirms the
        // hand-written format matches the AIDL.
        callback = new IHelperClearCallback.Stub() {
            @Override
            public void onCacheCleared(long cacheSize) {
                callbacks.add(cacheSize);
            }
        };
        assertTrue(clearCaches(STORE_UID, "appstore-clear-cache", Arrays.asList("com.example.store", context.getPackageName())));
        assertEquals(Arrays.asList(4096L), callbacks);
    }

    @Test
    public void aWrongKeyGetsNoCallback() throws Exception {
        // The transact result is left unchecked; only the absence of a callback and of any
        // deletion is asserted.
        clearCaches(STORE_UID, "wrong-key", new ArrayList<>());
        assertTrue(callbacks.isEmpty());
        assertTrue(CacheDeletingPackageManager.cleared.isEmpty());
    }

    @Test
    public void aCallerWithoutThePermissionIsRefused() throws Exception {
        assertFalse(clearCaches(OTHER_UID, "appstore-clear-cache", new ArrayList<>()));
        assertTrue(callbacks.isEmpty());
        assertTrue(CacheDeletingPackageManager.cleared.isEmpty());
    }

    private Parcel macReply(int callerUid) throws Exception {
        IBinder service = Robolectric.buildService(OutMacService.class).create().get().onBind(new Intent());
        ShadowBinder.setCallingUid(callerUid);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("tv.torbevan.MacOwner");
        data.writeString("any-key");
        // A refused transaction yields null, which the no-permission test asserts.
        if (!service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0)) {
            return null;
        }
        // The reply's position is rewound before reading, and readException rethrows any exception
        // the service wrote ahead of its results.
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    @Test
    public void macOwnerGivesBothMacsToACallerWithThePermission() throws Exception {
        Parcel reply = macReply(STORE_UID);
        // The reply layout is an int 1, then the Wi-Fi MAC, then the Ethernet MAC, compared with
        // DeviceInfoManager's values.
        assertEquals(1, reply.readInt());
        DeviceInfo device = DeviceInfoManager.getInstance().getDeviceInfo();
        assertEquals(device.getWifiMac(), reply.readString());
        assertEquals(device.getEthMac(), reply.readString());
    }

    @Test
    public void macOwnerGivesNothingWithoutThePermission() throws Exception {
        assertEquals(null, macReply(OTHER_UID));
    }

    @Test
    public void providerAnswersAndClearsTheCacheSize() {
        // The provider's authority is this app's package name plus ".provider.clear".
        Uri base = Uri.parse("content://" + context.getPackageName() + ".provider.clear/");
        // query_cache reports the 5120-byte total and deletes nothing. remove_cache reports the
        // same total and requests deletion for both apps, and containsAll leaves their order
        // unchecked.
        assertEquals(5120, cacheSize(base.buildUpon().appendPath("query_cache").build()));
        assertTrue(CacheDeletingPackageManager.cleared.isEmpty());
        assertEquals(5120, cacheSize(base.buildUpon().appendPath("remove_cache").build()));
        assertTrue(CacheDeletingPackageManager.cleared.containsAll(Arrays.asList("com.example.store", "com.example.other")));
    }

    private long cacheSize(Uri uri) {
        // The cursor is closed by try-with-resources. An empty result fails on moveToFirst, and a
        // missing "cache_size" column throws from getColumnIndexOrThrow.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(cursor.getColumnIndexOrThrow("cache_size"));
        }
    }
}
