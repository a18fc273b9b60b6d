/*
 * Gathers the absolute paths of the .apk files at the top level of the unzipped xapk directory. It
 * then hands them as one list to InstallActivity, so they are installed in one session.
 * Subdirectories and non-APK files are skipped.
 */
package tv.huan.xapk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import java.io.File

class MultiApkInstaller(xapkPath: String, xapkUnzipOutputDir: File): XapkInstaller(xapkPath, xapkUnzipOutputDir){
    override fun installApks(xapkPath: String, context: Context) {
        // listFiles() returns null for a missing or unreadable directory: no APKs, which
        // InstallActivity reports as a failed install.
        val apkFiles = getUnzipOutputDir().listFiles().orEmpty().map { file->
            if (file.isFile && file.name.endsWith(".apk"))
                file.absolutePath else null
        }.filterNotNull().toList()
        // The ArrayList copy is needed because putStringArrayListExtra accepts only an ArrayList.
        launchMultiApkInstaller(xapkPath, ArrayList(apkFiles), context)
    }

    private fun launchMultiApkInstaller(
        xapkPath: String,
        apkFilePaths: ArrayList<String>,
        context: Context
    ) {
        Log.d("install_open_apk_tag","multi apk xapk installer,enter InstallActivity,xapkPath:$xapkPath,apkFilePaths:$apkFilePaths")
            val intent = Intent(context, InstallActivity::class.java).apply {
                // InstallActivity must read the list under this same "apk_path" key.
                putStringArrayListExtra("apk_path", apkFilePaths)
                // 如果没有Activity context，则必须使用FLAG_ACTIVITY_NEW_TASK标志
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context.startActivity(intent)
    }
}
