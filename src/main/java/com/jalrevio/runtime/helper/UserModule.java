/*
 * Stores a login id and arbitrary string values through PrefsStore and reports each outcome
 * through EsPromise; getEsInfo reports the SDK and kit version codes.
 */
package com.jalrevio.runtime.helper;

import android.content.Context;
import android.text.TextUtils;

import com.jalrevio.runtime.utils.PrefsStore;

import eskit.sdk.support.EsPromise;
import eskit.sdk.support.IEsInfo;
import eskit.sdk.support.args.EsMap;
import eskit.sdk.support.core.EsProxy;
import eskit.sdk.support.module.IEsModule;

public class UserModule implements IEsModule, IEsInfo {

    @Override
    public void init(Context context) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void getEsInfo(EsPromise promise) {
        EsMap esMap = new EsMap();
        try {
            esMap.pushInt("version", EsProxy.get().getSdkVersionCode());
            esMap.pushDouble("eskit_ver_code", EsProxy.get().getEsKitVersionCode());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        promise.resolve(esMap);
    }

    public void getUserId(EsPromise promise) {
        String id = PrefsStore.getUserLogin();
        if (promise != null) {
            promise.resolve(id);
        }
    }

    public void login(String info, EsPromise promise) {
        // An empty login string is refused with false and leaves any stored login unchanged.
        if (TextUtils.isEmpty(info)) {
            if (promise != null) {
                promise.resolve(false);
            }
            return;
        }
        PrefsStore.setUserLogin(info);
        if (promise != null) {
            promise.resolve(true);
        }
    }

    public void logout(EsPromise promise) {
        PrefsStore.clearUserLogin();
        if (promise != null) {
            promise.resolve(true);
        }
    }

    public void getString(String key, EsPromise promise) {
        // An empty key resolves an empty string without reading the store.
        if (TextUtils.isEmpty(key)) {
            if (promise != null) {
                promise.resolve("");
            }
            return;
        }
        if (promise != null) {
            promise.resolve(PrefsStore.getString(key));
        }
    }

    public void pushString(String key, String val) {
        // Empty keys are ignored silently, because this method has no promise to report them.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        PrefsStore.putString(key, val);
    }
}
