/*
 * Stand-in for the eskit host's runtime settings (eskit.sdk.core.internal.h in the host SDK).
 * r() is the API base URL that the host is configured with: here the system property
 * "eskit.api.base.url", so that a run or a test points it at a server on this machine; empty when
 * unset. t() is the host's version name, read from the package that runs it.
 */
package eskit.sdk.core.internal;

import android.content.Context;

public class h {

    private static final h INSTANCE = new h();

    public static h k() {
        return INSTANCE;
    }

    public String r() {
        return System.getProperty("eskit.api.base.url", "");
    }

    public String t() {
        Context context = EsRuntime.get().getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
