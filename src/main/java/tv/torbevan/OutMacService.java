/*
 * A bound service that answers IMacOwner.getMacAddress with the device's Wi-Fi and Ethernet MACs
 * from DeviceInfoManager. Each transaction first requires the first package of the calling UID to
 * hold ACCESS_MAC_ADDRESS. getMacAddress then rejects an empty key by returning null, which the
 * stub encodes as a 0 flag in the reply.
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

import eskit.sdk.support.module.device.DeviceInfo;
import eskit.sdk.support.module.device.DeviceInfoManager;

public class OutMacService extends Service {
    private IMacOwner.MacOwnerStub binder = new IMacOwner.MacOwnerStub() {

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Runs before the stub's dispatch, so a refused caller gets an unhandled transaction
            // and no data.
            boolean checkResult = checkCaller(OutMacService.this, Binder.getCallingUid());
            Log.e(TAG, "onTransact: checkPermission" + " : " + checkResult);
            return checkResult && super.onTransact(code, data, reply, flags);
        }

        @Override
        public MacAddressInfo getMacAddress(String accessKey) throws RemoteException {
            if(!checkAccessKey(OutMacService.this, accessKey)) {
                Log.e(TAG, String.format("getMacAddress: Your accessKey : [%s] is not valid!", accessKey));
                return null;
            }
            DeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo();
            // If the manager has no info yet, it is initialised with the application context and
            // asked again; a second null gives a null result.
            if(deviceInfo == null) {
                DeviceInfoManager.getInstance().init(getApplicationContext());
                deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo();
            }
            if(deviceInfo != null) {
                return new MacAddressInfo(deviceInfo.getWifiMac(), deviceInfo.getEthMac());
            }
            return null;
        }
    };
    private static final String TAG = "OutMacService";
    private static final String VALID_PERMISSION = "tv.torbevan.aidlservice.ACCESS_MAC_ADDRESS";

    static boolean checkAccessKey(OutMacService service, String accessKey) {
        return service.isAccessKeyAllowed(accessKey);
    }

    /**
     * Any non-empty string passes; only null or a zero-length key is refused.
     */
    private boolean isAccessKeyAllowed(String accessKey) {
        if(TextUtils.isEmpty(accessKey))
            return false;
        return true;
    }

    static boolean checkCaller(OutMacService service, int uid) {
        return service.verifyCallerPermission(uid);
    }

    private boolean verifyCallerPermission(int uid) {
        String callPackage = null;
        // Only the first package of a shared UID is checked, and a UID with no packages is
        // refused.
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
