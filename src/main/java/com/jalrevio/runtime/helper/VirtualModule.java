/*
 * Bridges virtual-app management to the EsKit host as a module: each public method checks its
 * arguments, calls the VApkManager singleton and reports back through an EsPromise. All calls
 * except the info, init and cache-listing methods run the manager work through
 * ThreadUtils.executeByIo and resolve in onSuccess, onCancel or onFail, so a non-null promise gets
 * an answer on every path. List and install results go out as Gson JSON strings, and an empty or
 * missing result resolves null. Boolean operations resolve false on bad input or failure, but the
 * install check resolves true. A null promise is accepted everywhere and simply receives nothing.
 */
package com.jalrevio.runtime.helper;

import android.content.Context;
import android.text.TextUtils;

import com.jalrevio.runtime.helper.download.utils.Logger;
import com.jalrevio.runtime.helper.virtual.VApkManager;
import com.jalrevio.runtime.helper.virtual.VFileUtils;
import com.google.gson.Gson;
import com.sunrain.toolkit.utils.ThreadUtils;

import eskit.sdk.support.EsPromise;
import eskit.sdk.support.IEsInfo;
import eskit.sdk.support.args.EsMap;
import eskit.sdk.support.core.EsProxy;
import eskit.sdk.support.module.IEsModule;

import java.util.List;

import tv.huan.cloud.entity.HPackageInfo;
import tv.huan.cloud.entity.LocalVirtualCache;
import tv.huan.plugin.loader.entity.InstallApkResult;

public class VirtualModule implements IEsModule, IEsInfo {

