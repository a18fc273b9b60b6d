package com.jalrevio.runtime.utils;

import android.content.Context;
import android.text.TextUtils;

import eskit.sdk.core.internal.h;

public class ScreenLabelBuilder {

    /**
     * Returns an empty label unless one of the two modes matches. A null or empty uid becomes
     * "000", "a1b2c3" gives "2c3", and an id of up to three characters is taken whole.
     */
    public static String buildLabel(Context context, String uid) {
        String label = "";
        if (DeviceMode.isCastEdition()) {
            // label ends with the last three characters of the id
            if (TextUtils.isEmpty(uid)) uid = "000";
            else uid = uid.substring(Math.max(uid.length() - 3, 0));
            label = "小柚投屏(" + h.k().t() + ") " + uid;
        } else if (DeviceMode.isUcDriveEdition()) {
            if (TextUtils.isEmpty(uid)) uid = "000";
            else uid = uid.substring(Math.max(uid.length() - 3, 0));
            label = "UC网盘TV版 " + uid;
        }
        return label;
    }
}
