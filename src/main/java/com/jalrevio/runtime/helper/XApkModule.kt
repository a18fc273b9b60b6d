/*
 * Installs XAPK files through XapkInstallerFactory and relays install status back to the script
 * side as events. install builds the installer on the IO dispatcher, then on the main thread
 * resolves the promise with whether an installer was created and starts it. A true result
 * therefore means the install began, not that it finished. Status arrives as InstallStatus objects
 * on EventBus, which onEvent forwards as EVENT_XAPK_INSTALL; init must run for these to be
 * received, and destroy unregisters.
 */
package com.jalrevio.runtime.helper

import android.content.Context
import android.util.Log
import com.jalrevio.runtime.utils.ActivityTracker
import eskit.sdk.support.EsPromise
import eskit.sdk.support.IEsInfo
import eskit.sdk.support.args.EsMap
import eskit.sdk.support.core.EsProxy
import eskit.sdk.support.module.IEsModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.huan.xapk.InstallStatus
import tv.huan.xapk.StringHolder
import tv.huan.xapk.XapkInstallerFactory

class XApkModule : IEsModule, IEsInfo {

    enum class Events(private val mName: String) {
        EVENT_XAPK_INSTALL("EVENT_XAPK_INSTALL");

        override fun toString(): String {
            return mName
        }
    }

    override fun destroy() {
        EventBus.getDefault().unregister(this);
    }

    override fun getEsInfo(esPromise: EsPromise) {
        val esMap = EsMap()
        try {
            esMap.pushInt("version", EsProxy.get().sdkVersionCode)
            esMap.pushDouble("eskit_ver_code", EsProxy.get().esKitVersionCode)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        esPromise.resolve(esMap)
    }

    override fun init(context: Context) {
        // EventBus throws if the same subscriber registers twice, so this check lets init run more
        // than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun install(apkPath: String, icon: String?, promise: EsPromise? = null) {
        Log.e(TAG, "install : apkPath = " + apkPath)
        if (apkPath.isEmpty()) {
            // An empty path resolves false at once without launching a coroutine.
            promise?.resolve(false)
            return
        }
        GlobalScope.launch {
            val xApkInstaller = withContext(Dispatchers.IO) {
                XapkInstallerFactory.createXapkInstaller(apkPath)
            }
            withContext(Dispatchers.Main) {
                if (xApkInstaller == null) {
                    promise?.resolve(false)
                    Log.e(TAG, "install : xApkInstaller = null")
                } else {
                    promise?.resolve(true)
                    Log.e(TAG, "install : start installXApk!")
                    StringHolder.setValue(icon)
                    // Falls back to the tracked top activity when the proxy has no context.
                    val context: Context = EsProxy.get().context ?: ActivityTracker.getInstance().topActivity
                    xApkInstaller.install(context)
                }
            }
        }
    }

    /**
     * ThreadMode.MAIN delivers each InstallStatus on the main thread; its code is sent under the
     * e_install_code key, the same string as E_INSTALL_CODE.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(bean: InstallStatus) {
        Log.e(TAG, "onEvent: code = " + bean.code)
        val map = EsMap()
        map.pushInt("e_install_code", bean.code)
        EsProxy.get().sendNativeEventTraceable(this, Events.EVENT_XAPK_INSTALL.toString(), map)
    }

    companion object {
        private const val TAG = "XApkModule"
        const val E_INSTALL_CODE = "e_install_code"
    }
}
