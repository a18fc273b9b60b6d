/*
 * Declares a Retrofit service in which every endpoint receives its full address at call time
 * through @Url, so no base path is fixed here. Most calls post a HashMap body, which the Retrofit
 * instance's converter serializes. Upload instead takes a RequestBody the caller has already
 * built. Each method returns a nullable Call that the caller must execute or enqueue.
 */
package tv.huan.cloud.manager

import java.util.HashMap

import kotlin.Unit

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ICloudUpload {

    /**
     * Streaming keeps the body from being buffered in memory. The t query defaults to the current
     * time, so repeated downloads of one url differ.
     */
    @Streaming
    @GET
    fun download(@Url url: String, @Query("t") t: Long? = System.currentTimeMillis()): Call<ResponseBody>?

    /**
     * 获取文件在云端的唯一id号
     */
    @POST
    fun getUploadId(@Url url: String, @Body params: HashMap<String, Any>): Call<CloudUploadInfo>?

    /**
     * 检查apk是否已存在于云端
     */
    @POST
    fun checkApkExist(@Url url: String, @Body params: HashMap<String, Any>): Call<ApiResponse<ApkExist>>?

    /**
     * 获取文件在云端真正的下载链接
     */
    @POST
    fun getRealDownloadLink(@Url url: String, @Body params: HashMap<String, Any>): Call<ApiResponse<String>>?

    /**
     * 上报行为
     */
    @POST
    fun reportAction(@Url url: String, @Body params: HashMap<String, Any>): Call<ApiResponse<Any>>?

    @POST
    fun upload(@Url url: String, @Body requestBody: RequestBody): Call<ApiResponse<Unit>>?

    /**
     * 删除文件
     */
    @POST
    fun deleteFile(@Url url: String, @Body params: HashMap<String, Any>): Call<CloudDeleteResult>?

    /**
     * 测试
     */
    @POST
    fun test(@Url url: String, @Body user: User): Call<ApiResponse<User>>?
}
