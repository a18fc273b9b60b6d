/*
 * Probes the runtime for an Xposed framework and for signs of an emulator, using only static
 * device properties from Build. isEmulator runs its tests in a fixed order and stops at the first
 * match. On a match it writes one remark into the caller's JSONObject and returns true.
 */
package tv.scene.extscreenad.opensdk.check;

import android.os.Build;

import de.robv.android.xposed.XposedBridge;

import org.json.JSONObject;

/**
 * 检模拟器/xpose检测
 *
 */
public class DeviceEnvChecker {

    /**
     * 检测xposed环境
     *
     *
     * @return true 表示xposed环境 ; false 表示非xposed环境
     */
    public static final boolean isXposedActive() {
        return hasXposedBridge();
    }

    /**
     * Reading XposedBridge.BOOTCLASSLOADER forces the class to resolve; when the framework is
     * absent at runtime this raises NoClassDefFoundError, a LinkageError, and the method returns
     * false.
     */
    private static final boolean hasXposedBridge() {
        try {
            // Java allows a checked exception in a catch clause only if the try block can throw
            // it, and this dead throw satisfies that rule for ClassNotFoundException.
            if (false) {
                throw new ClassNotFoundException();
            }
            // 访问xposed类的字段以检测其是否存在
            ClassLoader classLoader = XposedBridge.BOOTCLASSLOADER;
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * The first test to match wins, so at most one remark is written; any exception, such as a
     * null Build field, is swallowed and reported as not an emulator.
     */
    public static final boolean isEmulator(JSONObject remarkObj) {
        try {
            boolean x86Abi = false;
            // abi-abnormal check
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                // On API 21 and above only the primary ABI, the first array entry, is checked, and
                // an empty array counts as not x86.
                x86Abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0].contains("x86") : false;
            } else {
                x86Abi = Build.CPU_ABI.contains("x86");
            }
            if (x86Abi) {
                // This branch uses the key deviceAbnormalInfo, while every later branch uses
                // device_abnormal_info, so readers of remarkObj must check both keys.
                remarkObj.put("deviceAbnormalInfo", "abi-abnormal");
                return true;
            }


            // 普通模拟器
            String FINGERPRINT = Build.FINGERPRINT;
            if (FINGERPRINT.startsWith("generic")
                    || FINGERPRINT.toLowerCase().contains("vbox")) {
                remarkObj.put("device_abnormal_info", "FINGERPRINT-" + FINGERPRINT);
                return true;
            }
            String MODEL = Build.MODEL;
            if (MODEL.contains("google_sdk")
                    || MODEL.contains("Emulator")
                    || MODEL.contains("Android SDK built for x86")
                    || MODEL.contains("MuMu")) {
                remarkObj.put("device_abnormal_info", "MODEL-" + MODEL);
                return true;
            }
            String SERIAL = Build.SERIAL;
            // The comparison ignores case, so a serial of ANDROID or Android also matches.
            if (SERIAL.equalsIgnoreCase("android")) {
                remarkObj.put("device_abnormal_info", "SERIAL-" + SERIAL);
                return true;
            }
            String MANUFACTURER = Build.MANUFACTURER;
            if (MANUFACTURER.contains("Genymotion") || MANUFACTURER.contains("Netease")) {
                remarkObj.put("device_abnormal_info", "MANUFACTURER-" + MANUFACTURER);
                return true;
            }

            String BRAND = Build.BRAND;
            // Both the brand and the device name must start with generic; a generic brand alone
            // does not match.
            if (BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
                remarkObj.put("device_abnormal_info", "BRAND-" + BRAND);
                return true;
            }
            String PRODUCT = Build.PRODUCT;
            if ("google_sdk".equals(PRODUCT)) {
                remarkObj.put("device_abnormal_info", "PRODUCT-" + PRODUCT);
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

}
