/*
 * Builds the JSON payloads the analytics client sends: one describing the device and one wrapping
 * a single event. buildDeviceInfo gathers identifiers, MAC strings and version data, plus a nested
 * device_info object whose flags come from the environment checks in this class: ADB, HTTP proxy,
 * debug fingerprint, emulator traits and Xposed. buildEventJson adds distinct id, timestamp, user
 * id and MAC strings to caller-supplied properties. Both take their context from
 * MobAnalysisClient.getContext() and swallow exceptions, so a failure returns whatever was filled
 * in before it. System properties are read by reflection through getSystemProperty.
 */
package app.storage;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.data.extanalysis.MobAnalysisClient;
import com.data.extanalysis.bean.Constant;

import de.robv.android.xposed.XposedBridge;

import app.log.AnalysisLog;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class DeviceReport {



    public static  JSONObject buildDeviceInfo(String appkey,String distinct_id) {
        JSONObject properties = new JSONObject();
        // Any exception inside this block stops filling early, and the keys already put are still
        // returned, so callers can receive a partial object rather than an error.
        try {
            // 应用标识
            properties.put("appkey", appkey);
            // 用户唯一标识
            properties.put("distinct_id", distinct_id);
            // 数据格式版本，固定值
            properties.put("eversion", "1.0");
            // 渠道Id，String，为空时填空
            properties.put("source", PrefsStore.getInstance(MobAnalysisClient.getContext()).getString("app_soure", ""));
            // 客户端类型，为空时使用 Build.MODEL
            String clientType;
            // A non-empty Constant.ClientType replaces the device model; only an empty or null
            // value falls back to Build.MODEL.
            if (TextUtils.isEmpty(Constant.ClientType)) {
                clientType=  Build.MODEL;
            }else{
                clientType = Constant.ClientType;
            }
            properties.put("clienttype", clientType);
            // ==== 获取 eth0 的 MAC==
            String eth0Mac = MacAddressHelper.getEthMacAddress(MobAnalysisClient.getContext());
            // The key is always written, with "" when the helper yields nothing, so the payload
            // keeps a fixed set of MAC fields.
            if(!TextUtils.isEmpty(eth0Mac)){
                properties.put("mac", eth0Mac);
            }else{
                properties.put("mac", "");
            }

            // ==== 获取 wlan0 的 MAC ====
            String wlan0Mac = MacAddressHelper.getWifiMacAddress(MobAnalysisClient.getContext());
            if(!TextUtils.isEmpty(wlan0Mac)){
                properties.put("macwifi", wlan0Mac);
            }else{
                properties.put("macwifi", "");
            }
            //ver
            properties.put("ver", "1.2");
            //os
            properties.put("os", "android");
            //sdk_version
            properties.put("sdk_version", "1.4.4");
            //os_version
            properties.put("os_version", Build.VERSION.RELEASE);
            //sversion
            properties.put("sversion", DeviceInfo.getAppVersion(MobAnalysisClient.getContext()));
            //manufacturer

            String manufacturer;
            // As with client type, a non-empty Constant.MANUFACTURER overrides the value reported
            // by the build.
            if(TextUtils.isEmpty(Constant.MANUFACTURER)){
                manufacturer = Build.MANUFACTURER;
            }else{
                manufacturer = Constant.MANUFACTURER;
            }
            properties.put("manufacturer", manufacturer);
            //android_id
            String android_id = Settings.System.getString(MobAnalysisClient.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            // android_id can be null; org.json's put with a null value removes the key instead of
            // storing null, so the field may then be absent.
            properties.put("android_id", android_id);
            //dnum
            properties.put("dnum", Constant.DNUM);
            // Only checks that fire add a key, with value 1; a passing check leaves its key absent
            // rather than writing 0.
            JSONObject json = new JSONObject();
            Context context = MobAnalysisClient.getContext();
            // When there is no context, device_info is still attached below as an empty object.
            if (context == null) {
                AnalysisLog.logError("the context is null will return new objecat");
            } else {
                // One try covers all five checks, so an exception in one skips the checks after it
                // while keeping the flags already set.
                try {
                    // 1.检查 ADB 调试
                    boolean isADBRunning = isAdbRunning();
                    if (isADBRunning) {
                        json.put("is_adb", 1);
                    }
                    // 2.检查代理
                    boolean isProxyEnabled = isProxyEnabled(context);
                    if (isProxyEnabled) {
                        json.put("is_porxy", 1);
                    }
                    // 3.检查调试版本系统
                    boolean isDebugBuildEnabled = isDebugBuild();
                    if (isDebugBuildEnabled) {
                        json.put("is_debug", 1);
                    }
                    // 4.检查模拟器
                    JSONObject simulatorJson = getEmulatorInfo();
                    // Only the presence of a result matters here; the reason string inside the
                    // emulator result is not copied into the payload.
                    if (simulatorJson != null) {
                        json.put("is_simulator", 1);
                    }
                    // 5.检查 Xpose
                    JSONObject xpose = getXposedInfo(context);
                    // Non-null only when the Xposed switch is on and XposedBridge could be loaded,
                    // as getXposedInfo describes.
                    if (xpose != null) {
                        json.put("is_xpose", 1);
                    }
                } catch (Exception e) {

                }
            }

            properties.put("device_info",json);


             String  pkgName=DeviceInfo.getPackageName(MobAnalysisClient.getContext());
            //pkg_name
            properties.put("pkg_name", pkgName);
            // Logs the whole payload, identifiers included, through the error log channel.
            AnalysisLog.logError("the will jo = " + properties.toString());

        } catch (Exception e) {


        }
        return properties;
    }


    /**
     * Returns an object holding one reason entry when an emulator trait matches, otherwise null.
     * The primary ABI is checked first: on Lollipop and later the first entry of SUPPORTED_ABIS,
     * before that CPU_ABI. A match returns at once under the key deviceAbnormalInfo, whereas the
     * later checks use device_abnormal_info.
     */
    public static final JSONObject getEmulatorInfo() {
        JSONObject simulatorJson = new JSONObject();
        boolean is_simulator = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                boolean x86 = false;
                // An empty ABI list leaves x86 false, so the build-field checks below decide.
                if (Build.SUPPORTED_ABIS.length > 0) {
                    x86 = Build.SUPPORTED_ABIS[0].contains("x86");
                }
                if (x86) {
                    simulatorJson.put("deviceAbnormalInfo", "abi-abnormal");
                    return simulatorJson;
                }
            } else {
                if (Build.CPU_ABI.contains("x86")) {
                    simulatorJson.put("deviceAbnormalInfo", "abi-abnormal");
                    return simulatorJson;
                }
            }

            // An else-if chain, so only the first matching trait is recorded; for example, a
            // fingerprint starting "generic/sdk" stores "FINGERPRINT-generic/sdk..." and the model
            // checks are skipped.
            if (Build.FINGERPRINT.startsWith("generic")) {
                simulatorJson.put("device_abnormal_info", "FINGERPRINT-" + Build.FINGERPRINT);
                is_simulator = true;
            } else if (Build.FINGERPRINT.toLowerCase().contains("vbox")) {
                simulatorJson.put("device_abnormal_info", "FINGERPRINT-" + Build.FINGERPRINT);
                is_simulator = true;
            } else if (Build.MODEL.contains("google_sdk")) {
                simulatorJson.put("device_abnormal_info", "MODEL-" + Build.MODEL);
                is_simulator = true;
            } else if (Build.MODEL.contains("Emulator")) {
                simulatorJson.put("device_abnormal_info", "MODEL-" + Build.MODEL);
                is_simulator = true;
            } else if (Build.MODEL.contains("Android SDK built for x86")) {
                simulatorJson.put("device_abnormal_info", "MODEL-" + Build.MODEL);
                is_simulator = true;
            } else if (Build.MODEL.contains("MuMu")) {
                simulatorJson.put("device_abnormal_info", "MODEL-" + Build.MODEL);
                is_simulator = true;
            } else if (Build.SERIAL.equalsIgnoreCase("android")) {
                simulatorJson.put("device_abnormal_info", "SERIAL-" + Build.SERIAL);
                is_simulator = true;
            } else if (Build.MANUFACTURER.contains("Genymotion")) { // Genymotion 模拟器
                simulatorJson.put("device_abnormal_info", "MANUFACTURER-" + Build.MANUFACTURER);
                is_simulator = true;
            } else if (Build.MANUFACTURER.contains("Netease")) {
                simulatorJson.put("device_abnormal_info", "MANUFACTURER-" + Build.MANUFACTURER);
                is_simulator = true;
            } else if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
                simulatorJson.put("device_abnormal_info", "BRAND-" + Build.BRAND);
                is_simulator = true;
            } else if ("google_sdk".equals(Build.PRODUCT)) {
                simulatorJson.put("device_abnormal_info", "PRODUCT-" + Build.PRODUCT);
                is_simulator = true;
            }

        } catch (Exception e) {
        }
        // If an exception escapes before a flag is set, is_simulator stays false and null is
        // returned.
        if (is_simulator) {
            return simulatorJson;
        } else {
            return null;
        }
    }


    /**
     * Returns an empty object when the switch is on and reading the field throws nothing.
     * Returns null when the switch is off or the read throws, the class failing to load included.
     */
    public static final JSONObject getXposedInfo(Context context) {
        PrefsStore prefsStore = PrefsStore.getInstance(context);
        // Starts true and is cleared only by the catch, so reaching the return below means the
        // field read succeeded.
        boolean isxpose = true;
        // Absent preference defaults to true, so the check runs unless the switch was explicitly
        // stored as false.
        boolean open = prefsStore.getBoolean("xposedCheckSwitch", true);
        JSONObject xposedJson = new JSONObject();
        if (open) {
            try {
                // Xposed 框架检测：访问 Xposed 库中类的静态字段
                ClassLoader classLoader = XposedBridge.BOOTCLASSLOADER;
            } catch (Throwable e) {
                isxpose = false;
            }
            if (isxpose) {
                return xposedJson;
            }
        }
        return null;
    }



    public static boolean isDebugBuild() {
        boolean isDebug = false;
        try {
            // An empty default means a failed reflective read gives "", which contains no "debug"
            // and yields false.
            String value = getSystemProperty("ro.build.fingerprint", "");
            AnalysisLog.logDebug("ro.build.fingerprint  value:" + value);
            // This is a substring test, so a fingerprint containing "userdebug" also counts as a
            // debug build.
            if (value.contains("debug")) {
                return true;
            }
        } catch (Exception e) {

        }
        return isDebug;
    }




    // 通过反射读取 android.os.SystemProperties，失败时返回默认值
    public static String getSystemProperty(String property, String defaultValue) {
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            Method getter = clazz.getMethod("get", new Class[] { String.class, String.class });
            // get is static, so the class object passed as receiver is ignored; a property that is
            // not set returns defaultValue.
            Object value = getter.invoke(clazz, new Object[] { property, defaultValue });
            return (String) value;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {

        }
        return defaultValue;
    }


    /**
     * properties_vaule is JSON object text that becomes the event's properties; empty or null
     * gives an empty object.
     */
    public static JSONObject buildEventJson(String eventType, String properties_vaule) {
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.put("distinct_id", DeviceInfo.getDistinctId(MobAnalysisClient.getContext()));
            // Epoch milliseconds taken when the JSON is built, not supplied by the caller.
            eventJson.put("event_time", System.currentTimeMillis());
            eventJson.put("appkey", MobAnalysisClient.getAppkey());
            eventJson.put("event_type", eventType);

            // 获取 pkgName
            String pkgName = DeviceInfo.getPackageName(MobAnalysisClient.getContext());
            // 添加 JSON 字段 pkg_name
            eventJson.put("pkg_name", pkgName);
            String user_id = PrefsStore.getInstance(MobAnalysisClient.getContext()).getString("user_id", "");
            // user_id is always present, as "" when nothing is stored.
            if (!TextUtils.isEmpty(user_id)) {
                eventJson.put("user_id", user_id);
            } else {
                eventJson.put("user_id", "");
            }
            JSONObject pro;
            if (TextUtils.isEmpty(properties_vaule)) {
                pro = new JSONObject();
            } else {
                // Malformed text throws JSONException here; the catch then returns an event with
                // distinct_id, event_time, appkey, event_type, pkg_name and user_id but no
                // properties key.
                pro = new JSONObject(properties_vaule);
            }

            // ==== 获取 eth0 的 MAC==
            String eth0Mac = MacAddressHelper.getEthMacAddress(MobAnalysisClient.getContext());
            if(!TextUtils.isEmpty(eth0Mac)){
                // These writes overwrite any mac, sdk_version or macwifi keys the caller put in
                // the properties.
                pro.put("mac", eth0Mac);
            }else{
                pro.put("mac", "");
            }
            pro.put("sdk_version", "1.4.4");

            // ==== 获取 wlan0 的 MAC ====
            String wlan0Mac = MacAddressHelper.getWifiMacAddress(MobAnalysisClient.getContext());
            if(!TextUtils.isEmpty(wlan0Mac)){
                pro.put("macwifi", wlan0Mac);
            }else{
                pro.put("macwifi", "");
            }

            eventJson.put("properties", pro);
        } catch (Exception e) {

        }
        return eventJson;
    }

    // true 有代理
    public static boolean isProxyEnabled(Context context) {
        String httpProxy;
        String httpProxyHost;
        String httpProxyPort;

        // Below API 17 the global settings are not read and the result is always false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            httpProxy = Settings.Global.getString(context.getContentResolver(), "http_proxy");
            httpProxyHost = Settings.Global.getString(context.getContentResolver(), "http_proxy_host");
            httpProxyPort = Settings.Global.getString(context.getContentResolver(), "http_proxy_port");
            AnalysisLog.logDebug("httpProxy " + httpProxy + " httpProxyHost " + httpProxyHost + " httpProxyPort:" + httpProxyPort);
            // Any single non-empty setting is enough; for example, only http_proxy_port set to
            // "8080" returns true.
            if (!TextUtils.isEmpty(httpProxy) ||
                    !TextUtils.isEmpty(httpProxyHost) ||
                    !TextUtils.isEmpty(httpProxyPort)) {
                return true;
            }
        }
        return false;
    }


    public static boolean isAdbRunning() {
        boolean isADB = false;
        try {

            // Reads the adbd service state; only "running", in any case, counts, while "stopped"
            // or an empty result from a failed read returns false.
            String adbValue = getSystemProperty("init.svc.adbd", "");
            AnalysisLog.logDebug("adbValue:" + adbValue);
            if ("running".equalsIgnoreCase(adbValue)) {
                return true;
            }

        } catch (Exception e) {

        }
        return isADB;
    }


}
