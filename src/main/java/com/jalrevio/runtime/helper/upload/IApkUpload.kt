package com.jalrevio.runtime.helper.upload

import java.util.HashMap

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.b_2
import retrofit2.http.a_2
import retrofit2.http.o
import retrofit2.http.x

interface IApkUpload {

    /**
     * 获取uploadId
     */
    @o
    fun getUploadId(@x url: String?, @a_2 params: HashMap<String, Any>): b_2<ApkUploadId>

    /**
     * The body is sent as given, and the response stays an unparsed ResponseBody.
     */
    @o
    fun upload(@x url: String?,@a_2 body: RequestBody?) : b_2<ResponseBody>

    /**
     * 合并文件
     */
    @o
    fun mergeFile(@x url: String?, @a_2 params: MergeParam) : b_2<ApkCodeInfo>

    /**
     * 快速上传
     */
    @o
    fun quickUpload(@x url: String?, @a_2 params: MergeParam) : b_2<ApkCodeInfo>
}
