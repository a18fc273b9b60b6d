/*
 * Wraps the VirtualControl holder to install, open, list, uninstall and clear apps of two types:
 * 2, handled by UsbStrategy, and 3, handled by HuaweiStrategy. init must run first. It makes sure
 * DeviceManager has device info, because the type 3 store config reads the device id and MACs from
 * it. Every method except clearTypeData is @Synchronized on this object, so those calls run one at
 * a time across threads.
 */
package com.jalrevio.runtime.helper.virtual

import android.content.Context
import android.content.Intent
import android.os.Build

import com.jalrevio.runtime.helper.download.utils.Logger
import com.jalrevio.runtime.helper.virtual.strategy.UsbStrategy

import eskit.sdk.support.module.device.DeviceManager

import tv.huan.cloud.VirtualControl
import tv.huan.cloud.VirtualInitConfig
import tv.huan.cloud.entity.HPackageInfo
import tv.huan.cloud.entity.LocalVirtualCache
import tv.huan.cloud.strategy.HuaweiStrategy
import tv.huan.plugin.loader.entity.InstallApkResult

object VApkManager {

    /**
     * 根据类型 清除数据
     */
    fun clearTypeData(type: Int, enableBackupUserData: Boolean = false): Boolean {
        return VirtualControl.getHolder().clearVirtualByType(type, enableBackupUserData)
    }

    /**
     * 统一：搜有：usb + cloud
     */
    @Synchronized
    fun getAllInstallApps(): List<HPackageInfo> {
        val usbPath = VFileUtils.ensureUsbPath()

        // Type 2 apps are queried only when a USB path is found; otherwise only type 3 apps are
        // listed.
        val usbInstallApps = if (usbPath.isNullOrEmpty()) {
            null
        } else {
            VirtualControl.getHolder().getInstallApps(2, false)
        }

        val cloudInstallApps =
            VirtualControl.getHolder().getInstallApps(3, false)
        val list = mutableListOf<HPackageInfo>()

        if (usbInstallApps.isNullOrEmpty().not()) {
            list.addAll(usbInstallApps!!)
        }

        if (cloudInstallApps.isNullOrEmpty().not()) {
            list.addAll(cloudInstallApps)
        }
        // The merged list is sorted by useTime, largest first, so a USB app used more recently
        // outranks an older cloud app. An empty result comes back as an empty list, never null.
        if (list.size > 1) {
            list.sortByDescending { it.useTime }
        }
        return list
    }

    /**
     * 获取检测到被缓存的应用
     */
    @Synchronized
    fun getCacheLocalApps(): MutableList<LocalVirtualCache>? {
        return VirtualControl.getHolder().getCachedApps()
    }

    /**
     * 根据Type 获取对应的应用
     */
    @Synchronized
    fun getInstallApps(type: Int): List<HPackageInfo>? {
        return VirtualControl.getHolder().getInstallApps(type, true)
    }

    @Synchronized
    fun init(context: Context, deviceId: String?): Boolean {
        return try {
            // The type 3 store config below reads device info, so DeviceManager is initialised
            // here if it has none yet.
            if (DeviceManager.getInstance().getDeviceInfo() == null) {
                DeviceManager.getInstance().init(context)
            }

            // The cache limit comes from VFileUtils. Strategies are keyed by the same type numbers
            // that install, openApp and uninstall take.
            val initConfig = VirtualInitConfig.Builder()
                //设置缓存大小
                .setMaxCacheSize(VFileUtils.calculateMaxCacheSize())
                .addStrategy(2, UsbStrategy())
                .addStrategy(
                    3, HuaweiStrategy()
                        // the settings virtual.cloud.api.url and virtual.cloud.store.url point a run at another cloud server
                        .withStoreConfig(
                            System.getProperty("virtual.cloud.api.url", "https://cloud.example"),
                            System.getProperty("virtual.cloud.store.url", "https://obs.example/project/cloud/"),
                            "upload_apks",
                            false,
                            DeviceManager.getInstance().getDeviceInfo().getDeviceId(),
                            DeviceManager.getInstance().getDeviceInfo().getWifiMac(),
                            DeviceManager.getInstance().getDeviceInfo().getEthMac(),
                            Build.MODEL,
                            "YOUR_APP_ID"
                        )
                )
                .setDeviceId(deviceId)
                .setOpenLog(true)
                .build()

            VirtualControl.getHolder().init(context, initConfig)
            true
        } catch (e: Exception) {
            // Any exception while building the config or initialising is logged, and init returns
            // false instead of throwing.
            Logger.d("initCloud :: error -- ${e.localizedMessage}")
            false
        }
    }

    @Synchronized
    fun install(apkPath: String, apkIcon: String?, type: Int): InstallApkResult? {
        // apkIcon may be null, and the last argument is always passed as null here.
        return VirtualControl.getHolder().install(apkPath, type, apkIcon, null)
    }

    @Synchronized
    fun openApp(packageName: String, type: Int, paramsIntent: Intent? = null): Boolean {
        // A null result from openApp counts as not opened.
        return VirtualControl.getHolder().openApp(packageName, type, paramsIntent, null)?.isOpen
            ?: false
    }

    @Synchronized
    fun uninstall(packageName: String, type: Int): Boolean {
        return VirtualControl.getHolder().uninstall(packageName, type)
    }
}
