/*
 * Groups identifiers, integer flags, a size, date strings and a nested ApkFileInfo for one shared
 * item; each field is nullable and defaults to null.
 */
package com.jalrevio.runtime.helper.upload

data class ShareInfo(
    val id: String? = null,
    val apkName: String? = null,
    val huaweiUrl: String? = null,
    val md5: String? = null,
    val shareCode: String? = null,
    val sourceType: Int? = null,
    val codeType: Int? = null,
    val payFlag: Int? = null,           // 是否是付费应用
    val apkLength: Long? = null,
    val createDate: String? = null,
    val expirationDate: String? = null,    //过期时间
    val quickUploadFlag: Int? = null,   //是否是极速上传
    val meta: ApkFileInfo? = null,
)
