package app.storage;

import android.content.Context;

import java.util.UUID;

/** The app and user facts that the analytics reports carry. */
public class DeviceInfo {

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** A random id made on first use and kept, so each install reports as one user. */
    public static String getDistinctId(Context context) {
        PrefsStore prefsStore = PrefsStore.getInstance(context);
        String id = prefsStore.getString("distinct_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefsStore.putString("distinct_id", id);
        }
        return id;
    }
}
