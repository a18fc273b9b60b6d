/*
 * A bound service that lets other apps clear cache over Binder through the IHelperClear protocol.
 * Every incoming transaction first passes a caller check: the first package of the calling UID
 * must hold the CLEAR_CACHE permission. A clearNoWhiteApps call then needs an access key from
 * ALLOWED_KEYS and a non-null callback. The clearing runs on an IO thread, and the byte count is
 * sent back through the callback, or 0 on failure or cancel.
 */
package tv.torbevan;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.jalrevio.runtime.helper.utils.CacheClearUtils;
import com.sunrain.toolkit.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class HelperClearService extends Service {
    private IHelperClear.HelperClearStub binder = new IHelperClear.HelperClearStub() {
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The check runs before the stub dispatches any code, including INTERFACE_TRANSACTION;
            // returning false leaves the transaction unhandled.
            boolean checkResult = checkCaller(HelperClearService.this, Binder.getCallingUid());
            Log.e(TAG, "onTransact: checkPermission" + " : " + checkResult);
            return checkResult && super.onTransact(code, data, reply, flags);
        }

        @Override
        public void clearNoWhiteApps(String accessKey, final List<String> apps, final IHelperClearCallback callback) throws RemoteException {
            if(!checkAccessKey(HelperClearService.this, accessKey)) {
                Log.e(TAG, String.format("getMacAddress: Your accessKey : [%s] is not valid!", accessKey));
                // A rejected key returns without touching the callback, so the client gets no
                // result at all.
                return;
            }
            Log.e(TAG, "clearNoWhiteApps: callback = " + callback);
            if (callback == null)
                return;
            // The binder call returns right after scheduling, and the result reaches the client
            // only through the callback.
            ThreadUtils.executeByIo(new ThreadUtils.Task<Long>() {
                @Override
                public Long doInBackground() throws Throwable {
                    return CacheClearUtils.clearNoWhiteApps(getApplicationContext(), apps);
                }

                @Override
                public void onSuccess(Long result) {
                    try {
                        callback.onCacheCleared(result);
                    } catch (RemoteException e) {
                        Log.e(TAG, "onSuccess: error " + e.getMessage());
                    }
                }

                @Override
                public void onFail(Throwable t) {
                    try {
                        // Failure and cancel both report 0, so a client cannot tell them apart
                        // from a clear that freed nothing.
                        callback.onCacheCleared(0);
                    } catch (RemoteException e) {
                        Log.e(TAG, "onFail: error " + e.getMessage());
                    }
                }

                @Override
                public void onCancel() {
                    try {
                        callback.onCacheCleared(0);
                    } catch (RemoteException e) {
                        Log.e(TAG, "onCancel: error " + e.getMessage());
                    }
                }
            });
        }
    };

    private static final String TAG = "HelperClearService";
    private static final String VALID_PERMISSION = "tv.torbevan.aidlservice.CLEAR_CACHE";

    /**
     * Keys must match an entry exactly; null or empty keys are refused in isAccessKeyAllowed
     * before the lookup.
     */
    private static final List<String> ALLOWED_KEYS = new ArrayList<>();

    static {
        ALLOWED_KEYS.add("appstore-clear-cache");
    }

    static boolean checkAccessKey(HelperClearService service, String accessKey) {
        return service.isAccessKeyAllowed(accessKey);
    }

    private boolean isAccessKeyAllowed(String accessKey) {
        if(TextUtils.isEmpty(accessKey))
            return false;
        return ALLOWED_KEYS.contains(accessKey);
    }

    static boolean checkCaller(HelperClearService service, int uid) {
        return service.verifyCallerPermission(uid);
    }

    private boolean verifyCallerPermission(int uid) {
        String callPackage = null;
        // A shared UID can map to several packages, and only the first one is checked; a UID with
        // no packages is refused.
        String[] packages = getPackageManager().getPackagesForUid(uid);
        if(packages != null && packages.length > 0) {
            callPackage = packages[0];
        }
        if (TextUtils.isEmpty(callPackage)) {
            return false;
        }
        Log.e(TAG, "verifyPermission: callPackage = " + callPackage);
        return getPackageManager().checkPermission(VALID_PERMISSION, callPackage) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binder = null;
    }
}
