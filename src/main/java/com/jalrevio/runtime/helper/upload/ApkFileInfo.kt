/*
 * Describes an APK by ids, package name, label, MD5, icon and banner URLs, minimum SDK and
 * version; every field is optional.
 */
package com.jalrevio.runtime.helper.upload

data class ApkFileInfo(
    val id: String? = null,
    val apkId: String? = null,
    val packageName: String? = null,
    val label: String? = null,
    val md5: String? = null,
    val iconUrl: String? = null,
    val bannerUrl: String? = null,
    val minSdkVersion: Int? = null,
    val minSdkName: String? = null,
    val versionName: String? = null,
    val versionCode: Long? = null
)
