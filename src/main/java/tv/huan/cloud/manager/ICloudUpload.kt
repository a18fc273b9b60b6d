package tv.huan.cloud.manager

import java.util.HashMap

import kotlin.Unit

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.b_2
import retrofit2.http.a_2
import retrofit2.http.f
import retrofit2.http.o
import retrofit2.http.t
import retrofit2.http.w
import retrofit2.http.x

/**
 * Each call takes its full endpoint as url, and each result is nullable, so callers must
 * null-check it before use.
 */
interface ICloudUpload {

    /**
     * The t default is the current time in milliseconds, so each download call sends a different
     * value.
     */
    @w
    @f
    fun download(@x url: String, @t("t") t: Long? = System.currentTimeMillis()): b_2<ResponseBody>?

    /**
     * 获取文件在云端的唯一id号
     */
    @o
    fun getUploadId(@x url: String, @a_2 params: HashMap<String, Any>): b_2<CloudUploadInfo>?

    /**
     * 检查apk是否已存在于云端
     */
    @o
    fun checkApkExist(@x url: String, @a_2 params: HashMap<String, Any>): b_2<ApiResponse<ApkExist>>?

    /**
     * 获取文件在云端真正的下载链接
     */
    @o
    fun getRealDownloadLink(@x url: String, @a_2 params: HashMap<String, Any>): b_2<ApiResponse<String>>?

    /**
     * 上报行为
     */
    @o
    fun reportAction(@x url: String, @a_2 params: HashMap<String, Any>): b_2<ApiResponse<Any>>?

    @o
    fun upload(@x url: String, @a_2 requestBody: RequestBody): b_2<ApiResponse<Unit>>?

    /**
     * 删除文件
     */
    @o
    fun deleteFile(@x url: String, @a_2 params: HashMap<String, Any>): b_2<CloudDeleteResult>?

    /**
     * 测试
     */
    @o
    fun test(@x url: String, @a_2 user: User): b_2<ApiResponse<User>>?
}
