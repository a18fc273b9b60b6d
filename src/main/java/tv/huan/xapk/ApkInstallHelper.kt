package tv.huan.xapk

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

private fun buildInstallIntent(file: File, isNewTask: Boolean, context: Context): Intent {
    val installIntent = Intent(Intent.ACTION_VIEW)
    val uri: Uri
    if (Build.VERSION.SDK_INT < 24) {
        uri = Uri.fromFile(file)
    } else {
        uri = FileProvider.getUriForFile(
            context,
            context.packageName + ".utilcode.provider",
            file
        )
        // Assigning flags replaces any earlier ones, so FLAG_ACTIVITY_NEW_TASK is added afterwards
        // on top of this.
        installIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
    }
    context.grantUriPermission(
        context.packageName, uri,
        Intent.FLAG_GRANT_READ_URI_PERMISSION
    )
    installIntent.setDataAndType(
        uri,
        "application/vnd.android.package-archive"
    )
    return if (isNewTask) installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) else installIntent
}

fun installApk(file: File?, context: Context) {
    file ?: return
    try {
        if (file.exists()) {
            context.startActivity(
                buildInstallIntent(file, true, context)
            )
        }
    } catch (e: SecurityException) {
        e.printStackTrace()
    }
}

fun installApkFromPath(filePath: String, context: Context) {
    installApk(filePath.toFile(), context)
}
