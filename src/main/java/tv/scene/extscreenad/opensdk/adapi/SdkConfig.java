/*
 * Eagerly created singleton that keeps SDK settings in memory. It holds the app key, device id,
 * channel code, timeout, ad and splash flags, device manufacturer and model, and the accepted
 * creative protocol. Its constructor registers an ActivityLifecycleTracker on the application,
 * using the context saved by SdkBootstrap. SdkBootstrap.init therefore has to run before SdkConfig
 * is first touched. The fields are plain and unsynchronized.
 */
package tv.scene.extscreenad.opensdk.adapi;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import tv.scene.extscreenad.opensdk.image.ActivityLifecycleTracker;

/**
 * sdk 配置信息、 内存存放
 */
public class SdkConfig {
    /**
     * Built during class initialization, so the constructor reads SdkBootstrap.getAppContext at
     * the first use of SdkConfig. If init had not run by then, no lifecycle callbacks are
     * registered.
     */
    private static final SdkConfig instance = new SdkConfig();
    private String appKey;
    private String deviceId;
    private String channelCode;
    private int requestTimeout;
    private ActivityLifecycleTracker activityCallback = new ActivityLifecycleTracker();
    /**
     * Both flags stay false until their setters are called.
     */
    private boolean adEnabled = false;
    private boolean splashEnabled = false;
    /**
     * Defaults come from android.os.Build, and the setters can replace them.
     */
    private String manufacturer = Build.MANUFACTURER;
    private String model = Build.MODEL;
    private int adCreativesProtocol = 0;
    private SdkConfig() {
        Context context = SdkBootstrap.getAppContext();
        // A context that is not itself an Application falls back to its application context. A
        // null context skips registration.
        if (context instanceof Application) {
            Application app = (Application) context;
            app.registerActivityLifecycleCallbacks(activityCallback);
        } else {
            if (context != null && context.getApplicationContext() != null) {
                Application app = (Application) context.getApplicationContext();
                app.registerActivityLifecycleCallbacks(activityCallback);
            }
        }
    }
    public static SdkConfig getInstance() {
        return instance;
    }

    public void setAppKey(String appKey) {
        // A null or empty key is ignored, so any key set earlier stays. AdRequestImpl treats an
        // empty key as missing.
        if (!TextUtils.isEmpty(appKey)) {
            this.appKey = appKey;
        }
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public void validateDeviceId(String deviceId) {
        TextUtils.isEmpty(deviceId);
    }

    public void validateChannelCode(String channelCode) {
        TextUtils.isEmpty(channelCode);
    }

    public String getAppKey() {
        return appKey;
    }
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Unlike setAppKey, this stores null or empty values as given.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isSplashEnabled() {
        return splashEnabled;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void validateAppKey(String appKey) {
        TextUtils.isEmpty(appKey);
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setRequestTimeout(int timeout) {
        this.requestTimeout = timeout;
    }

    public void setSplashEnabled(boolean enabled) {
        this.splashEnabled = enabled;
    }

    public void setAdEnabled(boolean enabled) {
        this.adEnabled = enabled;
    }
    public int getRequestTimeout() {
        return requestTimeout;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * The creative protocols accepted: 0 all, 1 http, 2 https.
     */
    public int getAdCreativesProtocol() {
        return adCreativesProtocol;
    }

    /**
     * There is no range check, so a value outside 0 to 2 is stored as is.
     */
    public void setAdCreativesProtocol(int adCreativesProtocol) {
        this.adCreativesProtocol = adCreativesProtocol;
    }
}
