/*
 * Implements IStrategy for USB-stored virtual apps by passing the file work to VFileUtils and
 * PackageUtil. Every path is built from the drive root that usbPath looks up anew on each call.
 * The restores, both cache.json copies and removal stop early with false, null or nothing when no
 * drive is found. Both backups still pass a missing root on to VFileUtils.
 */
package com.jalrevio.runtime.helper.virtual.strategy

import java.io.File

import com.jalrevio.runtime.helper.install.PackageUtil
import com.jalrevio.runtime.helper.virtual.VFileUtils
import tv.huan.cloud.inf.IStrategy

/**
 * U 盘应用（type 2）的存储策略：安装包、用户数据与 cache.json 备份在 U 盘的 /torbevan/ 下。
 * 每次调用时查找 U 盘（最后一个挂载的非内置存储），未插入时各操作失败。
 */
class UsbStrategy : IStrategy {

    private fun usbPath(): String? = VFileUtils.ensureUsbPath()

    /**
     * U 盘中的安装包在恢复时直接用于安装，不能删除
     */
    override fun isDelBackupApk(): Boolean = false

    /**
     * True only while a drive is found at the moment of the call.
     */
    override fun checkValidInitParams(): Boolean = usbPath() != null

    override fun backupApk(packageName: String?, apkPath: String?): Boolean =
        VFileUtils.backupApk2Usb(packageName, apkPath, usbPath())

    /**
     * 用户数据拷贝到 U 盘后删除本地数据；未插入 U 盘时本地数据直接删除，返回 false
     */
    override fun backupUserData(packageName: String?, userDataPath: String?): Boolean {
        val usb = usbPath()
        VFileUtils.backupUserAppCache(packageName, userDataPath, usb)
        return usb != null
    }

    override fun recoveryUserData(packageName: String?, userDataPath: String?): Boolean {
        val usb = usbPath() ?: return false
        VFileUtils.recoveryUserAppCache(packageName, usb)
        // Success means the local user-data folder is non-empty after the restore. A missing
        // folder counts as empty, so it gives false.
        return !PackageUtil.isDirectoryEmpty(File(userDataPath ?: return false))
    }

    override fun saveCacheJson(cacheJsonPath: String?): Boolean {
        val usb = usbPath() ?: return false
        val cacheJson = File(cacheJsonPath ?: return false)
        // The source must be an existing file. copyFile creates missing parent folders of the
        // target on the drive.
        return cacheJson.isFile && PackageUtil.copyFile(cacheJson, usb + VFileUtils.USB_PACKAGE_CACHE_PATH)
    }

    override fun recoveryCacheJson(cacheJsonPath: String?): Boolean {
        val usbCacheJson = File((usbPath() ?: return false) + VFileUtils.USB_PACKAGE_CACHE_PATH)
        return usbCacheJson.isFile && PackageUtil.copyFile(usbCacheJson, cacheJsonPath ?: return false)
    }

    /**
     * U 盘中备份的安装包路径，没有时为 null
     */
    override fun recoveryApk(packageName: String?, md5: String?): String? {
        val apk = File((usbPath() ?: return null) + VFileUtils.USB_APK_PATH, "$packageName.apk")
        return if (apk.isFile) apk.absolutePath else null
    }

    /**
     * 删除 U 盘中该应用的安装包与用户数据
     */
    override fun remove(packageName: String?) {
        val usb = usbPath() ?: return
        File(usb + VFileUtils.USB_APK_PATH, "$packageName.apk").delete()
        PackageUtil.deleteFolder(File(usb + VFileUtils.USB_DATA_PATH, packageName ?: return))
    }
}