    @Override
    public void getEsInfo(EsPromise promise) {
        // If either EsProxy call throws, the map is still resolved; for example, when
        // getEsKitVersionCode throws, the map carries only "version".
        EsMap map = new EsMap();

        try {
            map.pushInt("version", EsProxy.get().getSdkVersionCode());
            map.pushDouble("eskit_ver_code", EsProxy.get().getEsKitVersionCode());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        promise.resolve(map);
    }

    public void initCloud(String appKey, EsPromise promise) {
        // The && short-circuits, so without a context VApkManager.init is never called and the
        // result is false.
        boolean isInit = EsProxy.get().getContext() != null && VApkManager.INSTANCE
                .init(EsProxy.get().getContext().getApplicationContext(), appKey);
        if (promise != null) {
            promise.resolve(isInit);
        }
    }

    /**
     * usbPath is read only by the type-2 guard and the log; VApkManager receives just the type.
     */
    public void getInstallApps(String usbPath, final int type, final EsPromise promise) {
        Logger.e("getInstallApps from usbPath = " + usbPath + " | type = " + type);
        // type 2 works on a USB drive and needs its path
        if (type == 2 && TextUtils.isEmpty(usbPath)) {
            if (promise != null) {
                promise.resolve(null);
            }
            return;
        }
        // The task's four callbacks each end in resolve when a promise exists, so the caller is
        // never left waiting.
        ThreadUtils.executeByIo(new ThreadUtils.Task<List<HPackageInfo>>() {
            @Override
            public List<HPackageInfo> doInBackground() {
                return VApkManager.INSTANCE.getInstallApps(type);
            }

            @Override
            public void onSuccess(List<HPackageInfo> result) {
                if (promise == null) {
                    return;
                }
                // An empty list resolves null rather than "[]", so callers must test for null, not
                // for an empty array.
                if (result == null || result.isEmpty()) {
                    promise.resolve(null);
                } else {
                    String listAsString = new Gson().toJson(result);
                    promise.resolve(listAsString);
                }
            }

            @Override
            public void onCancel() {
                Logger.e("getInstallApps :: onCancel -- ");
                if (promise != null) {
                    promise.resolve(null);
                }
            }

            @Override
            public void onFail(Throwable t) {
                Logger.e("getInstallApps :: onFail -- " + t.getLocalizedMessage());
                if (promise != null) {
                    promise.resolve(null);
                }
            }
        });
    }

    /**
     * userSelectCacheName is required only for type 2 and is otherwise used only in the log;
     * apkIcon is passed through unchecked.
     */
    public void install(String apkPath, String userSelectCacheName, String apkIcon, final int type,
                        final EsPromise promise) {
        Logger.e("install :: apkPath = " + apkPath + " | usbPath = " + userSelectCacheName + " | type = " + type);
        if (TextUtils.isEmpty(apkPath)
                || (type == 2 && TextUtils.isEmpty(userSelectCacheName))) {
            if (promise != null) {
                promise.resolve(null);
            }
            return;
        }
        ThreadUtils.executeByIo(new ThreadUtils.Task<InstallApkResult>() {
            @Override
            public InstallApkResult doInBackground() {
                // apkPath and apkIcon are captured by the anonymous task, which works because they
                // are never reassigned.
                return VApkManager.INSTANCE.install(apkPath, apkIcon, type);
            }

            @Override
            public void onSuccess(InstallApkResult result) {
                // The whole InstallApkResult is serialized, so the JSON fields follow that class's
                // fields.
                if (result != null) {
                    String json = new Gson().toJson(result);
                    if (promise != null) {
                        promise.resolve(json);
                    }
                } else {
                    if (promise != null) {
                        promise.resolve(null);
                    }
                }
            }

            @Override
            public void onCancel() {
                Logger.e("install :: onCancel -- ");
                if (promise != null) {
                    promise.resolve(null);
                }
            }

            @Override
            public void onFail(Throwable t) {
                Logger.e("install :: onFail -- " + t.getLocalizedMessage());
                if (promise != null) {
                    promise.resolve(null);
                }
            }
        });
    }

    /**
     * Bad input resolves false rather than null because this method's result is a Boolean.
     */
    public void openApp(String packageName, String userSelectCacheName, final int type, final EsPromise promise) {
        Logger.e("openApp packageName = " + packageName + " | usbPath = " + userSelectCacheName + " | type = " + type);
        if (TextUtils.isEmpty(packageName) || (type == 2 && TextUtils.isEmpty(userSelectCacheName))) {
            if (promise != null) {
                promise.resolve(false);
            }
            return;
        }
        ThreadUtils.executeByIo(new ThreadUtils.Task<Boolean>() {
            @Override
            public Boolean doInBackground() {
                // The third argument is always null from this module.
                return VApkManager.INSTANCE.openApp(packageName, type, null);
            }

            @Override
            public void onSuccess(Boolean result) {
                if (promise != null) {
                    // The Boolean from VApkManager is forwarded as is, so a null return reaches
                    // the caller as null, not false.
                    promise.resolve(result);
                }
            }

            @Override
            public void onCancel() {
                Logger.e("openApp :: onCancel -- ");
                if (promise != null) {
                    promise.resolve(false);
                }
            }

            @Override
            public void onFail(Throwable t) {
                Logger.e("openApp :: onFail -- " + t.getLocalizedMessage());
                if (promise != null) {
                    promise.resolve(false);
                }
            }
        });
    }

    /**
     * Follows the same guard and callback pattern as openApp, resolving false for empty input,
     * cancellation or failure.
     */
    public void uninstall(String packageName, String userSelectCacheName, final int type, final EsPromise promise) {
        Logger.e("uninstall packageName = " + packageName + " | usbPath = " + userSelectCacheName + " | type = " + type);
        if (TextUtils.isEmpty(packageName) || (type == 2 && TextUtils.isEmpty(userSelectCacheName))) {
            if (promise != null) {
                promise.resolve(false);
            }
            return;
        }
        ThreadUtils.executeByIo(new ThreadUtils.Task<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return VApkManager.INSTANCE.uninstall(packageName, type);
            }

            @Override
            public void onSuccess(Boolean result) {
                if (promise != null) {
                    promise.resolve(result);
                }
            }

            @Override
            public void onCancel() {
                Logger.e("uninstall :: onCancel -- ");
                if (promise != null) {
                    promise.resolve(false);
                }
            }

            @Override
            public void onFail(Throwable t) {
                Logger.e("uninstall :: onFail -- " + t.getLocalizedMessage());
                if (promise != null) {
                    promise.resolve(false);
                }
            }
        });
    }


    /**
     * No argument is checked here; any type and the backup flag go straight to
     * VApkManager.clearTypeData.
     */
    public void clearTypeUserData(final int type, final boolean useToBackup, final EsPromise promise) {
        Logger.e("clearTypeUserData :: type = " + type);
        ThreadUtils.executeByIo(new ThreadUtils.Task<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return VApkManager.INSTANCE.clearTypeData(type, useToBackup);
            }

            @Override
            public void onSuccess(Boolean result) {
                Logger.e("clearTypeUserData :: resolve -- " + result);
                if (promise != null) {
                    promise.resolve(result);
                }
            }

            @Override
            public void onCancel() {
                Logger.e("clearTypeUserData :: onCancel -- ");
                if (promise != null) {
                    promise.resolve(false);
                }
            }

            @Override
            public void onFail(Throwable t) {
                Logger.e("clearTypeUserData :: onFail -- " + t.getLocalizedMessage());
                if (promise != null) {
                    promise.resolve(false);
                }
            }
        });
    }

    /**
     * Unlike the other operations, this runs synchronously on the calling thread, and with a null
     * promise VApkManager is not queried at all.
     */
    public void getCacheLocalApps(EsPromise promise) {
        if (promise != null) {
            List<LocalVirtualCache> localVirtualCaches = VApkManager.INSTANCE.getCacheLocalApps();
            if (localVirtualCaches == null || localVirtualCaches.isEmpty()) {
                promise.resolve(null);
            } else {
                String data = new Gson().toJson(localVirtualCaches);
                promise.resolve(data);
            }
        }
    }

    /**
     * Resolves true when the package is not installed for the given type, or only in a version
     * lower than versionCode; resolves false on missing input.
     */
    public void checkApkIsInstallInUsb(String packageName, final int versionCode, String usbPath, final int type, final EsPromise promise) {
        Logger.e("checkApkIsInstallInUsb : packageName = " + packageName + " | versionCode = " + versionCode + " | usbPath = " + usbPath + " | type = "+ type);
        if (TextUtils.isEmpty(packageName)
                || (type == 2 && TextUtils.isEmpty(usbPath)) ) {
            if (promise != null) {
                promise.resolve(false);
            }
            return;
        }
        // Reuses the same installed-apps list as getInstallApps to decide whether an install is
        // needed.
        ThreadUtils.executeByIo(new ThreadUtils.Task<List<HPackageInfo>>() {
            @Override
            public List<HPackageInfo> doInBackground() {
                return VApkManager.INSTANCE.getInstallApps(type);
            }

            @Override
            public void onSuccess(List<HPackageInfo> result) {
                // No installed apps means nothing can match, so the answer is "needs install".
                if (result == null || result.isEmpty()) {
                    if (promise != null) {
                        promise.resolve(true);
                    }
                    return;
                }
                boolean needInstall = true;
                for (HPackageInfo installAppInfo : result) {
                    // A match needs the same package and an equal or newer version: with requested
                    // 6, an installed version 6 gives false, while 5 leaves needInstall true.
                    if (packageName.equals(installAppInfo.getPackageName())
                            && installAppInfo.getVersionCode()>= versionCode) {
                        needInstall = false;
                        break;
                    }
                }
                Logger.e("checkApkIsInstallInUsb :: resolve : " + needInstall);
                if (promise != null) {
                    promise.resolve(needInstall);
                }
            }

            @Override
            public void onCancel() {
                Logger.e("checkApkIsInstallInUsb :: onCancel -- ");
                if (promise != null) {
                    promise.resolve(true);
                }
            }

            @Override
            public void onFail(Throwable t) {
                Logger.e("checkApkIsInstallInUsb :: onFail -- " + t.getLocalizedMessage());
                if (promise != null) {
                    promise.resolve(true);
                }
            }
        });
    }

    @Override
    public void init(Context context) {
        VFileUtils.init(context);
    }

    @Override
    public void destroy() {

    }
}
