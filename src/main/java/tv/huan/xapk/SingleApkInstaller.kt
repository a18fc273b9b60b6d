/*
 * Starts a separate system install prompt for each .apk file at the top level of the unzipped
 * directory; a missing directory installs nothing.
 */
package tv.huan.xapk

import android.content.Context
import android.util.Log
import java.io.File

class SingleApkInstaller(xapkPath: String, xapkUnzipOutputDir: File): XapkInstaller(xapkPath, xapkUnzipOutputDir){
    override fun installApks(xapkPath: String, context: Context) {
        val files = getUnzipOutputDir().listFiles()
        // listFiles gives no guaranteed order, so with several APKs the order of the prompts is
        // unspecified.
        files?.forEach { file ->
            if (file.isFile && file.name.endsWith(".apk")){
                val apkPath = file.absolutePath
                if (!apkPath.isNullOrEmpty()){
                    Log.d("install_open_apk_tag","single apk xapk installer,openDownloadApk")
                    installApkFromPath(apkPath, context)
                }
            }
        }
    }
}
