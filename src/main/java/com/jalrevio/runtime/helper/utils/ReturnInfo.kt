/*
 * Gathers device details into a mutable holder and encodes them: toBase64 runs toJson, which
 * passes the whole object to Gson.
 */
package com.jalrevio.runtime.helper.utils

import android.util.Base64
import com.google.gson.Gson
import tv.torbevan.MacAddressInfo

class ReturnInfo {
    var cpuSN: String? = null
    var macList: Array<String>? = null
    var propList: List<PropInfo>? = null
    var macAddressInfo: MacAddressInfo? = null
    var androidVersion: String? = null
    var clientType: String? = null
    var tvType: String? = null

    fun toJson(): String {
        val gson = Gson()
        // Gson skips null fields by default, so unset properties are absent from the JSON.
        return gson.toJson(this)
    }

    fun toBase64(): String {
        val json = toJson()
        val bytes = json.toByteArray()
        // Base64.DEFAULT wraps long output with line breaks.
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }

    override fun toString(): String {
        return "ReturnInfo(cpuSN=$cpuSN, macList=${macList?.contentToString()}, propList=$propList, macAddressInfo=$macAddressInfo, androidVersion=$androidVersion, clientType=$clientType, tvType=$tvType)"
    }
}
