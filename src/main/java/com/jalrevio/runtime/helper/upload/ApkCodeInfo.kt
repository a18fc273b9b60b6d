/*
 * Holds a server reply code, optional message, response time and share info.
 */
package com.jalrevio.runtime.helper.upload

data class ApkCodeInfo(
    val code: Int,
    val message: String? = null,
    val responseTime: Long? = 0,
    val data: ShareInfo? = null
)
