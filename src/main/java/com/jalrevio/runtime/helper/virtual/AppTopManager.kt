package com.jalrevio.runtime.helper.virtual

import android.content.Context
import com.google.gson.Gson
import com.jalrevio.runtime.helper.download.utils.Logger
import com.jalrevio.runtime.utils.PrefsStore

/**
 * The apps of the Home popup: the device's launcher apps and the virtual apps (USB and cloud),
 * with the pinned ones first, the latest pinned first. The pins are kept as AppTopCacheInfo (JSON)
 * in the app's settings.
 */
object AppTopManager {

    private const val KEY_TOP_APPS = "home_top_apps"

    private fun topApps(): MutableList<AppModel> = try {
        Gson().fromJson(PrefsStore.getString(KEY_TOP_APPS), AppTopCacheInfo::class.java)?.apps?.toMutableList()
    } catch (e: Exception) {
        Logger.e("topApps -- error : ${e.localizedMessage}")
        null
    } ?: mutableListOf()

    fun getAllTopApps(context: Context): List<AppModel> {
        val apps = mutableListOf<AppModel>()
        context.getLocalInstalledApps()?.let { apps.addAll(it) }
        VApkManager.getAllInstallApps().forEach {
            apps.add(AppModel(it.packageName, it.versionName, it.versionCode, it.appName, it.type, it.apkIcon))
        }
        val pinned = topApps()
        apps.forEach { app -> pinned.find { it == app }?.let { app.topTime = it.topTime } }
        apps.sortByDescending { it.topTime }
        return apps
    }

    @Synchronized
    fun saveTopApp(app: AppModel) {
        val pinned = topApps()
        pinned.remove(app)
        app.topTime = System.currentTimeMillis()
        pinned.add(app)
        PrefsStore.putString(KEY_TOP_APPS, Gson().toJson(AppTopCacheInfo(pinned)))
    }
}
