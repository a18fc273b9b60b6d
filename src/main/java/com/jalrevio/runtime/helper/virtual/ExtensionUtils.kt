/*
 * Turns the launcher apps found by PackageUtil into AppModel entries. Each entry carries the
 * package name, version name, version code, label and the constant 1. When no apps are found it
 * returns null, not an empty list.
 */
package com.jalrevio.runtime.helper.virtual

import android.content.Context

import com.jalrevio.runtime.helper.install.PackageUtil

fun Context.getLocalInstalledApps(): List<AppModel>? {
    val launchPackages = PackageUtil.getAllAppsLauncher(
        this,
        false,
        true,
        false
    )
    if (launchPackages.isNullOrEmpty()) return null
    return launchPackages.map { packageInfo ->
        AppModel(
            packageInfo.packageName,
            packageInfo.versionName,
            packageInfo.versionCode,
            PackageUtil.getPkgLabel(this, packageInfo.packageName),
            1
        )
    }.toMutableList()
}
