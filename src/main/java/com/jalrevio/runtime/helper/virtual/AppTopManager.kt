package com.jalrevio.runtime.helper.virtual

import android.content.Context
import com.jalrevio.runtime.helper.home_window.HomeUtils

/**
 * The apps of the Home popup: the device's launcher apps and the virtual apps (USB and cloud),
 * with the pinned ones first, the latest pinned first. The pins are HomeUtils' top list of package
 * names, the one that HomeMenuModule hands the front end.
 */
object AppTopManager {

    fun getAllTopApps(context: Context): List<AppModel> {
        val apps = mutableListOf<AppModel>()
        context.getLocalInstalledApps()?.let { apps.addAll(it) }
        VApkManager.getAllInstallApps().forEach {
            apps.add(AppModel(it.packageName, it.versionName, it.versionCode, it.appName, it.type, it.apkIcon))
        }
        val pinned = HomeUtils.getTopAppList() ?: return apps
        return apps.sortedBy { app -> pinned.indexOf(app.packageName).let { if (it < 0) Int.MAX_VALUE else it } }
    }

    @Synchronized
    fun saveTopApp(app: AppModel) {
        HomeUtils.saveTopApp(app.packageName)
    }
}
