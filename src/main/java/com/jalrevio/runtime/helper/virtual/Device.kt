/*
 * Device identity sent with a report. Every field is optional and defaults to null.
 */
package com.jalrevio.runtime.helper.virtual

data class Device(
    val dnum: String? = null,
    val mac: String? = null,
    val ethMac: String? = null,
    val sourceType: String? = null
)
