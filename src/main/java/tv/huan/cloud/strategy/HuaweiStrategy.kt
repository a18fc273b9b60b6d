/*
 * Bridges the virtual-app framework to a cloud store by handing APK, user-data and cache-JSON
 * backup, recovery, removal and action reporting to CloudManager. Except for reportAction, each
 * cloud method reads the device id from VirtualControl's holder config at call time and does not
 * reach CloudManager when that id is null. withStoreConfig passes the store settings to
 * UploadManager.init, and checkValidInitParams reads them back from UploadManager. Each cloud
 * method returns false or null, or does nothing, on empty arguments. cleanCache runs the parent
 * cleanup first, then deletes files and uninstalls apps on an IO thread.
 */
package tv.huan.cloud.strategy

import java.io.File

import tv.huan.cloud.VirtualControl
import tv.huan.cloud.entity.LocalVirtualCache
import tv.huan.cloud.impl.VControlUtils
import tv.huan.cloud.impl.VPathUtils
import tv.huan.cloud.inf.IStrategy
import tv.huan.cloud.manager.CloudManager
import tv.huan.cloud.manager.UploadManager
import tv.huan.cloud.utils.LogUtils
import tv.huan.cloud.utils.ThreadPoolUtils
import tv.huan.plugin.loader.ApkLoader

class HuaweiStrategy : IStrategy {
    /**
     * 支持定制参数
     */
    fun withStoreConfig(
        apiHost: String?,
        storePath: String?,
        apkStorePath: String?,
        encrypt: Boolean? = false,
        dnum: String? = null,
        wifiMac: String? = null,
        ethMac: String? = null,
        model: String? = null,
        channelCode: String? = null
    ): IStrategy {
        // Validation happens before UploadManager.init, so any null or empty one of these three
        // arguments throws and UploadManager.init is never called.
        if (apiHost.isNullOrEmpty() || storePath.isNullOrEmpty() || apkStorePath.isNullOrEmpty()) {
            throw IllegalArgumentException(
                "Please check your cloud store config params [apiHost = $apiHost | storePath = $storePath | apkStorePath = $apkStorePath]"
            )
        }
        // apkStorePath must be relative with no trailing slash: "apps/store" passes, while "/apps"
        // or "apps/" throws.
        if (apkStorePath.startsWith("/") || apkStorePath.endsWith("/")) throw IllegalArgumentException("apkStorePath must not startWith or endWith \"/\" is not valid!")
        UploadManager.init(apiHost, storePath, apkStorePath, encrypt, dnum, wifiMac, ethMac, model, channelCode)
        // Returns itself so it can be chained into places that expect an IStrategy.
        return this
    }

    override fun init() {
        super.init()
    }

    override fun isCheckNetwork(): Boolean = super.isCheckNetwork()

    /**
     * 是否自动删除虚拟机安装本地Apk
     */
    override fun isDelBackupApk(): Boolean = true

    override fun backupApk(packageName: String?, apkPath: String?): Boolean {
        if (packageName.isNullOrEmpty() || apkPath.isNullOrEmpty()) return false
        val deviceId = VirtualControl.getHolder().config?.getDeviceId()
        // The upload result is not checked: once both arguments are non-empty this returns true,
        // whether or not a device id existed and an upload was issued.
        if (deviceId != null) CloudManager.uploadApk(apkPath, packageName, deviceId)
        return true
    }

    /**
     * True without a device id, when no upload is issued (as in backupApk); otherwise false when
     * the data could not be uploaded.
     */
    override fun backupUserData(packageName: String?, userDataPath: String?): Boolean {
        if (packageName.isNullOrEmpty() || userDataPath.isNullOrEmpty()) return false
        val deviceId = VirtualControl.getHolder().config?.getDeviceId()
        if (deviceId != null) return CloudManager.syncUploadUserData(userDataPath, packageName, deviceId, true)
        return true
    }

    override fun checkValidInitParams(): Boolean = UploadManager.checkValidInitParams()

    /**
     * 上传本地缓存信息到云端。
     */
    override fun saveCacheJson(cachejsonFilePath: String?): Boolean {
        if (cachejsonFilePath.isNullOrEmpty()) return false
        val deviceId = VirtualControl.getHolder().config?.getDeviceId()
        // Unlike backupUserData, a missing device id here yields false.
        return if (deviceId == null) false else CloudManager.uploadCacheJson(cachejsonFilePath, deviceId)
    }

