/*
 * Stand-in for the host toolkit com.sunrain.toolkit (no registry serves it): holds the
 * application that the toolkit's helpers work in. The app calls init first, from
 * Application.onCreate.
 */
package com.sunrain.toolkit.utils;

import android.app.Application;

public final class Utils {

    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        return app;
    }
}
