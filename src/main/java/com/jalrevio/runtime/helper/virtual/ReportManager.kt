/*
 * Builds a report body from the given values plus device identity, a fixed channel code and the
 * model. It posts that body through IReport on a background coroutine, and failures are logged
 * rather than thrown. ReportManager is one shared instance, and all its calls share one
 * OkHttpClient. On first use, buildBaseRequest may initialise DeviceManager through
 * VFileUtils.sContext.
 */
package com.jalrevio.runtime.helper.virtual

import com.jalrevio.runtime.helper.download.utils.Logger
import com.jalrevio.runtime.utils.ApiConfig
import eskit.sdk.support.module.device.DeviceManager
import eskit.sdk.support.runtime.device.DeviceModel
import eskit.sdk.support.runtime.device.DeviceNum
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Reports what the user opens to the report server at ApiConfig.getApiBaseUrl(): buildBaseRequest
 * sent through IReport off the main thread; the answer is only logged.
 */
class ReportManager private constructor() {

    /**
     * Returns at once. Each call starts its own coroutine in a new IO scope that is not tied to
     * any lifecycle, so the caller never gets a result.
     */
    fun report(type: Int, packageName: String?, appName: String?, assetType: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val url = ApiConfig.getApiBaseUrl()
                // Retrofit needs a base URL that ends in a slash. The same url is also passed as
                // the @Url value, so the POST goes straight to it.
                val api = Retrofit.Builder().baseUrl("$url/").client(client)
                    .addConverterFactory(GsonConverterFactory.create()).build()
                    .create(IReport::class.java)
                val response = api.report(url, buildBaseRequest(type, packageName, appName, assetType)).execute()
                Logger.d("report -- ${response.code()} ${response.body()}")
            } catch (e: Exception) {
                Logger.e("report -- error : ${e.localizedMessage}")
            }
        }
    }

    companion object {
        private val client = OkHttpClient()
        private val instance = ReportManager()

        fun get(): ReportManager = instance
    }
}

fun buildBaseRequest(
    type: Int,
    packageName: String?,
    appName: String?,
    assetType: String?
): BaseRequest {
    var deviceInfo = DeviceManager.getInstance().getDeviceInfo()
    if (deviceInfo == null) {
        DeviceManager.getInstance().init(VFileUtils.sContext)
        deviceInfo = DeviceManager.getInstance().getDeviceInfo()
    }
    val deviceNum = DeviceNum.getInstance().getDeviceNum()
    val model = DeviceModel.getInstance().getModel()

    // Prefer the wifi MAC, fall back to the ethernet MAC
    val mac = deviceInfo.getWifiMac().let {
        if (it.isNullOrEmpty()) {
            deviceInfo.getEthMac()
        } else {
            it
        }
    }

    val ethMac = deviceInfo.getEthMac()

    // Colons are stripped from both MACs, so AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF. When there is
    // no wifi MAC, mac and ethMac carry the same value. sourceType, tags, shareCode and vn stay
    // null.
    return BaseRequest(
        Param(type, "TORBEVAN", packageName, appName = appName, assetType = assetType, model = model),
        Device(deviceNum, mac?.replace(":", ""), ethMac?.replace(":", ""), null)
    )
}