    override fun cleanCache(caches: MutableList<LocalVirtualCache>?, type: Int) {
        // The parent cleanup runs synchronously; the file work below is only queued, so this
        // method returns before any deletion or uninstall happens.
        super.cleanCache(caches, type)
        LogUtils.e("HuaweiStrategy -- do cleanCache()")
        ThreadPoolUtils.executeByIo(
            object : ThreadPoolUtils.BaseSimpleBaseTask<Unit>() {
                override fun doInBackground(): Unit {
                    // 先删除非json文件
                    File(VControlUtils.VIRTUAL_CACHE_JSON_PATH).listFiles()?.apply {
                        this.filter { file ->
                            !file.name.endsWith(".json")
                        }.forEach {
                            it.delete()
                        }
                    }

                    // 删除不在缓存的 apk
                    val rootDir = VPathUtils.getAppRootDir()
                    if (!rootDir.exists()) return Unit

                    rootDir.listFiles()?.filter { file ->
                        val thisApp = LocalVirtualCache.createTemp(file.name)
                        val index = caches?.indexOf(thisApp) ?: -1
                        // Plain files are never uninstalled. A directory with a matching entry is
                        // uninstalled only when that entry's type equals the given type. A
                        // directory with no entry is uninstalled only when caches is null or
                        // empty. Example: caches = [A with type 1], type = 1 uninstalls A and
                        // keeps B; with an empty list, every directory is uninstalled.
                        return@filter if (!file.isDirectory) false // 过滤非目录文件
                        else {
                            if (index != -1) caches?.get(index)?.type == type // 虚拟铺底的apk安装目录
                            else caches.isNullOrEmpty() // 该app不存在缓存列表!
                        }
                    }?.forEach { file ->
                        ApkLoader.getInstance().uninstallApp(file.name).apply {
                            LogUtils.e("cleanCache -- that not in virtual local caches app [ file.name = ${file.name} ] ---- uninstall result = $this!")
                        }
                    }
                    return Unit
                }

                override fun onSuccess(result: Unit?) {
                    LogUtils.e("HuaweiStrategy -- cleanCache success!")
                }
            }
        )
    }

    /**
     * 从云端拉取缓存信息到本地。
     */
    override fun recoveryCacheJson(cacheJsonPath: String?): Boolean {
        if (cacheJsonPath.isNullOrEmpty()) return false
        val deviceId = VirtualControl.getHolder().config?.getDeviceId()
        // Short-circuits, so without a device id no cloud request is made and false is returned.
        return deviceId != null && CloudManager.recoveryCacheJson(deviceId, cacheJsonPath)
    }

    override fun recoveryUserData(packageName: String?, userDataPath: String?): Boolean {
        if (packageName.isNullOrEmpty() || userDataPath.isNullOrEmpty()) return false
        val deviceId = VirtualControl.getHolder().config?.getDeviceId()
        // With no device id this returns false without calling CloudManager.
        return deviceId != null && CloudManager.recoveryUserDataByPkg(deviceId, packageName, true)
    }

    override fun reportAction(
        deviceId: String?,
        type: Int,
        packageName: String?,
        appName: String?,
        appVersion: String?,
        operationType: Int
    ) {
        // The device id comes from the caller rather than the holder config; an empty id sends
        // nothing.
        if (deviceId.isNullOrEmpty()) return
        LogUtils.e("reportAction : [ deviceId = $deviceId | type = $type | operationType = $operationType | packageName = $packageName | appName = $appName | appVersion = $appVersion ]")
        CloudManager.reportAction(deviceId, operationType, packageName, appName, appVersion)
    }

    override fun remove(packageName: String?) {
        if (packageName.isNullOrEmpty()) return
        val deviceId = VirtualControl.getHolder().config?.getDeviceId()
        // With no device id nothing is deleted and the caller is not told.
        if (deviceId != null) CloudManager.deleteCloudData(deviceId, packageName)
    }

    override fun recoveryApk(packageName: String?, md5: String?): String? {
        if (packageName.isNullOrEmpty() || md5.isNullOrEmpty()) return null
        val deviceId = VirtualControl.getHolder().config?.getDeviceId()
        // Passes through CloudManager's result, and is null when either argument is empty or there
        // is no device id.
        return if (deviceId == null) null else CloudManager.recoveryApkFromCloud(deviceId, packageName, md5)
    }
}
