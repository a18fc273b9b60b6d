/*
 * Backs up and restores per-device app state in cloud storage through UploadManager. User-data
 * directories are zipped to a temp file under VControlUtils.VIRTUAL_CACHE_JSON_PATH, uploaded, and
 * then deleted locally; restore downloads the zip into that same folder and unzips it into the
 * app's data dir. APKs are stored under a name built from the package name and the file's MD5, and
 * cache.json is kept per device. Cloud paths are strings built from UploadManager.CLOUD_PATH plus
 * the device ID. Most methods return a Boolean directly, while deleteCloudData and uploadApk
 * report only through callbacks that log.
 */
package tv.huan.cloud.manager

import android.content.pm.PackageManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.huan.cloud.impl.VControlUtils
import tv.huan.cloud.impl.VPathUtils
import tv.huan.cloud.utils.LogUtils
import tv.huan.cloud.utils.PackageUtils

/**
 * 云盘同步管理类
 */
object CloudManager {

    /**
     * Wraps UploadManager.download with logging before and after, and passes its Boolean through
     * unchanged; every restore method in this object bases its result on this value.
     */
    private fun downloadFile(url: String, filePath: String): Boolean {
        LogUtils.e("CloudManager - start download File = url : $url | savePath : $filePath")
        val result = UploadManager.download(url, filePath)
        LogUtils.e("CloudManager - download File [$filePath] result = $result")
        return result
    }

    /**
     * 删除云端数据
     */
    fun deleteCloudData(deviceId: String, pkgName: String) {
        LogUtils.e("CloudManager - deleteCloudData = deviceId : $deviceId | pkgName : $pkgName")
        // The path is relative because deviceId is passed separately to UploadManager.deleteFile,
        // unlike the download paths, which add CLOUD_PATH and the device ID themselves. The result
        // only reaches the logging callback, so callers cannot tell whether the delete worked.
        val zipPath = "datas/${pkgName}.zip"
        UploadManager.deleteFile(zipPath, deviceId) { result ->
            LogUtils.e("CloudManager - deleteCloudData = zipPath : $deviceId/${zipPath}.zip | bool : $result")
        }
    }

    /**
     * 从远程下载指定包名的 APK 并返回本地下载后的文件路径
     * @param deviceId 设备 ID
     * @param pkgName 包名
     * @return 本地下载后的文件路径
     */
    fun recoveryApkFromCloud(deviceId: String, pkgName: String, md5: String): String? {
        val startTime = System.currentTimeMillis()
        LogUtils.e("CloudManager recoveryApkFromCloud - start download [$pkgName] apk from cloud")
        // The local copy is named <pkgName>.apk without the MD5, so each download for a package
        // lands at the same path.
        val localApkFile = File(VControlUtils.VIRTUAL_CACHE_JSON_PATH, "/apks/${pkgName}.apk")

        if (localApkFile.parentFile?.exists() == false) {
            localApkFile.parentFile?.mkdirs()
        }

        // Any earlier file is removed first, so whatever sits at the returned path comes from this
        // download.
        if (localApkFile.exists()) {
            localApkFile.delete()
        }
        // The cloud name carries the MD5: pkgName com.a with md5 abc gives .../apks/com.a-abc.apk,
        // the same pkgName-md5.apk form that uploadApk uploads under.
        val cloudApkPath = "${UploadManager.CLOUD_PATH}${UploadManager.APK_STORE_PATH}/apks/${pkgName}-${md5}.apk"
        val downloadSuc = downloadFile(cloudApkPath, localApkFile.absolutePath)
        LogUtils.d("time -- CloudManager - 下载apk用时：${System.currentTimeMillis() - startTime} ms")
        // Callers get the absolute local path on success and null when the download fails.
        return if (downloadSuc) localApkFile.absolutePath else null
    }

    /**
     * 从云端恢复 cache.json
     */
    fun recoveryCacheJson(deviceId: String,
                          cacheJsonPath: String): Boolean {
        val cacheFile = File(cacheJsonPath)
        LogUtils.e("CloudManager - recoveryCacheJson cacheFile exist = ${cacheFile.exists()}")
        // Downloads directly over cacheJsonPath with no temp file; the existence check above only
        // feeds the log.
        val cacheJsonBool = downloadFile("${UploadManager.CLOUD_PATH}${deviceId}/cache.json", cacheJsonPath)
        LogUtils.d("CloudManager - recoveryCacheJson cacheJson result = $cacheJsonBool")
        return cacheJsonBool
    }

