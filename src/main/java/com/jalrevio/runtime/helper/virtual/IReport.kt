/*
 * Retrofit API that POSTs a BaseRequest as the body to a full URL given by the caller.
 */
package com.jalrevio.runtime.helper.virtual

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface IReport {

    @POST
    fun report(
        @Url url: String,
        @Body param: BaseRequest
    ): Call<BaseResponse>

}
