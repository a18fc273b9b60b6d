package com.jalrevio.runtime.helper.virtual

import eskit.sdk.support.module.device.DeviceManager
import eskit.sdk.support.runtime.device.DeviceModel
import eskit.sdk.support.runtime.device.DeviceNum

fun buildBaseRequest(
    type: Int,
    packageName: String?,
    appName: String?,
    assetType: String?
): BaseRequest {
    // Initialises DeviceManager with the shared context on first use, then reads the device info
    // again.
    var deviceInfo = DeviceManager.getInstance().getDeviceInfo()
    if (deviceInfo == null) {
        DeviceManager.getInstance().init(VFileUtils.sContext)
        deviceInfo = DeviceManager.getInstance().getDeviceInfo()
    }
    val dNum = DeviceNum.getInstance().getDeviceNum()
    val model = DeviceModel.getInstance().getModel()

    // Prefer the wifi MAC, fall back to the ethernet MAC
    val mac = deviceInfo.getWifiMac().let {
        if (it.isNullOrEmpty()) {
            deviceInfo.getEthMac()
        } else {
            it
        }
    }

    // The ethernet MAC is always sent on its own, even when it also filled the mac field.
    val ethMac = deviceInfo.getEthMac()

    // Colons are stripped from MACs, e.g. "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF". tags and
    // shareCode are never set here.
    return BaseRequest(
        Param(type, "TORBEVAN", packageName, appName = appName, assetType = assetType, model = model),
        Device(dNum, mac?.replace(":", ""), ethMac?.replace(":", ""), null)
    )
}
