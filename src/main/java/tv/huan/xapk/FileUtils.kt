/*
 * Provides path helpers that tolerate null input, mapping blank strings to null files or empty
 * names.
 */
package tv.huan.xapk

import java.io.File

fun ensureDirectory(file: File?): Boolean = file?.let {
    // An existing plain file at this path yields false rather than being replaced by a directory.
    if (it.exists()) it.isDirectory else it.mkdirs()
} ?: false

fun ensureDirectory(dirPath: String): Boolean = ensureDirectory(dirPath.toFile())

fun String.toFile(): File? = if (isBlank(this)) null else File(this)

/**
 * Example: "/x/y.apk" gives "y.apk"; a path with no separator is returned whole.
 */
fun getFileName(filePath: String): String = if (isBlank(filePath)) "" else {
    filePath.lastIndexOf(File.separator).takeIf { it != -1 }?.let {
        filePath.substring(it + 1)
    } ?: filePath
}


fun getFileNameNoExtension(file: File?): String = file?.path.let {
    getFileNameNoExtension(it ?: "")
}

/**
 * Example: "/sdcard/app.apk" gives "app", while "/a.b/c" gives "c" because the dot comes before
 * the last separator.
 */
fun getFileNameNoExtension(filePath: String): String = if (isBlank(filePath)) "" else {
    val dotIndex = filePath.lastIndexOf('.')
    val sepIndex = filePath.lastIndexOf(File.separator)
    if (sepIndex == -1) {
        if (dotIndex != -1) filePath.substring(0, dotIndex) else filePath
    } else {
        if (dotIndex != -1 && sepIndex <= dotIndex) {
            filePath.substring(sepIndex + 1, dotIndex)
        } else {
            filePath.substring(sepIndex + 1)
        }
    }
}

/**
 * Empty or whitespace-only strings count as blank.
 */
private fun isBlank(s: String?): Boolean = s == null || s.all { it.isWhitespace() }
