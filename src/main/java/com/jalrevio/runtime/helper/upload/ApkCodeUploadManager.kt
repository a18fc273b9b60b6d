package com.jalrevio.runtime.helper.upload

import com.jalrevio.runtime.helper.download.utils.Logger
import com.jalrevio.runtime.helper.install.PackageUtil
import java.io.DataInputStream
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Uploads an exported file to the share-code server and hands back its share code: an upload id
 * for the file (its name, size, md5 and the caller's code), then a quick upload, which the server
 * answers when it already holds a file with that md5, or else the file in chunks and their merge.
 * The callback runs on the main thread, with null on any failure.
 */
object ApkCodeUploadManager {

    /** The share-code server; the system property apk.share.server.url points a run at another. */
    private const val SERVER_URL = "https://share.runtime.example"
    private const val CHUNK_SIZE = 1 shl 20
    private const val OK = 0
    private val client = OkHttpClient()

    fun upload(
        fileName: String,
        filePath: String,
        apkName: String?,
        code: String,
        token: String,
        uuid: String = "",
        sign: String = "",
        callback: (ShareInfo?) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val shareInfo = try {
                upload(File(filePath), fileName, apkName ?: fileName, code, token, uuid, sign)
            } catch (e: Exception) {
                Logger.e("upload -- error : ${e.localizedMessage}")
                null
            }
            withContext(Dispatchers.Main) { callback(shareInfo) }
        }
    }

    private fun upload(
        file: File, fileName: String, apkName: String, code: String, token: String, uuid: String, sign: String
    ): ShareInfo? {
        val server = System.getProperty("apk.share.server.url", SERVER_URL)
        val api = Retrofit.Builder().baseUrl("$server/").client(client)
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(IApkUpload::class.java)
        val md5 = PackageUtil.getFileMd5(file.path) ?: return null
        val length = file.length()
        val chunks = ((length + CHUNK_SIZE - 1) / CHUNK_SIZE).toInt()
        val params = hashMapOf<String, Any>(
            "fileName" to fileName, "fileSize" to length, "md5" to md5, "chunks" to chunks,
            "code" to code, "token" to token, "uuid" to uuid, "sign" to sign
        )
        val uploadId = api.getUploadId("$server/apk/uploadId", params).execute().body()
            ?.takeIf { it.code == OK }?.data ?: return null
        val merge = MergeParam(hashMapOf("uploadId" to uploadId, "md5" to md5, "apkName" to apkName))
        api.quickUpload("$server/apk/quickUpload", merge).execute().body()
            ?.takeIf { it.code == OK }?.data?.let { return it }

        DataInputStream(file.inputStream()).use { input ->
            for (index in 0 until chunks) {
                val bytes = ByteArray(minOf(CHUNK_SIZE.toLong(), length - index.toLong() * CHUNK_SIZE).toInt())
                input.readFully(bytes)
                val body = ByteProgressRequestBody(bytes, "application/octet-stream") { written, total ->
                    if (written == total) Logger.d("upload -- $fileName chunk ${index + 1}/$chunks")
                }
                val response = api.upload("$server/apk/upload?uploadId=$uploadId&chunk=$index", body).execute()
                response.body()?.close()
                if (!response.isSuccessful) return null
            }
        }
        return api.mergeFile("$server/apk/merge", merge).execute().body()?.takeIf { it.code == OK }?.data
    }
}
