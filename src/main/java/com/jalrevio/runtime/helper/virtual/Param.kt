/*
 * Report parameters. Only type is required; every other field, including channel code and model,
 * is optional and defaults to null.
 */
package com.jalrevio.runtime.helper.virtual

data class Param(
    val type: Int,
    val channelCode: String? = null,
    val packageName: String? = null,
    val tags: String? = null,
    val appName: String? = null,
    val shareCode: String? = null,
    val assetType: String? = null,
    val vn: String? = null,
    val model: String? = null
)
