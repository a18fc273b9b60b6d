/*
 * Pairs an export result code with optional share info or error text, and adds Gson serialization
 * to any object.
 */
package com.jalrevio.runtime.helper.apk_extract

import com.jalrevio.runtime.helper.download.utils.Logger
import com.jalrevio.runtime.helper.upload.ShareInfo
import com.google.gson.Gson

data class ExportData(
    val code:Int,
    val data: ShareInfo? = null,
    val errorMsg:String? = null
)

/**
 * 序列化
 * 所有任意类型可以直接调用扩展以及其子类类型调用toJson
 */
fun Any.toJson(): String {
    return try {
        val gson = Gson()
        gson.toJson(this)
    } catch (e: Exception) {
        // A failed serialization is logged and yields an empty string instead of throwing.
        Logger.e("toJson -- error : ${e.localizedMessage}")
        ""
    }
}
