/*
 * Extension functions on CloudManager that sync a per-type top.json between
 * VPathUtils.getTopJsonByType(type) and the device's cloud folder. They take the device ID from
 * VirtualControl's config and do nothing when it is null or empty.
 */
package tv.huan.cloud.manager

import java.io.File
import tv.huan.cloud.VirtualControl
import tv.huan.cloud.impl.VPathUtils
import tv.huan.cloud.utils.LogUtils

fun CloudManager.downloadTopJson(@UploadType type: Int): Boolean {
    val deviceId = VirtualControl.getHolder().config?.deviceId
    if (deviceId.isNullOrEmpty()) return false
    val topJson = VPathUtils.getTopJsonByType(type)
    // An existing local file counts as success and no download happens, so the local copy is not
    // refreshed here.
    return if (topJson.exists()) {
        LogUtils.e("downloadTopJson :: topJson.exists()")
        true
    } else {
        // The cloud path has no type part, so every type reads <CLOUD_PATH><deviceId>/top.json.
        UploadManager.download(
            "${UploadManager.CLOUD_PATH}${VirtualControl.getHolder().config?.deviceId}/top.json",
            topJson.absolutePath
        )
    }
}

fun CloudManager.uploadTopJson(@UploadType type: Int) {
    val deviceId = VirtualControl.getHolder().config?.deviceId
    if (deviceId.isNullOrEmpty()) return
    val topJson = VPathUtils.getTopJsonByType(type)
    if (topJson.exists()) {
        // The upload runs asynchronously with type passed as the upload type, and its result is
        // only logged; nothing happens when the local file is missing.
        UploadManager.upload(
            filePath = topJson.absolutePath,
            deviceId = deviceId,
            type = type,
            fileName = topJson.name,
            pkgName = null
        ) { result ->
            LogUtils.e("saveTopJson :: result = $result")
        }
    }
}
