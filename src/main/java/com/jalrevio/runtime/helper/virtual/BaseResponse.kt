/*
 * Reply body of a report call: a status code, plus an optional message and a time that defaults to
 * 0.
 */
package com.jalrevio.runtime.helper.virtual

data class BaseResponse(
    val code: Int,
    val message: String? = null,
    val responseTime: Long? = 0L
)
