package com.jalrevio.runtime.helper.home_window.module;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.jalrevio.runtime.helper.home_window.HomeKeyboardService;
import com.jalrevio.runtime.helper.home_window.HomeUtils;
import com.jalrevio.runtime.utils.PrefsStore;

import java.util.LinkedList;

import eskit.sdk.support.EsPromise;
import eskit.sdk.support.module.IEsModule;

/**
 * The front end's door to the Home key: its init starts HomeKeyboardService, which acts on the
 * settings kept here.
 */
public class HomeMenuModule implements IEsModule {

    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
        Intent intent = new Intent(context, HomeKeyboardService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void destroy() {

    }

    /** What the Home key does: 1 pops the app grid, 2 launches the start app, 3 nothing. */
    public void setHomeMenuPkg(int mode, EsPromise promise) {
        PrefsStore.setHomeKeyMode(mode);
        promise.resolve(true);
    }

    public void getHomeMenuPkg(EsPromise promise) {
        promise.resolve(PrefsStore.getHomeKeyMode());
    }

    /** The app that mode 2 launches, an AppModel as JSON. */
    public void setHomeStartApp(String appModelJson, EsPromise promise) {
        PrefsStore.setHomeStartApp(appModelJson);
        promise.resolve(true);
    }

    /** The device's launcher apps as JSON [LocalApp]. */
    public void getLocalInstalledApps(boolean includeSystemApps, boolean includeHide, EsPromise promise) {
        promise.resolve(new Gson().toJson(HomeUtils.getLocalInstalledApps(context, includeSystemApps, includeHide)));
    }

    public void saveTopApp(String packageName, EsPromise promise) {
        HomeUtils.saveTopApp(packageName);
        promise.resolve(true);
    }

    /** The pinned packages, the latest first, as a JSON array; null when none was pinned. */
    public void getTopAppList(EsPromise promise) {
        LinkedList<String> list = HomeUtils.getTopAppList();
        promise.resolve(list == null ? null : new Gson().toJson(list));
    }
}
