/*
 * Holds a server reply code, optional message and response time, plus a string payload.
 */
package com.jalrevio.runtime.helper.upload

data class ApkUploadId(
    val code: Int,
    val message: String? = null,
    val responseTime: Long? = 0,
    val data: String? = null
)
