/*
 * Supplies the API base URL: the value from h.k().r() when it is non-empty, otherwise a built-in
 * default.
 */
package com.jalrevio.runtime.utils;

import android.text.TextUtils;

import eskit.sdk.core.internal.h;

public class ApiConfig {

    public static String getApiBaseUrl() {
        String url = h.k().r();
        if (!TextUtils.isEmpty(url)) return url;
        return "https://api.runtime.example";
    }
}
