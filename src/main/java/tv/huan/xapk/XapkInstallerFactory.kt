package tv.huan.xapk

import android.util.Log
import eskit.sdk.support.core.EsProxy
import java.io.File
import java.util.zip.ZipFile

object XapkInstallerFactory {

    /**
     * Unzips the APKs of an .xapk (a zip) into a folder of the app's cache and gives the installer
     * for them: one APK installs through the system installer, split APKs in one session. Null
     * when the file is no zip, holds no APK or can't be unzipped.
     */
    fun createXapkInstaller(xapkPath: String): XapkInstaller? {
        val xapkFile = xapkPath.toFile() ?: return null
        val cacheDir = EsProxy.get().context?.cacheDir ?: return null
        val outputDir = File(cacheDir, "xapk/" + getFileNameNoExtension(xapkFile))
        return try {
            ZipFile(xapkFile).use { zip ->
                val apks = zip.entries().toList().filter { !it.isDirectory && it.name.endsWith(".apk") }
                outputDir.deleteRecursively()
                if (apks.isEmpty() || !ensureDirectory(outputDir)) return null
                apks.forEach { entry ->
                    zip.getInputStream(entry).use { input ->
                        File(outputDir, getFileName(entry.name)).outputStream().use { input.copyTo(it) }
                    }
                }
                if (apks.size == 1) SingleApkInstaller(xapkPath, outputDir) else MultiApkInstaller(xapkPath, outputDir)
            }
        } catch (e: Exception) {
            Log.e("XapkInstallerFactory", "createXapkInstaller: $xapkPath", e)
            null
        }
    }
}
