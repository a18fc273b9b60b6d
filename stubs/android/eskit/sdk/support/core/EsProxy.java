/*
 * Stand-in for the eskit host's EsProxy: what a module asks of the host. Native events go to the
 * listener that the host's front end (here the example or a test) sets.
 */
package eskit.sdk.support.core;

import android.app.Activity;
import android.content.Context;

import eskit.sdk.core.internal.EsRuntime;
import eskit.sdk.support.args.EsMap;
import eskit.sdk.support.module.IEsModule;

public class EsProxy {

    /** The version of this host stand-in, reported to modules as the SDK and eskit versions. */
    private static final int SDK_VERSION_CODE = 1;

    public interface NativeEventListener {
        void onNativeEvent(String event, Object data);
    }

    private static final EsProxy INSTANCE = new EsProxy();

    private volatile NativeEventListener listener;

    public static EsProxy get() {
        return INSTANCE;
    }

    public Context getContext() {
        return EsRuntime.get().getContext();
    }

    public Activity getCurrentActivity(IEsModule module) {
        return EsRuntime.get().getCurrentActivity();
    }

    public int getSdkVersionCode() {
        return SDK_VERSION_CODE;
    }

    public double getEsKitVersionCode() {
        return SDK_VERSION_CODE;
    }

    public void setNativeEventListener(NativeEventListener listener) {
        this.listener = listener;
    }

    public void sendNativeEventTraceable(IEsModule module, String event, EsMap data) {
        sendNativeEventAll(event, data);
    }

    public void sendNativeEventAll(String event, Object data) {
        NativeEventListener l = listener;
        if (l != null) {
            l.onNativeEvent(event, data);
        }
    }
}
