/*
 * Exports one installed app's APK through ExportTask and uploads it, reporting back through an
 * EsPromise as JSON built from ExportData. exportApk checks the package name, loads its
 * PackageInfo, clears the export folder and starts an export of a single AppItem. The task
 * listener logs progress, and on a clean finish it passes the first exported file and a generated
 * code to ApkCodeUploadManager. Each path ends by resolving the promise with a status: 0 success,
 * 1 export error, 2 upload returned no code, 3 bad input or other failure. init clears the same
 * export folder, and getEsInfo reports SDK version numbers.
 */
package com.jalrevio.runtime.helper

import android.content.Context
import android.text.format.Formatter
import com.jalrevio.runtime.helper.apk_extract.ExportData
import com.jalrevio.runtime.helper.apk_extract.toJson
import com.jalrevio.runtime.helper.download.utils.Logger
import com.jalrevio.runtime.helper.install.PackageUtil
import com.jalrevio.runtime.helper.upload.ApkCodeUploadManager
import com.github.raltalor.apkextractor.ExportFolder
import com.github.raltalor.apkextractor.items.AppItem
import com.github.raltalor.apkextractor.items.FileItem
import com.github.raltalor.apkextractor.tasks.ExportTask
import eskit.sdk.support.EsPromise
import eskit.sdk.support.IEsInfo
import eskit.sdk.support.args.EsMap
import eskit.sdk.support.core.EsProxy
import eskit.sdk.support.module.IEsModule
import java.io.File

class ApkExtractorModule:IEsModule, IEsInfo {

    /**
     * 导出apk并上传
     * @param pkgName 包名
     * @param token 令牌
     * @param uuid uuid
     * @param sign 签名
     * 0：成功 1:导出异常 2：生成口令失败 3：其他
     */
    fun exportApk(pkgName: String, token: String, uuid: String, sign: String, esPromise: EsPromise?) {
        Logger.d("exportApk -- pkgName = $pkgName")
        if (pkgName.isEmpty()) {
            esPromise?.resolve(ExportData(3, null, "pkgName参数异常").toJson())
            return
        }
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which lands in
            // the catch below as status 3; the null check covers a missing context or package
            // manager in the safe-call chain.
            val packageInfo = EsProxy.get().context?.packageManager?.getPackageInfo(pkgName, 0)
            if (packageInfo == null) {
                esPromise?.resolve(ExportData(3, null, "apk解析失败").toJson())
                return
            }
            val dir = File(ExportFolder.PATH)
            // Deletes earlier export output first, so files from a previous run are cleared before
            // this export writes.
            if (!PackageUtil.isDirectoryEmpty(dir)) PackageUtil.deleteFolder(dir)

            //导出应用列表
            val items: MutableList<AppItem> = ArrayList()
            val appItem = AppItem(EsProxy.get().context!!, packageInfo)
            items.add(appItem)

            ExportTask(EsProxy.get().context!!, items, object : ExportTask.Listener {
                override fun onExportAppItemStarted(order: Int, item: AppItem?, count: Int, path: String?) {
                    Logger.e("开始导出 -- [item = $item | 路径 ：$path]")
                }

                override fun onExportProgressUpdated(done: Long, total: Long, write_path: String?) {
                    // Percentage from bytes done over total, e.g. 50 of 200 gives 25; a zero total
                    // makes the double division NaN or Infinity, which toInt turns into 0 or
                    // Int.MAX_VALUE.
                    val progress = (done.toDouble() / total.toDouble() * 100.0).toInt()
                    Logger.e("应用导出进度 percent = $progress")

                }

                override fun onExportSpeedUpdated(speed: Long) {
                    Logger.e("导出速度 speed = [ ${Formatter.formatFileSize(EsProxy.get().context!!, speed)}/s ]")
                }

                override fun onExportTaskFinished(write_paths: List<FileItem>?, error_message: String?) {
                    Logger.e("export 执行完毕!")
                    // A null or empty error_message counts as success; from here on only the first
                    // entry of write_paths is used.
                    if (error_message.isNullOrEmpty()) {
                        Logger.e("成功导出！")
                        val packageName = write_paths?.get(0)?.packageName
                        // The code is the first path's package name, then "huan", then the current
                        // time in milliseconds.
                        val code = "${packageName}huan${System.currentTimeMillis()}"

                        //开始上传
                        ApkCodeUploadManager.upload(write_paths?.get(0)?.name!!, write_paths[0].path!!, write_paths[0].name, code, token, uuid, sign) {
                            // The upload callback passes a result or null; null maps to status 2,
                            // and any other value to status 0 with that value as the data.
                            if (it == null) esPromise?.resolve(ExportData(2, null, "生成口令失败").toJson())
                            else esPromise?.resolve(ExportData(0, it, null).toJson())
                        }

                    } else {
                        Logger.e("导出异常 error_message = $error_message")
                        esPromise?.resolve(ExportData(1, null, error_message).toJson())
                    }
                }
            }).start()

        } catch (e: Exception) {
            // Failures while looking up the package or setting up the task resolve as status 3
            // instead of leaving the promise unresolved.
            Logger.d("exportApk error : ${e.localizedMessage}")
            esPromise?.resolve(ExportData(3, null, "未知异常").toJson())
        }
    }

    override fun destroy() {}

    override fun getEsInfo(esPromise: EsPromise?) {
        val esMap = EsMap()
        // A failure reading either version is only printed; the promise still resolves with
        // whatever was pushed before it.
        try {
            esMap.pushInt("version", EsProxy.get().getSdkVersionCode())
            esMap.pushDouble("eskit_ver_code", EsProxy.get().getEsKitVersionCode());
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        esPromise?.resolve(esMap)
    }

    override fun init(context: Context?) {
        // Clears the export folder when the module starts, the same step exportApk takes before
        // each export.
        val dir = File(ExportFolder.PATH)
        if (!PackageUtil.isDirectoryEmpty(dir)) PackageUtil.deleteFolder(dir)
    }
}
