/*
 * Declares Retrofit POST calls, each sent to a full URL passed by the caller. One gets an upload
 * id from a parameter map, one posts a raw body, and two post a MergeParam.
 */
package com.jalrevio.runtime.helper.upload

import java.util.HashMap

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface IApkUpload {

    /**
     * 获取uploadId
     */
    @POST
    fun getUploadId(@Url url: String?, @Body params: HashMap<String, Any>): Call<ApkUploadId>

    @POST
    fun upload(@Url url: String?,@Body body: RequestBody?) : Call<ResponseBody>

    /**
     * 合并文件
     */
    @POST
    fun mergeFile(@Url url: String?, @Body params: MergeParam) : Call<ApkCodeInfo>

    /**
     * 快速上传
     */
    @POST
    fun quickUpload(@Url url: String?, @Body params: MergeParam) : Call<ApkCodeInfo>
}
