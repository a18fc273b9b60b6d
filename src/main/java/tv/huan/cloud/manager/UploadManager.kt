/*
 * Wraps a Retrofit client for the cloud storage service. init sets the host, bucket paths, device
 * fields and the API object, and until it has run every request-making call fails or is dropped.
 * An upload takes two requests: first an upload id for the computed bucket location, then the file
 * as a multipart form with that id. reportAction and deleteFile run asynchronously through the
 * private send helper. download, syncUpload and checkApkIsUpload block the calling thread and turn
 * every failure into false.
 */
package tv.huan.cloud.manager

import java.io.File

import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tv.huan.cloud.utils.LogUtils
import tv.huan.cloud.utils.ThreadPoolUtils

/**
 * 云存储的接口客户端（ICloudUpload）：文件先取 uploadId 再以 multipart 上传到存储桶中的位置，
 * 存储桶中的文件按地址下载；另有安装包查重、文件删除与行为上报。
 * 存储桶的布局：{deviceId}/cache.json、{deviceId}/datas/{pkg}.zip、{apkStorePath}/apks/{pkg}-{md5}.apk
 */
object UploadManager {

    /** 存储桶的根地址，以 "/" 结尾 */
    var CLOUD_PATH: String = ""
        private set

    /** 安装包在存储桶中的目录 */
    var APK_STORE_PATH: String = ""
        private set

    private var apiHost = ""
    private var deviceParams = HashMap<String, Any>()
    private var api: ICloudUpload? = null

    fun init(
        apiHost: String,
        storePath: String,
        apkStorePath: String,
        encrypt: Boolean?,
        dnum: String?,
        wifiMac: String?,
        ethMac: String?,
        model: String?,
        channelCode: String?
    ) {
        this.apiHost = apiHost.trimEnd('/')
        CLOUD_PATH = if (storePath.endsWith("/")) storePath else "$storePath/"
        APK_STORE_PATH = apkStorePath
        // Missing device fields become empty strings, and these values seed every action report.
        // Calling init again replaces the host, paths, parameters and API object.
        deviceParams = hashMapOf(
            "dnum" to (dnum ?: ""), "wifiMac" to (wifiMac ?: ""), "ethMac" to (ethMac ?: ""),
            "model" to (model ?: ""), "channelCode" to (channelCode ?: "")
        )
        val client = OkHttpClient.Builder()
        if (encrypt == true) client.addInterceptor(EncryptInterceptor())
        api = Retrofit.Builder()
            .baseUrl("${this.apiHost}/")
            .client(client.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ICloudUpload::class.java)
        LogUtils.e("UploadManager init : apiHost = $apiHost | CLOUD_PATH = $CLOUD_PATH | APK_STORE_PATH = $APK_STORE_PATH")
    }

    fun checkValidInitParams(): Boolean = api != null

    private fun url(path: String) = "$apiHost/cloud/$path"

    /** 文件在存储桶中的位置 */
    private fun storeKey(deviceId: String, @UploadType type: Int, fileName: String) = when (type) {
        // Type 0 is shared across devices under APK_STORE_PATH, e.g. "store/apks/a.b-md5.apk".
        // Type 1 goes under the device's datas folder, and any other type sits at the device root,
        // e.g. deviceId "d1" with type 2 and "cache.json" gives "d1/cache.json".
        0 -> "$APK_STORE_PATH/apks/$fileName"
        1 -> "$deviceId/datas/$fileName"
        else -> "$deviceId/$fileName"
    }