    /**
     * 从云端恢复指定包名的用户数据
     */
    fun recoveryUserDataByPkg(deviceId: String, pkgName: String, unzip: Boolean): Boolean {
        try {
            val startTime = System.currentTimeMillis()

            // Restore runs only when the app's data dir is missing or empty, checked both by
            // isDirectoryEmpty and by listFiles being null or empty. Otherwise the method returns
            // false without downloading, so existing local data is not replaced by the cloud copy.
            val localFile = VPathUtils.getAppDataDir(pkgName)
            // 判空
            if (PackageUtils.isDirectoryEmpty(localFile.absoluteFile) || !localFile.exists() || localFile.listFiles() == null || localFile.listFiles()
                    .isNullOrEmpty()
            ) {
                // 本地无缓存，才进行拷贝，否则不拷贝
            } else {
                LogUtils.e("CloudManager recoveryUserData - 本地存在缓存，跳过本次拷贝")
                return false
            }

            // The zip is staged under the same <pkgName>.zip name that syncUploadUserData uses,
            // and any leftover copy is deleted before the download.
            val cloudDataLocalFile = File(VControlUtils.VIRTUAL_CACHE_JSON_PATH, "$pkgName.zip")

            if (cloudDataLocalFile.exists()) {
                cloudDataLocalFile.delete()
            }

            val cloudDataPath =
                "${UploadManager.CLOUD_PATH}${deviceId}/datas/${pkgName}.zip"
            val downloadSuc = downloadFile(
                cloudDataPath,
                cloudDataLocalFile.absolutePath
            )
            if (downloadSuc) {
                // The data dir is cleared only after a successful download, so a failed download
                // leaves it as it was.
                PackageUtils.deleteFolder(localFile)

                var unzipSuc = false
                // With unzip false, the zip stays on disk and the method returns false even though
                // the download succeeded. With unzip true, the zip is deleted whether or not
                // extraction worked.
                if (unzip) {
                    LogUtils.e("CloudManager recoveryUserData - 云盘用户数据下载完成，开始解压")
                    unzipSuc = PackageUtils.unZip4J(
                        cloudDataLocalFile.absolutePath,
                        localFile.absolutePath
                    )
                    LogUtils.e("CloudManager recoveryUserData - 云盘用户数据解压结果 : $unzipSuc")
                    cloudDataLocalFile.delete()   // 删除临时压缩包
                }

                LogUtils.d("time -- CloudManager - 恢复用户数据用时：${System.currentTimeMillis() - startTime} ms")
                return unzipSuc
            }
        } catch (e: Exception) {
            // Any exception, including one from the file checks or the unzip, is logged and ends
            // in the false return below.
            LogUtils.e("recoveryUserDataByPkg : error - [${e.localizedMessage}]")
        }
        return false
    }

