package com.jalrevio.runtime.utils;

/**
 * The edition this build runs as, from the setting "runtime.edition" (a system property):
 * "cast" for the screen-cast edition, "ucdrive" for the UC cloud-drive TV edition, else neither.
 */
public class DeviceMode {

    private static String edition() {
        return System.getProperty("runtime.edition", "");
    }

    public static boolean isCastEdition() {
        return "cast".equals(edition());
    }

    public static boolean isUcDriveEdition() {
        return "ucdrive".equals(edition());
    }
}
