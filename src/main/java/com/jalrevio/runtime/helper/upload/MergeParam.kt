/*
 * Wraps one optional string-keyed map of values, null unless given.
 */
package com.jalrevio.runtime.helper.upload

data class MergeParam(
    val param: HashMap<String, Any>? = null,
)
