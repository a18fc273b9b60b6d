/*
 * Request body that pairs optional report parameters with optional device identity. Both default
 * to null.
 */
package com.jalrevio.runtime.helper.virtual

data class BaseRequest(
    val param: Param? = null,
    val device: Device? = null
)