    /**
     * 上报应用操作信息
     */
    fun reportAction(
        deviceId: String,
        operationType: Int,
        tPackageName: String?,
        tAppName: String?,
        tAppVersion: String?
    ) {
        try {
            val packageManager = VControlUtils.sContext.packageManager
            val packageName: String = VControlUtils.sContext.packageName
            // appName stays empty if the label lookup throws NameNotFoundException, and the report
            // is still sent.
            var appName = ""
            try {
                appName = packageManager.getApplicationInfo(
                    packageName, 0
                ).loadLabel(packageManager).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            // Unlike the label lookup, a failure here falls to the outer catch and skips the
            // report entirely.
            val version = packageManager.getPackageInfo(packageName, 0).versionName
            // Reports this host app's package, label and version alongside the target app's
            // details, which may be null.
            UploadManager.reportAction(
                deviceId,
                packageName,
                appName,
                version,
                tPackageName,
                tAppName,
                tAppVersion,
                operationType
            )
        } catch (e: Exception) {
            LogUtils.e("reportAction -- error : {${e.localizedMessage}}")
        }
    }

    /**
     * 同步上传用户数据压缩包
     * @return false when the data could not be zipped or uploaded; it then stays in place
     */
    fun syncUploadUserData(
        filePath: String,
        pkgName: String? = null,
        deviceId: String,
        delApk: Boolean = false
    ): Boolean {
        LogUtils.e("syncUploadUserData -- : filePath = $filePath | pkgName = $pkgName | deviceId = $deviceId | delApk = $delApk")
        // backedUp starts true, so an empty or missing data directory counts as success with
        // nothing uploaded; otherwise it is set from the zip result and then overwritten by the
        // upload result.
        var backedUp = true
        try {
            val startTime = System.currentTimeMillis()

            // 用户数据存放目录
            val appDataDir = File(filePath)
            // 压缩包存放目录
            val vCacheJsonDir = File(VControlUtils.VIRTUAL_CACHE_JSON_PATH)
            // 压缩包
            val zipFile = File(vCacheJsonDir.absolutePath + "/${pkgName}.zip")

            // 判空
            if (PackageUtils.isDirectoryEmpty(appDataDir) || !appDataDir.exists()
                || appDataDir.listFiles() == null || appDataDir.listFiles().isNullOrEmpty()
            ) {
                // 用户数据为空，跳过上传流程
            } else {
                // 创建目标压缩文件
                val success = PackageUtils.zip4J(appDataDir, zipFile.absolutePath)
                LogUtils.d("CloudManager - zipFile result = $success")
                // If zipping fails, no upload is attempted, the data dir stays, and the method
                // returns false.
                backedUp = success
                if (success) {
                    LogUtils.d("CloudManager - start upload ${pkgName}.zip")
                    val syncUploadUserData = UploadManager.syncUpload(
                        filePath = zipFile.absolutePath,
                        deviceId = deviceId,
                        type = 1,
                        fileName = zipFile.name,
                        pkgName = pkgName
                    )
                    LogUtils.d("CloudManager - syncUploadUserData result = $syncUploadUserData :: [ pkgName = $pkgName | filePath = ${zipFile.absolutePath}]")
                    // The original data is deleted only once the upload succeeded; the zip is
                    // deleted below either way.
                    backedUp = syncUploadUserData
                    if (syncUploadUserData) {
                        LogUtils.d("CloudManager - 删除原始用户数据目录 : ${appDataDir.absolutePath}")
                        // 删除原始用户数据
                        PackageUtils.deleteFolder(appDataDir)
                    }
                }

                // 删除临时压缩包
                LogUtils.d("CloudManager - 删除临时zips目录 : ${zipFile.absolutePath}")
                // The temp zip is removed on every non-empty path, whether zipping or uploading
                // succeeded or not.
                zipFile.delete()
                LogUtils.d("time -- CloudManager - 上传用户数据用时：${System.currentTimeMillis() - startTime} ms")
            }

            // APK cleanup runs regardless of the upload result and deletes nothing when pkgName is
            // null or empty. It matches any name that contains the package, so com.a matches
            // com.a-abc.apk.
            if (delApk) {
                // APK 存放目录
                val apksDir = File(VControlUtils.VIRTUAL_CACHE_JSON_PATH + "/apks/")
                if (apksDir.exists()) {
                    apksDir.listFiles()?.let { apkFiles ->
                        apkFiles.filter { !pkgName.isNullOrEmpty() && it.name.contains(pkgName) }
                        .forEach {
                            it.delete()
                            LogUtils.d("CloudManager - 删除 [$pkgName] 缓存的apk文件  : ${it.absolutePath}")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.e("syncUploadUserData -- error : ${e.localizedMessage}")
            // An exception anywhere, including in APK cleanup after a successful upload, makes the
            // result false.
            backedUp = false
        }
        return backedUp
    }

    /**
     * 上传安装包
     */
    fun uploadApk(
        filePath: String,
        pkgName: String? = null,
        deviceId: String
    ) {
        // Without a package name, the pkgName-md5.apk name cannot be built, so nothing is
        // uploaded.
        if (pkgName.isNullOrEmpty()) {
            return
        }
        val apkFile = File(filePath)
        if (apkFile.exists()) {
            // The method returns at once, and the MD5, the bucket check and the upload all run in
            // a GlobalScope coroutine. Callers get no result, and the file must still exist when
            // the coroutine reads it.
            GlobalScope.launch {
                var md5 = ""
                // Hashing and the bucket check run on Dispatchers.IO, and md5 is assigned inside
                // the block so the file name below can use it.
                val checkApkIsUpload = withContext(Dispatchers.IO) {
                    md5 = PackageUtils.getFileMd5(filePath)
                    UploadManager.checkApkIsUpload(pkgName, md5)
                }

                // An APK with the same package and MD5 is treated as already stored and is not
                // uploaded again.
                if (checkApkIsUpload) {
                    LogUtils.e("uploadApk -- [ $pkgName-$md5.apk ] 存储桶中已经存在相同文件，停止重复上传...")
                    return@launch
                }

                // Type 0 is used for APKs here, 1 for user-data zips, and 2 for cache.json.
                UploadManager.upload(
                    filePath = filePath,
                    deviceId = deviceId,
                    type = 0,
                    fileName = "${pkgName}-${md5}.apk",
                    pkgName = pkgName
                ) { result ->
                    LogUtils.d("CloudManager - uploadApk result = $result :: [ pkgName = $pkgName | filePath = $filePath ]")
                }
            }
        }
    }

    /**
     * 同步上传 cache.json
     */
    fun uploadCacheJson(
        cacheJsonPath: String,
        deviceId: String,
    ): Boolean {
        val cacheFile = File(cacheJsonPath)
        // 上传缓存
        if (cacheFile.exists()) {
            LogUtils.d("CloudManager - start upload cache.json")
            // The upload is synchronous and its result is returned; a missing cache file returns
            // false without contacting the cloud.
            val syncUploadCache = UploadManager.syncUpload(
                filePath = cacheFile.absolutePath,
                deviceId = deviceId,
                fileName = cacheFile.name,
                type = 2,
                pkgName = null
            )
            LogUtils.d("CloudManager - uploadCacheJson result = $syncUploadCache :: [ filePath = ${cacheFile.absolutePath} ]")
            return syncUploadCache
        }
        return false
    }

}
