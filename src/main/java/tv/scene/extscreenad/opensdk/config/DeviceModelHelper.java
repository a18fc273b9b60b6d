/*
 * Reads a device model string for certain TV brands and stores it under "deviceModel" in
 * ConfigManager. applyForBrand picks one of three readers: two query a vendor content provider and
 * take the model from the first row, and one reads a system property through reflection. Each
 * reader catches its own exceptions, so a missing provider, column or property leaves any earlier
 * stored value untouched.
 */
package tv.scene.extscreenad.opensdk.config;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.lang.reflect.Method;

import tv.scene.extscreenad.opensdk.image.AdLog;
import tv.scene.extscreenad.opensdk.image.ConfigManager;

public class DeviceModelHelper {

    /**
     * brand must be non-null. The ChangHong branch is also taken when Build.BRAND contains
     * "ChangHong", case-sensitively, whatever brand says. Unmatched brands store nothing.
     */
    public static final void applyForBrand(Context context, String brand) {
        if (brand.equalsIgnoreCase("CHANGHONG")
                || Build.BRAND.contains("ChangHong")) {
            readChangHongModel(context);
        } else if (brand.equalsIgnoreCase("TCL")) {
            readTclModel(context);
        } else if (brand.equalsIgnoreCase("NEWMINE")) {
            readSystemPropertyModel(context);
        }
    }

    /**
     * The projection lists eight columns, but only "devicemodel" is read.
     */
    private static void readTclModel(Context context) {
        String[] columns = new String[]{
                "activeflag",
                "deviceid",
                "dum",
                "devicemodel",
                "activekey",
                "didtoken",
                "token",
                "huanid"
        };

        Uri CONTENT_URI = Uri.parse("content://com.tcl.xian.StartandroidService.MyContentProvider/devicetoken");
        // Try-with-resources closes the cursor; query returns null when no provider answers, and
        // then nothing is stored.
        try (Cursor cursor = context.getContentResolver().query(CONTENT_URI, columns, null, null, null)) {
            if (cursor != null) {
                // 只读取第一行
                if (cursor.moveToNext()) {
                    // getColumnIndex gives -1 when the column is absent; any failure from the read
                    // ends in the catch below.
                    String deviceModel = cursor.getString(cursor.getColumnIndex("devicemodel"));
                    ConfigManager.getInstance(context).put("deviceModel", deviceModel);
                }
            }
        } catch (Exception e) {
            AdLog.d("getTCLDeviceModel e:" + e);
        }
    }

    private static void readSystemPropertyModel(Context context) {
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection and not
            // by a direct call.
            final Class<?> SystemProperties = Class
                    .forName("android.os.SystemProperties");

            final Method get = SystemProperties.getMethod("get", String.class, String.class);

            //参数一：键   参数二：默认值
            String deviceModel = (String) get.invoke(SystemProperties, "ro.product.vendor.model", "");
            // An unset property yields the empty default, which is still stored and replaces any
            // earlier model.
            ConfigManager.getInstance(context).put("deviceModel", deviceModel);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void readChangHongModel(Context context) {
        Uri CONTENT_URI = Uri.parse("content://com.changhong.dmt.itv.userloginmanager.userinfo/userinfo");
        // A null projection asks for all columns; sorting by devid descending makes the first row
        // the one with the highest devid.
        try (Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, null, null, "devid desc")) {
            if (cursor != null) {
                // 只读取第一行
                if (cursor.moveToNext()) {
                    String deviceModel = cursor.getString(cursor.getColumnIndex("devModel"));
                    ConfigManager.getInstance(context).put("deviceModel", deviceModel);
                }
            }
        } catch (Exception e) {
            AdLog.d("getChangHongDeviceModel e:" + e);
        }
    }
}
