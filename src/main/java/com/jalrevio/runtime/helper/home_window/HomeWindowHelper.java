/*
 * init registers HomeMenuModule, passed by its fully qualified class name, through registerModule;
 * the class holds no state.
 */
package com.jalrevio.runtime.helper.home_window;

import android.content.Context;

import com.jalrevio.runtime.helper.home_window.module.HomeMenuModule;

import eskit.sdk.core.f;

public class HomeWindowHelper {

    public static void init(Context context) {
        //注册home键菜单模块
        f.a().registerModule(HomeMenuModule.class.getName());

    }

}
