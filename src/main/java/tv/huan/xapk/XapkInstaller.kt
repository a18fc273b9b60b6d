/*
 * install() passes the constructor's xapk path to the subclass's installApks, which reads APKs
 * from getUnzipOutputDir().
 */
package tv.huan.xapk

import android.content.Context
import java.io.File

abstract class XapkInstaller(private val xapkPath: String, private val unzipOutputDir: File) {
    abstract fun installApks(xapkPath: String, context: Context)
    fun install(context: Context) {
        installApks(xapkPath, context)
    }

    fun getUnzipOutputDir(): File = unzipOutputDir
}
