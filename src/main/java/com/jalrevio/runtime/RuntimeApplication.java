package com.jalrevio.runtime;

import android.app.Application;
import android.content.Context;

import com.jalrevio.runtime.helper.ApkExtractorModule;
import com.jalrevio.runtime.helper.InstallApkModule;
import com.jalrevio.runtime.helper.SecondFloorModule;
import com.jalrevio.runtime.helper.UserModule;
import com.jalrevio.runtime.helper.VirtualModule;
import com.jalrevio.runtime.helper.XApkModule;
import com.jalrevio.runtime.helper.home_window.HomeWindowHelper;
import com.jalrevio.runtime.utils.ActivityTracker;
import com.sunrain.toolkit.utils.Utils;

import eskit.sdk.core.f;
import eskit.sdk.core.internal.EsRuntime;
import net.yc.zhushou.R;
import top.drararen.blackbox.manager.BlackBoxAdapter;
import tv.huan.plugin.loader.ApkLoader;

/**
 * The program's start: wires the virtual-app engine into ApkLoader, starts the host and its
 * toolkit with this app, gives the host the cover to show while an ES app loads
 * (LoadingCoverView), tracks the activities and registers each module with the host by class
 * name.
 */
public class RuntimeApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ApkLoader.getInstance().init(base, new BlackBoxAdapter());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApkLoader.getInstance().applicationOnCreate(this);
        Utils.init(this);
        EsRuntime.get().init(this);
        EsRuntime.get().setCoverLayout(R.layout.cover_loading);
        ActivityTracker.getInstance().register(this);
        f.a().registerModule(UserModule.class.getName());
        f.a().registerModule(SecondFloorModule.class.getName());
        f.a().registerModule(InstallApkModule.class.getName());
        f.a().registerModule(XApkModule.class.getName());
        f.a().registerModule(ApkExtractorModule.class.getName());
        f.a().registerModule(VirtualModule.class.getName());
        HomeWindowHelper.init(this);
    }
}