    /**
     * 下载到 filePath（先写临时文件，成功后替换），失败时不动原有的文件
     */
    fun download(url: String, filePath: String): Boolean {
        try {
            // A null api, before init, gives false.
            val response = api?.download(url)?.execute() ?: return false
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                LogUtils.e("UploadManager download : $url | code = ${response.code()}")
                return false
            }
            val target = File(filePath)
            target.parentFile?.mkdirs()
            val temp = File("$filePath.download")
            // An exception during the copy skips the rename; otherwise the result is the rename's
            // own success.
            body.byteStream().use { input -> temp.outputStream().use { input.copyTo(it) } }
            return temp.renameTo(target)
        } catch (e: Exception) {
            LogUtils.e("UploadManager download : $url | error - ${e.localizedMessage}")
            return false
        }
    }

    /**
     * 同步上传：type 0 安装包，1 用户数据，2 cache.json，top.json 以应用类型上传
     */
    fun syncUpload(filePath: String, deviceId: String, @UploadType type: Int, fileName: String, pkgName: String?): Boolean {
        try {
            val api = api ?: return false
            val file = File(filePath)
            // Anything but an existing regular file, including a folder, fails before any request.
            if (!file.isFile) return false
            val params = hashMapOf<String, Any>(
                "deviceId" to deviceId, "type" to type, "fileName" to fileName,
                "path" to storeKey(deviceId, type, fileName)
            )
            // pkgName is sent only when given, so the server sees no key rather than an empty
            // value.
            if (pkgName != null) params["pkgName"] = pkgName
            // A null body, missing data or missing id ends with false before any upload.
            val uploadId = api.getUploadId(url("upload/id"), params)?.execute()?.body()?.data?.uploadId ?: return false
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uploadId", uploadId)
                // read before the request: a file that vanishes mid-body would leave okhttp 3.14 a broken connection to reuse
                .addFormDataPart("file", fileName, ByteProgressRequestBody(file.readBytes(), "application/octet-stream") { _, _ -> })
                .build()
            val result = api.upload(url("upload"), body)?.execute()?.body()
            LogUtils.d("UploadManager syncUpload : $fileName | code = ${result?.code} | message = ${result?.message}")
            // Only a body whose code is 0 counts as success; an HTTP error response has no body
            // and so gives false.
            return result?.code == 0
        } catch (e: Exception) {
            LogUtils.e("UploadManager syncUpload : $filePath | error - ${e.localizedMessage}")
            return false
        }
    }

    /**
     * 异步上传，结果回调在后台线程
     */
    fun upload(
        filePath: String, deviceId: String, @UploadType type: Int, fileName: String, pkgName: String?,
        callback: (Boolean) -> Unit
    ) {
        ThreadPoolUtils.getCachedPool().execute { callback(syncUpload(filePath, deviceId, type, fileName, pkgName)) }
    }

    /**
     * 存储桶中是否已有该包名与 md5 的安装包
     */
    fun checkApkIsUpload(pkgName: String, md5: String): Boolean {
        return try {
            // Only an explicit exist of true counts; no api, no body or an exception all read as
            // not uploaded.
            api?.checkApkExist(url("apk/exist"), hashMapOf("packageName" to pkgName, "md5" to md5))
                ?.execute()?.body()?.data?.exist == true
        } catch (e: Exception) {
            LogUtils.e("UploadManager checkApkIsUpload : error - ${e.localizedMessage}")
            false
        }
    }

    fun reportAction(
        deviceId: String,
        hostPackageName: String?,
        hostAppName: String?,
        hostVersion: String?,
        tPackageName: String?,
        tAppName: String?,
        tVersion: String?,
        operationType: Int
    ) {
        // A copy, so the per-call fields never land in the shared deviceParams that later reports
        // start from.
        val params = HashMap(deviceParams)
        params["deviceId"] = deviceId
        params["hostPackageName"] = hostPackageName ?: ""
        params["hostAppName"] = hostAppName ?: ""
        params["hostVersion"] = hostVersion ?: ""
        params["packageName"] = tPackageName ?: ""
        params["appName"] = tAppName ?: ""
        params["appVersion"] = tVersion ?: ""
        params["operationType"] = operationType
        // Before init the call is null and send does nothing, so the report is dropped without a
        // log.
        api?.reportAction(url("action/report"), params).send { LogUtils.e("UploadManager reportAction : code = ${it?.code}") }
    }

    /**
     * 删除存储桶中 {deviceId}/{path} 的文件；未初始化时回调 null
     */
    fun deleteFile(path: String, deviceId: String, callback: (Boolean?) -> Unit) {
        val call = api?.deleteFile(url("file/delete"), hashMapOf("deviceId" to deviceId, "path" to path))
        // Unlike reportAction, a null call still answers the callback, with null, which tells an
        // uninitialized client apart from a failed delete (false).
        if (call == null) callback(null) else call.send { callback(it?.code == 0) }
    }

    /** 异步执行，得到响应体（失败为 null） */
    private fun <T> Call<T>?.send(done: (T?) -> Unit) {
        // A failed request or a non-2xx response reaches done as null, since Retrofit gives no
        // body for error codes. A null receiver enqueues nothing and never calls done.
        this?.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) = done(response.body())

            override fun onFailure(call: Call<T>, t: Throwable) {
                LogUtils.e("UploadManager ${call.request().url()} : error - ${t.localizedMessage}")
                done(null)
            }
        })
    }
}
