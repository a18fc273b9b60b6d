package com.jalrevio.runtime.utils;

import android.content.Context;
import android.text.TextUtils;

import eskit.sdk.core.internal.h;

public class ScreenLabelBuilder {

    /**
     * Returns an empty label unless one of the two modes matches. A null or empty uid becomes
     * "000", and "a1b2c3" gives "2c3".
     */
    public static String buildLabel(Context context, String uid) {
        String label = "";
        if (DeviceMode.isCastEdition()) {
            // label ends with the last three characters of the id
            if (TextUtils.isEmpty(uid)) uid = "000";
            else uid = uid.substring(uid.length() - 3);
            label = "小柚投屏(" + h.k().t() + ") " + uid;
        } else if (DeviceMode.isUcDriveEdition()) {
            if (TextUtils.isEmpty(uid)) uid = "000";
            else uid = uid.substring(uid.length() - 3);
            label = "UC网盘TV版 " + uid;
        }
        return label;
    }
}
